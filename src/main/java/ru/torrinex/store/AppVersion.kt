/*
 * Value type whose changelog, fileSize and checksum default to empty or zero, and minOs and
 * publishedAt to null.
 */
package ru.torrinex.store

data class AppVersion(
    val id: String,
    val version: String,
    val changelog: String = "",
    val platform: String,
    val fileSize: Long = 0,
    val checksum: String = "",
    val minOs: String? = null,
    val publishedAt: String? = null
)
