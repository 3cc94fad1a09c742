/*
 * Keeps the sign-in token, user name and email as separate keys in one private SharedPreferences
 * file. Each setter writes asynchronously with apply, and clear removes every key at once.
 */
package ru.torrinex.store

import android.content.Context

/**
 * Сессия пользователя в SharedPreferences, так что вход переживает перезапуск приложения.
 */
class SessionStore(context: Context) {
    private val prefs = context.getSharedPreferences("torrinex_session", Context.MODE_PRIVATE)

    var token: String?
        get() = prefs.getString("token", null)
        set(value) = prefs.edit().putString("token", value).apply()

    var userName: String?
        get() = prefs.getString("userName", null)
        set(value) = prefs.edit().putString("userName", value).apply()

    var userEmail: String?
        get() = prefs.getString("userEmail", null)
        set(value) = prefs.edit().putString("userEmail", value).apply()

    /**
     * A blank token counts as signed out, the same as no token.
     */
    val isLoggedIn: Boolean
        get() = !token.isNullOrBlank()

    fun clear() {
        prefs.edit().clear().apply()
    }
}
