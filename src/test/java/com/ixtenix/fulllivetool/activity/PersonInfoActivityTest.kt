/*
 * Tests the profile screen against the test back end: nickname edits, a refused edit, account
 * deletion and avatar upload. Each test logs in through loginForTest, launches PersonInfoActivity
 * with ActivityScenario and drives its Compose nodes. Dialogs are reached through ShadowDialog's
 * latest dialog and searched for views by type and text. Results are read back from Preferences,
 * from the Sneaker toast through sneakerText, and in one test from the uploaded file over HTTP.
 */
package com.ixtenix.fulllivetool.activity

import android.app.Activity
import android.app.Application
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.core.view.descendants
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.ixtenix.fulllivetool.utils.Preferences
import com.ixtenix.fulllivetool.waitUntil
import com.luck.picture.lib.entity.LocalMedia
import java.io.File
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PersonInfoActivityTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private val app = ApplicationProvider.getApplicationContext<Application>()

    private fun open(): Activity {
        var act: Activity? = null
        // Under Robolectric, onActivity runs on the calling main thread, so act is set before the
        // return.
        ActivityScenario.launch(PersonInfoActivity::class.java).onActivity { act = it }
        return act!!
    }

    /**
     * Only the most recently shown dialog is returned, so each call must come after the tap that
     * opens it.
     */
    private fun popup() = ShadowDialog.getLatestDialog().window!!.decorView as ViewGroup

    /**
     * Throws NoSuchElementException if no Button has exactly this text.
     */
    private fun ViewGroup.button(text: String) = descendants.filterIsInstance<Button>().first { it.text == text }

    private fun editNickname(name: String) {
        compose.onNodeWithText("点击修改昵称").performClick()
        // The name goes into the dialog's first EditText before the confirm button is tapped.
        popup().descendants.filterIsInstance<EditText>().first().setText(name)
        popup().button("确定").performClick()
    }

    @Test
    fun nicknameEditIsStoredOnTheBackEndAndA13CharacterOneIsRefused() {
        loginForTest(app, "app/auth/loginByVisitor", "visitorOpenId")
        val act = open()
        editNickname("新昵称")
        // The stored user comes back from app/user/refresh, i.e. from the back end.
        waitUntil { Preferences.getUserInfo(app)?.nickName == "新昵称" }
        // Thirteen characters is one over the 12 named in the expected message, so the edit is
        // refused and the stored name stays.
        editNickname("1234567890123")
        assertEquals("昵称不能超过12个字符", sneakerText(act))
        assertEquals("新昵称", Preferences.getUserInfo(app)?.nickName)
    }

    @Test
    fun aRefusedNicknameEditEndsTheBusyBarAndShowsTheOldNameAgain() {
        val user = loginForTest(app, "app/auth/loginByVisitor", "visitorOpenId")
        val act = open()
        // The session has ended on the back end, so app/user/edit is refused.
        Preferences.setToken(app, "expired")
        editNickname("新昵称")
        // Once the error toast shows, the old nickname must be back on screen and the busy bar
        // gone.
        waitUntil { sneakerText(act) != null }
        compose.onNodeWithText(user.nickName!!).assertExists()
        // No node may carry progress info of 1 in the range 0..1, which the test takes as the busy
        // bar.
        compose.onNode(hasProgressBarRangeInfo(ProgressBarRangeInfo(1f, 0f..1f))).assertDoesNotExist()
    }

    @Test
    fun deleteAccountRemovesTheUserHereAndOnTheBackEnd() {
        // A fixed visitor id lets the test log in again with the same id after the deletion.
        val user = loginForTest(app, "app/auth/loginByVisitor", "visitorOpenId", "androiddelete01")
        val act = open()
        compose.onNodeWithText("注销账号").performClick()
        popup().button("立即注销").performClick()
        // The activity finishes when the deletion ends; by then the login state must be cleared.
        waitUntil { act.isFinishing }
        assertFalse(Preferences.isLogin(app))
        assertNull(Preferences.getUserInfo(app))
        // The same visitor id now makes a new user.
        assertNotEquals(user.nickName, loginForTest(app, "app/auth/loginByVisitor", "visitorOpenId", "androiddelete01").nickName)
    }

    @Test
    fun croppedAvatarIsUploadedAndSavedAsTheUsersHeadImage() {
        loginForTest(app, "app/auth/loginByVisitor", "visitorOpenId")
        val act = open() as PersonInfoActivity
        // A three-byte file is enough, since only its bytes are compared at the end.
        val image = File.createTempFile("crop", ".png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        val headImg = mutableStateOf<String?>(null)
        // The listener is built directly with fresh Compose states, so the test can call onResult
        // as the picker would, without any picker UI.
        val listener = PersonInfoContentPhotoResultListener(
            act, act, mutableStateOf(false), mutableStateOf(""), headImg, mutableStateOf(false),
            mutableStateOf(""), mutableStateOf(Preferences.getUserInfo(app)!!)
        )
        // Only cutPath is set on the LocalMedia, and the assertions expect the listener to use
        // that path.
        listener.onResult(arrayListOf(LocalMedia().apply { cutPath = image.path }))
        // The stored user's headImg becomes an upload URL from the back end, while the local
        // headImg state keeps the file path.
        waitUntil { Preferences.getUserInfo(app)?.headImg?.contains("/oss/upload/") == true }
        assertEquals(image.path, headImg.value)
        // Fetching that URL returns the same three bytes, so the file was uploaded unchanged.
        assertTrue(URL(Preferences.getUserInfo(app)!!.headImg).readBytes().contentEquals(image.readBytes()))
    }
}
