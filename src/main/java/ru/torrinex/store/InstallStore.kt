/*
 * Records, per app id, the version last downloaded through the store, in a private
 * SharedPreferences file; a later setVersion overwrites the earlier one.
 */
package ru.torrinex.store

import android.content.Context

/**
 * Установленные через магазин версии приложений, по id приложения.
 */
class InstallStore(context: Context) {
    private val prefs = context.getSharedPreferences("torrinex_installs", Context.MODE_PRIVATE)

    fun getVersion(appId: String): String? = prefs.getString(appId, null)

    fun setVersion(appId: String, version: String) {
        prefs.edit().putString(appId, version).apply()
    }
}
