/*
 * Runs AppDetailActivity under Robolectric against FakeStore. open starts the activity for a slug,
 * optionally with a saved token, and waits until the app name is shown. The tests cover every
 * view, the home and back buttons, the full install path, a checksum mismatch and a purchase. API
 * work runs on real IO threads, so every check after a click waits on the status text through
 * waitFor.
 */
package ru.torrinex.store

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.torrinex.store.FakeStore.Companion.waitFor
import ru.torrinex.store.databinding.ActivityAppDetailBinding

@RunWith(RobolectricTestRunner::class)
class AppDetailActivityTest {
    /**
     * A field, so the API url property names this test's server before any activity builds its
     * client.
     */
    private val store = FakeStore()
    private val context = RuntimeEnvironment.getApplication()
    private lateinit var activity: AppDetailActivity

    @After
    fun stop() = store.server.shutdown()

    private fun open(slug: String, signedIn: Boolean = false): ActivityAppDetailBinding {
        // "t1" is the only token FakeStore's download accepts; without it, download answers 401.
        if (signedIn) SessionStore(context).token = "t1"
        val intent = Intent(context, AppDetailActivity::class.java).putExtra("slug", slug)
        activity = Robolectric.buildActivity(AppDetailActivity::class.java, intent).setup().get()
        // The content frame's first child is the root the activity inflated, so binding it again
        // reaches the same views.
        val ui = ActivityAppDetailBinding.bind(activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0))
        waitFor { ui.name.text.isNotEmpty() }
        return ui
    }

    @Test
    fun cardFillsEveryViewAndNavigates() {
        val ui = open("notes")
        assertEquals("Заметки", ui.name.text)
        assertEquals("Заметки коротко", ui.shortDescription.text)
        assertEquals("Полное описание", ui.description.text)
        assertEquals("Северная студия", ui.developer.text)
        // The middle part is a locale-formatted file size, so only the ends are checked; 1.2.0
        // wins over 1.1.0 because its publishedAt sorts later.
        assertTrue(ui.versionInfo.text.startsWith("Версия 1.2.0 · 2"))
        assertTrue(ui.versionInfo.text.endsWith(" · 2026-11-20"))
        // One chip for the category plus one per platform: "Игры" and "ANDROID".
        assertEquals(2, ui.chipsRow.childCount)
        assertEquals(2, ui.galleryRow.childCount)
        assertEquals(View.VISIBLE, ui.videoFrame.visibility)
        ui.videoButton.performClick()
        assertEquals("https://video.example/notes.mp4", shadowOf(ui.promoVideo).videoURIString)
        assertEquals("Установить", ui.install.text)
        assertEquals("Загрузок: 5", ui.status.text)
        ui.homeButton.performClick()
        val home = shadowOf(activity).nextStartedActivity
        assertEquals(MainActivity::class.java.name, home.component!!.className)
        assertTrue(home.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0)

        // chess has no developer object, versions, screenshots or video, so every fallback
        // applies, and the developer line takes the list's developerName "Dev".
        val bare = open("chess")
        assertEquals("Dev", bare.developer.text)
        assertEquals("Нет версии для Android", bare.versionInfo.text)
        assertEquals(View.GONE, bare.galleryScroll.visibility)
        assertEquals(View.GONE, bare.galleryTitle.visibility)
        assertEquals(View.GONE, bare.videoFrame.visibility)
        assertEquals(View.GONE, bare.videoButton.visibility)
        bare.backButton.performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun installSavesChecksRecordsAndOpensTheInstaller() {
        // The first attempt is signed out, so the server refuses the download and its message
        // reaches the status line.
        val signedOut = open("notes")
        signedOut.install.performClick()
        waitFor { signedOut.status.text == "Войдите в аккаунт" }

        val ui = open("notes", signedIn = true)
        ui.install.performClick()
        waitFor { ui.status.text.contains("загружена") }
        assertEquals("1.2.0", InstallStore(context).getVersion("a1"))
        // The cache file must hold exactly the bytes served at /files/notes.apk.
        assertEquals(FakeStore.FILE, File(context.cacheDir, "downloads/notes.apk").readText())
        val installer = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, installer.action)
        assertEquals("content", installer.data!!.scheme)
        assertEquals("application/vnd.android.package-archive", installer.type)
        assertTrue(installer.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
    }

    @Test
    fun checksumMismatchInstallsNothing() {
        // "00" can never equal a 64-character hex digest, so verification always fails.
        store.checksum = "00"
        val ui = open("notes", signedIn = true)
        ui.install.performClick()
        waitFor { ui.status.text == "Контрольная сумма файла не совпадает" }
        assertNull(InstallStore(context).getVersion("a1"))
        // Nothing was recorded or started, because the throw comes before setVersion and the
        // installer intent.
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun buyOpensThePaymentPage() {
        // weather costs 149 and is not owned, so mustBuy holds and checkout answers with a payment
        // url.
        val ui = open("weather", signedIn = true)
        assertEquals("Купить за 149 ₽", ui.install.text)
        ui.install.performClick()
        waitFor { ui.status.text.startsWith("Оплата") }
        val payment = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, payment.action)
        assertEquals("https://pay.example/weather", payment.dataString)
        assertNull(InstallStore(context).getVersion("a2"))
    }
}
