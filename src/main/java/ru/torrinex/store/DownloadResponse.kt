/*
 * Every field has a default, so any subset may be given. url, the app and version identifiers,
 * message and expiresIn may be null, and installViaClient is a nullable Boolean, so absent differs
 * from false.
 */
package ru.torrinex.store

data class DownloadResponse(
    val url: String? = null,
    val fileName: String = "",
    val fileSize: Long = 0,
    val checksum: String = "",
    val version: String = "",
    val platform: String = "",
    val appSlug: String? = null,
    val appName: String? = null,
    val appId: String? = null,
    val versionId: String? = null,
    val installViaClient: Boolean? = null,
    val message: String? = null,
    val expiresIn: Int? = null
)
