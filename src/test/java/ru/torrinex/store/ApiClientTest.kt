/*
 * Checks ApiClient's error text. Without a token, the fake store's download answers 401 with a
 * JSON message, which becomes the exception message. An HTML 502 body has no message, so the text
 * falls back to "HTTP 502".
 */
package ru.torrinex.store

import okhttp3.mockwebserver.MockResponse
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ApiClientTest {
    /**
     * Built first so the API url property points at this server before ApiClient() is created.
     */
    private val store = FakeStore()

    @After
    fun stop() = store.server.shutdown()

    @Test
    fun errorsCarryTheServerMessageElseTheCode() {
        val api = ApiClient()
        assertEquals("Войдите в аккаунт", assertThrows(Exception::class.java) { api.download("notes") }.message)
        store.server.dispatcher = object : okhttp3.mockwebserver.Dispatcher() {
            override fun dispatch(request: okhttp3.mockwebserver.RecordedRequest) =
                MockResponse().setResponseCode(502).setBody("<html>Bad gateway</html>")
        }
        assertEquals("HTTP 502", assertThrows(Exception::class.java) { api.listApps() }.message)
    }
}
