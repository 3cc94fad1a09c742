/*
 * Checks the licensing client against a MockWebServer whose answers carry an HMAC-SHA256 signature
 * over newline-joined fields. A signed ok is cached and served as GRACE when the server then
 * fails. A bad signature or a deny replaces the cache. checkFresh uses the cache until it is older
 * than maxAgeHours. Each test queues answers in the order the client's calls consume them.
 */
package ru.torrinex.license

import java.time.Instant
import java.util.Base64
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TorrinexLicenseTest {
    private val server = MockWebServer().apply { start() }
    /**
     * The client points at the mock server's /api path and holds the same key the test signs with.
     */
    private val license = TorrinexLicense.create(
        RuntimeEnvironment.getApplication(), appId = "a1", slug = "notes",
        apiUrl = server.url("/api").toString(), hmacKey = SECRET,
    )

    @After
    fun stop() = server.shutdown()

    /** Queues a server answer signed with [key] over the canonical fields. */
    private fun answer(status: String, key: String = SECRET) {
        // validUntil lies one day (86 400 s) ahead, so the cached answer is still valid for the
        // offline check.
        val checkedAt = Instant.now().toString()
        val validUntil = Instant.now().plusSeconds(86_400).toString()
        // The signed text is these nine fields joined by newlines. The tests pass only if the
        // client builds the same text from the JSON below, so changing a value on one side alone
        // breaks verification.
        val canonical = listOf(status, "a1", "notes", license.installId, "1", "7", checkedAt, validUntil, "")
            .joinToString("\n")
        val mac = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(key.toByteArray(), "HmacSHA256")) }
        // Uses URL-safe Base64 without padding.
        val signature = Base64.getUrlEncoder().withoutPadding().encodeToString(mac.doFinal(canonical.toByteArray()))
        val json = JSONObject().put("status", status).put("appId", "a1").put("slug", "notes")
            .put("installId", license.installId).put("requireLicense", true).put("graceDays", 7)
            .put("checkedAt", checkedAt).put("validUntil", validUntil).put("signature", signature)
        server.enqueue(MockResponse().setBody(json.toString()))
    }

    /**
     * A 503 answer makes the online check fail, forcing the client to fall back on whatever it has
     * cached.
     */
    private fun offline() = server.enqueue(MockResponse().setResponseCode(503))

    @Test
    fun signedOkIsCachedAndServedAsGraceWhenOffline() = runBlocking {
        answer("ok")
        val online = license.check()
        assertEquals(LicenseStatus.OK, online.status)
        assertTrue(online.allowed)
        offline()
        val cached = license.check()
        assertEquals(LicenseStatus.GRACE, cached.status)
        assertTrue(cached.fromCache)
    }

    @Test
    fun badSignatureOrDenyClearsTheCache() = runBlocking {
        // Each pass first caches a good answer, then gets either an answer signed with another key
        // or a properly signed deny. Both must yield DENY and leave nothing for the offline check
        // to reuse.
        for (deny in listOf({ answer("ok", key = "other-secret") }, { answer("deny") })) {
            answer("ok")
            license.check()
            deny()
            assertEquals(LicenseStatus.DENY, license.check().status)
            offline()
            val after = license.check()
            assertEquals(LicenseStatus.DENY, after.status)
            assertFalse(after.fromCache)
        }
    }

    @Test
    fun checkFreshAnswersFromAFreshCacheAndGoesOnlineWhenStale() = runBlocking {
        answer("ok")
        license.check()
        assertTrue(license.checkFresh().fromCache)
        assertEquals(1, server.requestCount)
        answer("ok")
        // maxAgeHours 0 makes even a just-cached answer stale, so a second request must reach the
        // server.
        assertEquals(LicenseStatus.OK, license.checkFresh(maxAgeHours = 0).status)
        assertEquals(2, server.requestCount)
    }

    private companion object {
        const val SECRET = "test-secret"
    }
}
