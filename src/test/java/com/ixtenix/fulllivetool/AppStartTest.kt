/*
 * Checks under Robolectric that the manifest's application class is MyApplication and that the
 * common web layout inflates with a WebView behind the web_view id.
 */
package com.ixtenix.fulllivetool

import android.view.LayoutInflater
import android.webkit.WebView
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun applicationStartsFromTheManifestAndInflatesALayout() {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        assertTrue(app is MyApplication)
        // Inflating with a null parent needs no activity; only the application context's resources
        // are used.
        val view = LayoutInflater.from(app).inflate(R.layout.activity_common_web, null)
        assertTrue(view.findViewById<android.view.View>(R.id.web_view) is WebView)
    }
}
