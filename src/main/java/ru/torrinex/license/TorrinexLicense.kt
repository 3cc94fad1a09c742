/*
 * Checks an app's license against a remote server and falls back to a local cache when that check
 * fails. check posts a JSON request from Dispatchers.IO, passes every parsed response field with
 * the signature to LicenseSigner.verify, and maps the outcome to a LicenseResult. OK and GRACE
 * results are saved to the cache, while DENY results and failed verifications clear it. checkFresh
 * skips the network while a cached result exists and isStale does not report it as stale.
 * Instances come only from create.
 */
package ru.torrinex.license

import android.content.Context
import android.provider.Settings
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * Клиент лицензирования.
 */
class TorrinexLicense private constructor(
    private val context: Context,
    private val appId: String,
    private val slug: String?,
    private val apiUrl: String,
    private val hmacKey: String,
    private val versionName: String,
) {
    /**
     * Each instance builds its own client: connect attempts give up after 20 seconds and reads
     * after 30, and either timeout throws into check's fallback.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(20, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build()

    /**
     * Every cache call below is keyed by appId, so clients with different appIds keep separate
     * entries.
     */
    private val cache = LicenseCache(context)

    /**
     * Recomputed on every access rather than stored.
     */
    val installId: String
        get() {
            val id = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            // A null ANDROID_ID gives "android-unknown", so the request still carries an
            // installId.
            return "android-${id ?: "unknown"}"
        }

    /**
     * Any exception from onlineCheck lands here: network errors, the HTTP error thrown below, or a
     * missing required JSON field. A usable cache entry is returned first; otherwise the result is
     * a synthesized DENY with graceDays 0 and empty timestamps.
     */
    suspend fun check(accessToken: String? = null): LicenseResult = withContext(Dispatchers.IO) {
        try {
            onlineCheck(accessToken)
        } catch (e: Exception) {
            cache.loadValid(appId) ?: LicenseResult(
                status = LicenseStatus.DENY,
                appId = appId,
                slug = slug.orEmpty(),
                installId = installId,
                requireLicense = true,
                graceDays = 0,
                checkedAt = "",
                validUntil = "",
                message = "Нет сети и нет действительного grace period",
            )
        }
    }

    /** Онлайн-проверка, если в кэше ещё нет успешного ответа или он старше [maxAgeHours]. */
    suspend fun checkFresh(
        accessToken: String? = null,
        maxAgeHours: Long = DEFAULT_FRESH_HOURS,
    ): LicenseResult = withContext(Dispatchers.IO) {
        // Both conditions must hold to skip the network. A non-null entry that is older than
        // maxAgeHours (default 12) still goes online.
        val cached = cache.loadValid(appId)
        if (cached != null && !cache.isStale(appId, maxAgeHours)) {
            return@withContext cached.copy(
                message = "Кэш лицензии ещё свежий (до ${cached.validUntil})",
            )
        }
        // This call can itself fall back to the same cached entry if the network fails.
        check(accessToken)
    }

    private fun onlineCheck(accessToken: String?): LicenseResult {
        val body = JSONObject()
            .put("appId", appId)
            .put("installId", installId)
            .put("platform", "ANDROID")
            .put("version", versionName)
            .apply {
                // A null or blank slug leaves the key out of the request entirely.
                if (!slug.isNullOrBlank()) put("slug", slug)
            }
        val request = Request.Builder()
            .url("${apiUrl.trimEnd('/')}/licenses/check")
            .post(body.toString().toRequestBody(JSON_MEDIA))
            .apply {
                // Without a non-blank token, the request goes out with no Authorization header.
                if (!accessToken.isNullOrBlank()) {
                    header("Authorization", "Bearer $accessToken")
                }
            }
            .build()

        // use closes the response; the body is read before the status check.
        client.newCall(request).execute().use { response ->
            val text = response.body?.string().orEmpty()
            // A non-2xx status throws, so check answers from the cache.
            if (!response.isSuccessful) throw IllegalStateException("HTTP ${response.code}")
            val json = JSONObject(text)
            // getString throws on a missing key, unlike the opt calls, which default
            // requireLicense to true, graceDays to 7 and signature to empty.
            val status = json.getString("status")
            val payloadAppId = json.getString("appId")
            val payloadSlug = json.optString("slug", "")
            val payloadInstall = json.getString("installId")
            val requireLicense = json.optBoolean("requireLicense", true)
            val graceDays = json.optInt("graceDays", 7)
            val checkedAt = json.getString("checkedAt")
            val validUntil = json.getString("validUntil")
            val message = json.optString("message", "")
            val signature = json.optString("signature", "")
            // hmacKey is passed as the secret together with each field exactly as parsed,
            // including the defaulted ones.
            val valid = LicenseSigner.verify(
                status = status,
                appId = payloadAppId,
                slug = payloadSlug,
                installId = payloadInstall,
                requireLicense = requireLicense,
                graceDays = graceDays,
                checkedAt = checkedAt,
                validUntil = validUntil,
                message = message,
                signature = signature,
                secret = hmacKey,
            )
            if (!valid) {
                // Clearing the cache here stops a later offline check from returning an earlier
                // cached result.
                cache.clear(appId)
                // Неподписанный ответ сразу считается истёкшим: validUntil = checkedAt
                return LicenseResult(
                    status = LicenseStatus.DENY,
                    appId = payloadAppId,
                    slug = payloadSlug,
                    installId = payloadInstall,
                    requireLicense = requireLicense,
                    graceDays = graceDays,
                    checkedAt = checkedAt,
                    validUntil = checkedAt,
                    message = "Подпись ответа лицензии недействительна",
                )
            }
            val verified = LicenseResult(
                status = LicenseStatus.from(status),
                appId = payloadAppId,
                slug = payloadSlug,
                installId = payloadInstall,
                requireLicense = requireLicense,
                graceDays = graceDays,
                checkedAt = checkedAt,
                validUntil = validUntil,
                message = message,
            )
            // Any status other than these three leaves the cache as it was.
            if (verified.status == LicenseStatus.OK || verified.status == LicenseStatus.GRACE) {
                cache.save(verified)
            } else if (verified.status == LicenseStatus.DENY) {
                cache.clear(appId)
            }
            return verified
        }
    }

    companion object {
        private val JSON_MEDIA = "application/json; charset=utf-8".toMediaType()
        const val DEFAULT_FRESH_HOURS: Long = 12L

        /**
         * The stored context is the application context, not the one passed in.
         */
        fun create(
            context: Context,
            appId: String,
            slug: String? = null,
            apiUrl: String = "https://licensing.example/api",
            hmacKey: String = "YOUR_HMAC_KEY",
            versionName: String = "0.0.0",
        ) = TorrinexLicense(context.applicationContext, appId, slug, apiUrl, hmacKey, versionName)
    }
}
