/*
 * Starts a local HTTP server on a free port and fetches it through the app's RxHttp parsers, so
 * CommonParse handles a real status/message/content envelope. The server answers every request
 * with whatever `answer` holds at that moment, so each test sets it before requesting. The two
 * @Subscribe methods collect posted events into `events` in posting order. setUp starts the server
 * and then registers with EventBus, and tearDown undoes both, so each test starts with an empty
 * event list.
 */
package com.ixtenix.fulllivetool.base

import com.ixtenix.fulllivetool.bean.UserBean
import com.ixtenix.fulllivetool.event.LoadNetFailEvent
import com.ixtenix.fulllivetool.event.LoginExpiredEvent
import com.ixtenix.fulllivetool.utils.AESCipher
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import rxhttp.RxHttp
import rxhttp.wrapper.exception.ParseException

/** CommonParse's branches, fed by real HTTP answers through the app's RxHttp parsers. */
@RunWith(RobolectricTestRunner::class)
class CommonParseTest {
    /**
     * Port 0 lets the OS pick a free port, and `url` reads the chosen port back from
     * `server.address`.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    /**
     * Read inside the handler on every request, so assigning it in a test changes the next reply.
     */
    private var answer = ""
    private val events = mutableListOf<Any>()

    @Subscribe
    fun onLoadNetFail(event: LoadNetFailEvent) { events.add(event) }

    @Subscribe
    fun onLoginExpired(event: LoginExpiredEvent) { events.add(event) }

    @Before
    fun setUp() {
        // The "/" context matches every path, including /app/user/refresh. The exact byte length
        // is sent as the content length before the body is written.
        server.createContext("/") { exchange ->
            val bytes = answer.toByteArray()
            exchange.sendResponseHeaders(200, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
        EventBus.getDefault().register(this)
    }

    @After
    fun tearDown() {
        EventBus.getDefault().unregister(this)
        server.stop(0)
    }

    private val url get() = "http://127.0.0.1:${server.address.port}/app/user/refresh"

    /**
     * The content is placed inside a JSON string as is, so it can only be plain text such as
     * AESCipher output or an empty string.
     */
    private fun envelope(status: Int, message: String, content: String) =
        """{"status":$status,"message":"$message","content":"$content"}"""

    @Test
    fun status200DecryptsTheContent() {
        // The content is encrypted with AESCipher, so a matching nickName and vip show that the
        // parser decrypted it before mapping it to UserBean.
        answer = envelope(200, "ok", AESCipher.aesEncryptString("""{"nickName":"Ann","vip":1}"""))
        val user = RxHttp.postJson(url).toObservableResponse(UserBean::class.java).syncRequest().blockingFirst()
        assertEquals("Ann", user.nickName)
        assertEquals(1, user.vip)
        assertTrue(events.isEmpty())
    }

    @Test
    fun blankContentGivesTheMessageForStringsAndAnErrorForBeans() {
        answer = envelope(200, "done", "")
        assertEquals("done", RxHttp.postJson(url).toObservableResponseString().syncRequest().blockingFirst())
        // Mapping to Any lets onErrorReturn emit the Throwable as a value, so blockingFirst
        // returns the error instead of throwing it.
        val error = RxHttp.postJson(url).toObservableResponse(UserBean::class.java).syncRequest()
            .map { it as Any }.onErrorReturn { it }.blockingFirst()
        assertTrue(error is ParseException)
    }

    @Test
    fun status401ExpiresTheLoginAndFails() {
        answer = envelope(401, "expired", "")
        val error = RxHttp.postJson(url).toObservableResponse(UserBean::class.java).syncRequest()
            .map { it as Any }.onErrorReturn { it }.blockingFirst()
        // errorCode is compared as text. A 401 posts LoginExpiredEvent first and LoadNetFailEvent
        // second, and the indexes check that order.
        assertEquals("401", (error as ParseException).errorCode)
        assertEquals("expired", (events[0] as LoginExpiredEvent).message)
        assertEquals(401, (events[1] as LoadNetFailEvent).errCode)
    }

    @Test
    fun anotherStatusPostsLoadNetFailAndFails() {
        answer = envelope(500, "busy", "")
        // This uses the list parser, and a non-401 status posts only one LoadNetFailEvent with no
        // LoginExpiredEvent.
        val error = RxHttp.postJson(url).toObservableListBean(UserBean::class.java).syncRequest()
            .map { it as Any }.onErrorReturn { it }.blockingFirst()
        assertEquals("500", (error as ParseException).errorCode)
        assertEquals(listOf(500), events.map { (it as LoadNetFailEvent).errCode })
    }
}
