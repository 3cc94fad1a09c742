/*
 * Holds id and studioName, both required; website is optional and defaults to null.
 */
package ru.torrinex.store

data class DeveloperInfo(
    val id: String,
    val studioName: String,
    val website: String? = null
)
