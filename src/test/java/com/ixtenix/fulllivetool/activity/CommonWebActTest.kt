/*
 * Starts CommonWebAct twice. The first start uses an intent holding only a title, which must show
 * the empty-URL toast in content_tv. The second uses the intent that openHelp records, and its
 * WebView must have loaded BaseConfig.HELP_URL.
 */
package com.ixtenix.fulllivetool.activity

import android.content.Intent
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.ixtenix.fulllivetool.R
import com.ixtenix.fulllivetool.TestBackend
import com.ixtenix.fulllivetool.base.BaseConfig
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The in-app web page. */
@RunWith(RobolectricTestRunner::class)
class CommonWebActTest {

    @Test
    fun withoutAUrlItToastsAndWithOneItLoadsTheBackEndPage() {
        val empty = Robolectric.buildActivity(CommonWebAct::class.java, Intent().putExtra("title", "帮助")).setup().get()
        assertEquals("url与标题不可为空！", empty.findViewById<TextView>(R.id.content_tv).text)

        // Starting the back end sets the base URL property before openHelp runs.
        TestBackend.start()
        CommonWebAct.openHelp(ApplicationProvider.getApplicationContext())
        // Robolectric records the started intent instead of launching it, so the test builds the
        // activity from that intent.
        val started = shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>()).nextStartedActivity
        val page = Robolectric.buildActivity(CommonWebAct::class.java, started).setup().get()
        assertEquals(BaseConfig.HELP_URL, shadowOf(page.findViewById<android.webkit.WebView>(R.id.web_view)).lastLoadedUrl)
    }
}
