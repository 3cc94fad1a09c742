package ru.torrinex.store

import com.google.gson.Gson
import java.io.IOException
import java.net.URLEncoder
import java.util.concurrent.TimeUnit
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import org.json.JSONObject

/**
 * Клиент API магазина. Вызовы блокирующие: экраны делают их на Dispatchers.IO. Адрес API берётся
 * из системного свойства torrinex.apiUrl, если оно задано, иначе из BuildConfig.API_URL.
 */
class ApiClient(var token: String? = null) {
    private val baseUrl = (System.getProperty("torrinex.apiUrl") ?: BuildConfig.API_URL).trimEnd('/')

    fun login(email: String, password: String): AuthResponse =
        request("/auth/login", mapOf("email" to email, "password" to password))

    fun register(name: String, email: String, password: String): AuthResponse =
        request("/auth/register", mapOf("name" to name, "email" to email, "password" to password))

    fun listApps(q: String? = null): List<AppListItem> =
        request<Array<AppListItem>>("/apps?q=${URLEncoder.encode(q.orEmpty(), "UTF-8")}").toList()

    fun app(slug: String): AppDetail = request("/apps/$slug")

    fun latest(slug: String): AppVersion = request("/apps/$slug/latest?platform=ANDROID")

    fun checkout(slug: String): CheckoutResponse = request("/apps/$slug/checkout", emptyMap<String, String>())

    fun download(slug: String): DownloadResponse =
        request("/apps/$slug/download?platform=ANDROID", emptyMap<String, String>())

    /** Байты файла по полному адресу, например url из [DownloadResponse] или iconUrl. */
    fun bytes(url: String): ByteArray = execute(url, null) { it.bytes() }

    /** A non-null body makes the call a POST with that body as JSON. */
    private inline fun <reified T> request(path: String, body: Any? = null): T =
        execute(baseUrl + path, body?.let { gson.toJson(it) }) { gson.fromJson(it.string(), T::class.java) }

    private fun <T> execute(url: String, json: String?, read: (ResponseBody) -> T): T {
        val request = Request.Builder()
            .url(url)
            .apply {
                if (json != null) post(json.toRequestBody(JSON_MEDIA))
                token?.let { header("Authorization", "Bearer $it") }
            }
            .build()
        client.newCall(request).execute().use { response ->
            val body = response.body ?: throw IOException("HTTP ${response.code}")
            if (!response.isSuccessful) {
                // The server's {"message": ...} is what the screens show; without one, the code.
                val message = runCatching { JSONObject(body.string()).getString("message") }.getOrNull()
                throw IOException(message ?: "HTTP ${response.code}")
            }
            return read(body)
        }
    }

    companion object {
        private val JSON_MEDIA = "application/json; charset=utf-8".toMediaType()
        private val gson = Gson()
        private val client = OkHttpClient.Builder()
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build()
    }
}
