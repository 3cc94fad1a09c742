/*
 * Serves a fixed Store API from a MockWebServer for the activity and client tests, routing every
 * request in dispatch by path, body and Authorization header. Construction starts the server and
 * publishes its /api url as the torrinex.apiUrl system property. ApiClient reads that property
 * when built, so a FakeStore must exist before any client. apps and checksum are mutable, so a
 * test can shrink the catalog or break verification between requests. The companion holds the JSON
 * builders, plus waitFor and fillDialog, which let tests drive the main looper and dialogs.
 */
package ru.torrinex.store

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONObject
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The tests' own store server: a MockWebServer answering the Store API for three apps. */
class FakeStore : Dispatcher() {
    val server = MockWebServer().also { it.dispatcher = this }
    /**
     * Each entry is a JSON object kept as a string; search and detail lookup both match on its raw
     * text.
     */
    var apps = listOf(item("a1", "notes", "Заметки", 0), item("a2", "weather", "Погода", 149), item("a3", "chess", "Шахматы", 0))
    /** SHA-256 of FILE. */
    var checksum = "dd37c2d7274f7ea982cb83390c36918fee9ce8889073c44b68cdc00bdb8c3e04"

    init {
        server.start()
        System.setProperty("torrinex.apiUrl", server.url("/api").toString())
    }

    override fun dispatch(request: RecordedRequest): MockResponse {
        val url = request.requestUrl!!
        val path = url.encodedPath.removePrefix("/api")
        // For "/apps/notes/download" the split gives ["", "apps", "notes", "download"], so index 2
        // is the slug.
        val slug = path.split("/").getOrNull(2)
        // A GET request has an empty body, so this is "" there.
        val body = request.body.readUtf8()
        // The order of branches matters. The demo123 login must precede the generic login failure.
        // The Authorization check catches only downloads and must sit before the download success
        // branch. The final branch answers /apps/<slug> with a detail.
        return when {
            path == "/auth/login" && body.contains("\"demo123\"") -> ok(auth("Демо"))
            path == "/auth/login" -> error(401, "Неверный email или пароль")
            path == "/auth/register" -> ok(auth(JSONObject(body).getString("name")))
            // q matches anywhere in an item's JSON; for example "Шах" occurs only in chess, and an
            // empty q matches every app.
            path == "/apps" -> ok(apps.filter { it.contains(url.queryParameter("q").orEmpty()) }.joinToString(",", "[", "]"))
            path.endsWith("/latest") -> ok("""{"id":"v2","version":"1.2.0","platform":"ANDROID"}""")
            path.endsWith("/checkout") -> ok("""{"alreadyOwned":false,"paymentUrl":"https://pay.example/$slug","amountRub":149}""")
            request.getHeader("Authorization") != "Bearer t1" && path.endsWith("/download") ->
                error(401, "Войдите в аккаунт")
            // The file url lies outside /api, so its path keeps "/files/" after removePrefix and
            // reaches the branch below; appId is always "a1".
            path.endsWith("/download") -> ok(
                """{"url":"${server.url("/files/$slug.apk")}","fileName":"$slug.apk","checksum":"$checksum","version":"1.2.0","appId":"a1"}"""
            )
            path.startsWith("/files/") -> MockResponse().setBody(FILE)
            else -> ok(apps.first { it.contains("\"$slug\"") }.dropLast(1) + DETAILS.getValue(slug!!))
        }
    }

    companion object {
        const val FILE = "apk"

        /**
         * Each fragment starts with a comma and closes the object, so appending it to a list item
         * without its final brace gives one detail JSON. A slug missing here makes getValue throw.
         */
        val DETAILS = mapOf(
            "notes" to ""","description":"Полное описание","videoUrl":"https://video.example/notes.mp4",
                "screenshots":["https://img.example/1.png","https://img.example/2.png"],
                "developer":{"id":"d1","studioName":"Северная студия"},
                "versions":[{"id":"v1","version":"1.1.0","platform":"ANDROID","publishedAt":"2026-09-01T10:00:00Z"},
                    {"id":"v2","version":"1.2.0","platform":"ANDROID","fileSize":2048,"publishedAt":"2026-11-20T10:00:00Z"}]}""",
            "weather" to ""","description":"Прогноз","screenshots":[],"versions":[]}""",
            "chess" to ""","description":"Партии","screenshots":[],"versions":[]}""",
        )

        fun item(id: String, slug: String, name: String, price: Int) =
            """{"id":"$id","slug":"$slug","name":"$name","shortDescription":"$name коротко","category":"Игры",
            "platforms":["ANDROID"],"status":"PUBLISHED","iconUrl":null,"downloadCount":5,"developerName":"Dev",
            "priceRub":$price,"owned":false,"updatedAt":"2026-11-20"}"""

        /**
         * Every sign-in returns "t1", the token the download branch accepts.
         */
        fun auth(name: String) = """{"accessToken":"t1","user":{"id":"u1","email":"demo@example.com","name":"$name","role":"USER"}}"""

        fun ok(json: String) = MockResponse().setBody(json)

        fun error(code: Int, message: String) = MockResponse().setResponseCode(code).setBody("""{"message":"$message"}""")

        /** Runs the main looper until [condition] holds, for at most five seconds. */
        fun waitFor(condition: () -> Boolean) {
            // The wait gives up after 5 s; check then throws IllegalStateException with the
            // message below.
            val deadline = System.currentTimeMillis() + 5_000
            while (!condition()) {
                check(System.currentTimeMillis() < deadline) { "condition not met in time" }
                // idle runs tasks queued on the main thread, such as coroutine resumptions, while
                // the sleep gives IO threads time to finish.
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
        }

        /** Types [values] into the latest dialog's fields, in order, and presses [button]. */
        fun fillDialog(vararg values: String, button: Int = DialogInterface.BUTTON_POSITIVE) {
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            val fields = ArrayList<EditText>()
            // The walk is depth-first in child order, so fields are collected in layout order,
            // which sets the order values are typed.
            fun walk(view: View) {
                if (view is EditText) fields += view
                if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
            }
            walk(dialog.window!!.decorView)
            values.forEachIndexed { i, value -> fields[i].setText(value) }
            dialog.getButton(button).performClick()
            // Idling after the click runs the handlers the button posts.
            shadowOf(Looper.getMainLooper()).idle()
        }
    }
}
