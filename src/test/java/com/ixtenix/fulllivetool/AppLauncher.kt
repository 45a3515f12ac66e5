package com.ixtenix.fulllivetool

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The start: README's start command runs this under Robolectric, the app's host here. It starts the
 * back-end stand-in, launches MainActivity as the launcher icon would, agrees on the launch screen,
 * visits the three tabs and writes a screenshot of each step to target/screenshots/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class AppLauncher {
    @get:Rule
    val app = createAndroidComposeRule<MainActivity>()

    private fun shot(name: String) {
        // lets the back end's answers arrive and the screen settle
        val settled = System.currentTimeMillis() + 3000
        waitUntil { System.currentTimeMillis() > settled }
        app.waitForIdle()
        File("target/screenshots").mkdirs()
        app.runOnUiThread {
            val root = app.activity.window.decorView
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            File("target/screenshots/$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        println("screenshot: target/screenshots/$name.png")
    }

    @Test
    fun launch() {
        println("back end: " + TestBackend.start())
        shot("1-launch")
        app.onNodeWithText("同意").performClick()
        shot("2-home")
        app.onNodeWithText("素材").performClick()
        shot("3-material")
        app.onNodeWithText("我的").performClick()
        shot("4-profile")
    }
}
