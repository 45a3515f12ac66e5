/*
 * Checks start-up against local HTTP servers by switching the fulllivetool.baseUrl and
 * backendstub.data system properties, and restores both after each test. One test serves a bare
 * HttpServer to capture the token and deviceId headers of a post made after
 * MyApplication.onCreate. The other reruns initSDK against a second BackendServer whose data
 * claims a newer version, then waits for the update toast.
 */
package com.ixtenix.fulllivetool

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import backendstub.BackendServer
import com.ixtenix.fulllivetool.utils.CommonHttpUtil
import com.ixtenix.fulllivetool.utils.CommonUtil
import com.ixtenix.fulllivetool.utils.Preferences
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** Start-up SDK set-up and the update check. */
@RunWith(RobolectricTestRunner::class)
class StartUpTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Starting the shared back end also sets the base URL property, whose value restoreSettings
     * puts back.
     */
    private val baseUrl = TestBackend.start()
    /**
     * Read once per test instance; the !! throws if the property is unset.
     */
    private val dataFile = System.getProperty("backendstub.data")!!

    @After
    fun restoreSettings() {
        System.setProperty("fulllivetool.baseUrl", baseUrl)
        System.setProperty("backendstub.data", dataFile)
    }

    @Test
    fun startUpAfterTheFirstLaunchSetsUpTheSdksAndPostsCarryTheCommonHeaders() {
        val headers = mutableMapOf<String, String?>()
        // Port 0 lets the OS pick a free port. The handler records the headers of whatever request
        // arrives, answers 200 and closes the exchange.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            headers["token"] = exchange.requestHeaders.getFirst("token")
            headers["deviceId"] = exchange.requestHeaders.getFirst("deviceId")
            exchange.sendResponseHeaders(200, 0)
            exchange.close()
        }
        server.start()
        System.setProperty("fulllivetool.baseUrl", "http://127.0.0.1:${server.address.port}/")
        // onCreate is called again by hand, so it runs with these preferences in place.
        Preferences.setFirstIn(app, false)
        Preferences.setToken(app, "token-1")
        (app as MyApplication).onCreate()
        CommonHttpUtil.refreshDevice()
        // Any recorded header ends the wait; stop(0) then shuts the server down without delay.
        waitUntil { headers.isNotEmpty() }
        server.stop(0)
        assertEquals("token-1", headers["token"])
        assertTrue(headers["deviceId"]!!.isNotBlank())
    }

    @Test
    fun theUpdateCheckReportsANewerVersionAndNothingForTheSameOne() {
        CommonUtil.initSDK(app)
        // There is no reply to wait on here, so the test lets 2 s pass while pumping the looper.
        // No toast means the same version raised no notice.
        val answered = System.currentTimeMillis() + 2000
        waitUntil { System.currentTimeMillis() > answered }
        assertNull(ShadowToast.getTextOfLatestToast())

        val data = File.createTempFile("data", ".json")
        // The copied data differs only in its version, raised from 1 to 2. The second server reads
        // that copy because backendstub.data is set before it starts.
        data.writeText(File(dataFile).readText().replace("\"version\": 1,", "\"version\": 2,"))
        System.setProperty("backendstub.data", data.path)
        val newer = BackendServer.start(0)
        // initSDK then asks the newer server, whose answer must raise a toast.
        System.setProperty("fulllivetool.baseUrl", newer.baseUrl())
        CommonUtil.initSDK(app)
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        newer.stop()
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("发现新版本"))
    }
}
