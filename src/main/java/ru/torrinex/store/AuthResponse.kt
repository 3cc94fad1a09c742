/*
 * Pairs an access token string with an AuthUser; neither field has a default.
 */
package ru.torrinex.store

data class AuthResponse(
    val accessToken: String,
    val user: AuthUser
)
