/*
 * Drives MainActivity through Robolectric against FakeStore. The tests cover catalog loading, rows
 * and navigation to the app card, the offline failure, search, refresh, the sign-in and
 * registration dialogs, sign-out and the update count. start binds the activity's root view,
 * loaded waits for the status text "<n> приложений", and toast reads the latest toast. Waits go
 * through FakeStore.waitFor because API calls finish on background threads.
 */
package ru.torrinex.store

import android.content.DialogInterface
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import ru.torrinex.store.FakeStore.Companion.fillDialog
import ru.torrinex.store.FakeStore.Companion.waitFor
import ru.torrinex.store.databinding.ActivityMainBinding
import ru.torrinex.store.databinding.ItemAppBinding

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * A field, so the property holds this server's url before MainActivity starts.
     */
    private val store = FakeStore()

    @After
    fun stop() = store.server.shutdown()

    private fun start(): ActivityMainBinding {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        return ActivityMainBinding.bind(activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0))
    }

    private fun loaded(ui: ActivityMainBinding, count: Int) = waitFor { ui.status.text == "$count приложений" }

    private fun toast() = ShadowToast.getTextOfLatestToast()

    @Test
    fun catalogShowsEveryAppAndCountsThem() {
        val ui = start()
        loaded(ui, 3)
        assertEquals(3, ui.recycler.adapter!!.itemCount)
        // Rows exist only after a layout pass, so the test waits for at least two children before
        // reading the second one.
        waitFor { ui.recycler.childCount >= 2 }
        val paid = ItemAppBinding.bind(ui.recycler.getChildAt(1))
        assertEquals("Погода", paid.name.text)
        assertEquals("Погода коротко", paid.description.text)
        // Row 1 is weather at 149; row 0 is notes at 0, shown as free.
        assertEquals("Игры · ANDROID · 149 ₽", paid.meta.text)
        assertEquals("Игры · ANDROID · Бесплатно", ItemAppBinding.bind(ui.recycler.getChildAt(0)).meta.text)
        ui.recycler.getChildAt(1).performClick()
        val card = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(AppDetailActivity::class.java.name, card.component!!.className)
        assertEquals("weather", card.getStringExtra("slug"))
    }

    @Test
    fun catalogWithoutServerSaysSoAndToasts() {
        // The server is shut down before start, so the catalog request cannot connect.
        store.server.shutdown()
        val ui = start()
        waitFor { ui.status.text.startsWith("Нет связи с API") }
        assertTrue(toast().isNotBlank())
    }

    @Test
    fun searchReloadsTheListFiltered() {
        val ui = start()
        loaded(ui, 3)
        // "Шах" occurs only in chess's text, so the filtered list holds one app.
        ui.search.setText("Шах")
        ui.search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        loaded(ui, 1)
    }

    @Test
    fun refreshReloads() {
        val ui = start()
        loaded(ui, 3)
        // Shrinks the served catalog; only the new request made on refresh can report two apps.
        store.apps = store.apps.take(2)
        ui.refresh.performClick()
        loaded(ui, 2)
    }

    @Test
    fun signInChecksFieldsShowsServerErrorsAndSignsIn() {
        val ui = start()
        ui.authButton.performClick()
        // A blank password is rejected before any request, so the toast can be asserted without
        // waiting.
        fillDialog("demo@example.com", " ")
        assertEquals("Введите email и пароль", toast())
        ui.authButton.performClick()
        // A wrong password reaches the server, which answers 401 with the message the toast then
        // shows.
        fillDialog("demo@example.com", "wrong")
        waitFor { toast() == "Неверный email или пароль" }
        assertEquals("Войти", ui.authButton.text)
        ui.authButton.performClick()
        fillDialog("demo@example.com", "demo123")
        waitFor { ui.authButton.text == "Выйти" }
        assertEquals("Official Store · Демо", ui.subtitle.text)
    }

    @Test
    fun registerChecksInOrderThenSignsInTheNewUser() {
        val ui = start()
        fun register(name: String, email: String, password: String) {
            ui.authButton.performClick()
            // The sign-in dialog's neutral button opens registration; the next fillDialog fills
            // name, email and password in that order.
            fillDialog(button = DialogInterface.BUTTON_NEUTRAL)
            fillDialog(name, email, password)
        }
        // Each attempt breaks only the next rule in turn: a short name, an email without "@", a
        // 5-character password, and finally valid input.
        register("А", "anya.example", "123")
        assertEquals("Укажите имя (минимум 2 символа)", toast())
        register("Аня", "anya.example", "123")
        assertEquals("Укажите корректный email", toast())
        register("Аня", "anya@example.com", "12345")
        assertEquals("Пароль минимум 6 символов", toast())
        register("Аня", "anya@example.com", "123456")
        waitFor { ui.authButton.text == "Выйти" }
        assertEquals("Official Store · Аня", ui.subtitle.text)
    }

    @Test
    fun signOutForgetsTheSession() {
        // The session is saved before start, so the activity opens signed in.
        SessionStore(RuntimeEnvironment.getApplication()).apply { token = "t1"; userName = "Демо" }
        val ui = start()
        assertEquals("Выйти", ui.authButton.text)
        ui.authButton.performClick()
        assertEquals("Войти", ui.authButton.text)
        assertEquals("Official Store · войдите для установки", ui.subtitle.text)
        assertEquals(null, SessionStore(RuntimeEnvironment.getApplication()).token)
    }

    @Test
    fun resumeCountsInstalledAppsWithANewerVersion() {
        // a1 at 1.1.0 is behind the 1.2.0 that /latest always returns, a3 at 1.2.0 matches it, and
        // a2 has no record, so exactly one update is counted.
        InstallStore(RuntimeEnvironment.getApplication()).apply { setVersion("a1", "1.1.0"); setVersion("a3", "1.2.0") }
        val ui = start()
        waitFor { ui.status.text == "Доступно обновлений: 1" }
    }
}
