/*
 * Verifies a signature over license fields by rebuilding a canonical string and comparing its
 * HMAC-SHA256 with the supplied value.
 */
package ru.torrinex.license

import android.util.Base64

import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

object LicenseSigner {
    fun verify(
        status: String,
        appId: String,
        slug: String,
        installId: String,
        requireLicense: Boolean,
        graceDays: Int,
        checkedAt: String,
        validUntil: String,
        message: String,
        signature: String,
        secret: String
    ): Boolean {
        // Fields are newline-joined in this fixed order with requireLicense as "1" or "0"; any
        // change in order or formatting changes the digest and verification fails.
        val canonical = listOf(
            status,
            appId,
            slug,
            installId,
            if (requireLicense) "1" else "0",
            graceDays.toString(),
            checkedAt,
            validUntil,
            message
        ).joinToString("\n")
        val expected = hmac(canonical, secret)
        return expected == signature
    }

    private fun hmac(data: String, secret: String): String {
        val mac = Mac.getInstance("HmacSHA256")
        val keySpec = SecretKeySpec(secret.toByteArray(Charsets.UTF_8), "HmacSHA256")
        mac.init(keySpec)
        val digest = mac.doFinal(data.toByteArray(Charsets.UTF_8))
        // The digest is URL-safe Base64 without padding or line breaks, so signature must use that
        // exact form to compare equal.
        return Base64.encodeToString(digest, Base64.NO_PADDING or Base64.NO_WRAP or Base64.URL_SAFE)
    }
}
