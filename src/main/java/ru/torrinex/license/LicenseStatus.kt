/*
 * Maps a raw status string case-insensitively onto the enum; null or any unknown value falls back
 * to DENY.
 */
package ru.torrinex.license

enum class LicenseStatus {
    OK,
    GRACE,
    LIMITED,
    DENY;

    companion object {
        fun from(raw: String?): LicenseStatus = when (raw?.lowercase()) {
            "ok" -> OK
            "grace" -> GRACE
            "limited" -> LIMITED
            "deny" -> DENY
            else -> DENY
        }
    }
}
