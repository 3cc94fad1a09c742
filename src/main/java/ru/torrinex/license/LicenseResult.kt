/*
 * Holds one license check outcome, fresh or rebuilt from cache; allowed is true for OK and GRACE
 * only, so LIMITED and DENY are refused.
 */
package ru.torrinex.license

data class LicenseResult(
    val status: LicenseStatus,
    val appId: String,
    val slug: String,
    val installId: String,
    val requireLicense: Boolean,
    val graceDays: Int,
    val checkedAt: String,
    val validUntil: String,
    val message: String,
    val fromCache: Boolean = false
) {
    val allowed: Boolean
        get() = status == LicenseStatus.OK || status == LicenseStatus.GRACE

    val limited: Boolean
        get() = status == LicenseStatus.LIMITED
}
