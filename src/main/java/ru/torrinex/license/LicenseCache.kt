/*
 * Persists the latest license check per app id as one JSON string in private shared preferences,
 * for offline use. save writes every field; loadValid revives an entry only while its validUntil
 * instant lies in the future; isStale measures time since checkedAt. Both readers treat a missing
 * or unparseable entry like an expired or old one.
 */
package ru.torrinex.license

import android.content.Context
import android.content.SharedPreferences

import java.time.Instant

import org.json.JSONObject

class LicenseCache(context: Context) {
    private val prefs: SharedPreferences =
        context.getSharedPreferences("torrinex_license_cache", Context.MODE_PRIVATE)

    fun save(result: LicenseResult) {
        val json = JSONObject()
            .put("status", result.status.name.lowercase())
            .put("appId", result.appId)
            .put("slug", result.slug)
            .put("installId", result.installId)
            .put("requireLicense", result.requireLicense)
            .put("graceDays", result.graceDays)
            .put("checkedAt", result.checkedAt)
            .put("validUntil", result.validUntil)
            .put("message", result.message)
        // apply writes asynchronously, and a later save for the same appId replaces the earlier
        // entry.
        prefs.edit().putString(result.appId, json.toString()).apply()
    }

    fun loadValid(appId: String): LicenseResult? {
        val raw = prefs.getString(appId, null) ?: return null
        return try {
            val json = JSONObject(raw)
            val validUntil = Instant.parse(json.getString("validUntil"))
            if (validUntil.isBefore(Instant.now())) return null
            // The stored status is never read back: any unexpired entry returns as GRACE with
            // fromCache set and a generated message.
            LicenseResult(
                status = LicenseStatus.GRACE,
                appId = json.getString("appId"),
                slug = json.getString("slug"),
                installId = json.getString("installId"),
                requireLicense = json.getBoolean("requireLicense"),
                graceDays = json.getInt("graceDays"),
                checkedAt = json.getString("checkedAt"),
                validUntil = json.getString("validUntil"),
                message = "Офлайн grace period до ${json.getString("validUntil")}",
                fromCache = true
            )
        } catch (_: Exception) {
            // Missing keys, malformed JSON or a validUntil that Instant.parse rejects all end
            // here, so a bad entry reads as absent.
            null
        }
    }

    fun isStale(appId: String, maxAgeHours: Long): Boolean {
        val raw = prefs.getString(appId, null) ?: return true
        return try {
            val checkedAt = Instant.parse(JSONObject(raw).getString("checkedAt"))
            val ageMs = Instant.now().toEpochMilli() - checkedAt.toEpochMilli()
            // With maxAgeHours 24 the limit is 86,400,000 ms, so an entry checked exactly 24 hours
            // ago already counts as stale.
            ageMs >= maxAgeHours * 60L * 60L * 1000L
        } catch (_: Exception) {
            true
        }
    }

    fun clear(appId: String) {
        prefs.edit().remove(appId).apply()
    }
}
