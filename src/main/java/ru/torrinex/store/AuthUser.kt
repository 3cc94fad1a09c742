/*
 * Four required string fields with no defaults, compared by value as a data class.
 */
package ru.torrinex.store

data class AuthUser(
    val id: String,
    val email: String,
    val name: String,
    val role: String
)
