/*
 * Shows the store's app list from the API, opens a detail screen for a tapped app, and handles
 * login, registration and logout. The session token lives in SessionStore, and ApiClient copies it
 * when first built, so every place that changes auth also assigns api.token by hand. Network calls
 * run on Dispatchers.IO inside lifecycleScope, and their results are applied back on the main
 * thread. onCreate does the first load, and onResume re-syncs the token, refreshes the auth labels
 * and runs a background update count that can overwrite the status line.
 */
package ru.torrinex.store

import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ru.torrinex.store.databinding.ActivityMainBinding

class MainActivity : AppCompatActivity() {

    private lateinit var binding: ActivityMainBinding
    private lateinit var adapter: AppAdapter
    private val session by lazy { SessionStore(this) }
    /**
     * Built lazily with the token the session holds at first access. After that it keeps its own
     * copy, so applyAuth, logout and onResume each push the current token into it.
     */
    val api by lazy { ApiClient(token = session.token) }
    private val installs by lazy { InstallStore(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        enableEdgeToEdgeWithInsets(binding.root)

        // Each tap starts the detail screen with only the app's slug, passed as the "slug" extra.
        adapter = AppAdapter { app ->
            startActivity(
                Intent(this, AppDetailActivity::class.java)
                    .putExtra("slug", app.slug)
            )
        }
        binding.recycler.layoutManager = LinearLayoutManager(this)
        binding.recycler.adapter = adapter

        binding.refresh.setOnClickListener { load() }
        // Any editor action reloads the list with the current search text, and returning true
        // consumes the event.
        binding.search.setOnEditorActionListener { _, _, _ ->
            load()
            true
        }

        binding.authButton.setOnClickListener {
            if (session.isLoggedIn) logout() else showLogin()
        }

        refreshAuthUi()
        load()
    }

    override fun onResume() {
        super.onResume()
        // onResume also runs right after onCreate, so a first start fires both load and the update
        // check. Re-reading the token here picks up any change stored in the session while this
        // screen was paused.
        api.token = session.token
        refreshAuthUi()
        checkUpdatesQuietly()
    }

    private fun refreshAuthUi() {
        binding.authButton.text = if (session.isLoggedIn) "Выйти" else "Войти"
        if (session.isLoggedIn) {
            // Falls back to the email when no name is stored. If both are null, the interpolated
            // text reads "null".
            val who = session.userName ?: session.userEmail
            binding.subtitle.text = "Official Store · $who"
        } else {
            binding.subtitle.text = "Official Store · войдите для установки"
        }
    }

    private fun showLogin() {
        val ink = ContextCompat.getColor(this, R.color.wey_ink)
        val muted = ContextCompat.getColor(this, R.color.wey_muted)
        val field = ContextCompat.getColor(this, R.color.wey_field)
        val emailInput = EditText(this).apply {
            hint = "Email"
            inputType = InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS or InputType.TYPE_CLASS_TEXT
            setTextColor(ink)
            setHintTextColor(muted)
            setBackgroundColor(field)
            setPadding(36, 28, 36, 28)
        }
        val passwordInput = EditText(this).apply {
            hint = "Пароль"
            inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT
            setTextColor(ink)
            setHintTextColor(muted)
            setBackgroundColor(field)
            setPadding(36, 28, 36, 28)
        }
        val container = android.widget.LinearLayout(this).apply {
            orientation = android.widget.LinearLayout.VERTICAL
            setPadding(48, 24, 48, 8)
            addView(emailInput)
            addView(
                passwordInput,
                android.widget.LinearLayout.LayoutParams(
                    android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
                    android.widget.LinearLayout.LayoutParams.WRAP_CONTENT,
                ).apply { topMargin = 16 }
            )
        }
        // The email is trimmed but the password is not, so its spaces reach the API as typed.
        // "Регистрация" carries both typed values into the registration form.
        MaterialAlertDialogBuilder(this, R.style.Theme_TorriNex_AlertDialog)
            .setTitle("Вход в TorriNex")
            .setMessage("Нет аккаунта? Нажмите «Регистрация».")
            .setView(container)
            .setPositiveButton("Войти") { _, _ ->
                doLogin(emailInput.text.toString().trim(), passwordInput.text.toString())
            }
            .setNeutralButton("Регистрация") { _, _ ->
                showRegister(
                    prefillEmail = emailInput.text.toString().trim(),
                    prefillPassword = passwordInput.text.toString(),
                )
            }
            .setNegativeButton("Отмена", null)
            .show()
    }

    private fun showRegister(prefillEmail: String = "", prefillPassword: String = "") {
        val ink = ContextCompat.getColor(this, R.color.wey_ink)
        val muted = ContextCompat.getColor(this, R.color.wey_muted)
        val field = ContextCompat.getColor(this, R.color.wey_field)
        // One receiver lambda styles all three fields here, while the login dialog repeats the
        // same styling inline.
        val fieldStyle: EditText.() -> Unit = {
            setTextColor(ink)
            setHintTextColor(muted)
            setBackgroundColor(field)
            setPadding(36, 28, 36, 28)
        }
        val nameInput = EditText(this).apply {
            hint = "Имя"
            fieldStyle()
        }
        val emailInput = EditText(this).apply {
            hint = "Email"
            setText(prefillEmail)
            inputType = InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS or InputType.TYPE_CLASS_TEXT
            fieldStyle()
        }
        val passwordInput = EditText(this).apply {
            hint = "Пароль (мин. 6 символов)"
            setText(prefillPassword)
            inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT
            fieldStyle()
        }
        val container = android.widget.LinearLayout(this).apply {
            orientation = android.widget.LinearLayout.VERTICAL
            setPadding(48, 24, 48, 8)
            addView(nameInput)
            addView(
                emailInput,
                android.widget.LinearLayout.LayoutParams(
                    android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
                    android.widget.LinearLayout.LayoutParams.WRAP_CONTENT,
                ).apply { topMargin = 16 },
            )
            addView(
                passwordInput,
                android.widget.LinearLayout.LayoutParams(
                    android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
                    android.widget.LinearLayout.LayoutParams.WRAP_CONTENT,
                ).apply { topMargin = 16 },
            )
        }
        // "Ко входу" reopens an empty login dialog, and the values typed here are not carried
        // back.
        MaterialAlertDialogBuilder(this, R.style.Theme_TorriNex_AlertDialog)
            .setTitle("Регистрация")
            .setMessage("Создайте аккаунт TorriNex — тем же можно входить на сайте.")
            .setView(container)
            .setPositiveButton("Создать") { _, _ ->
                doRegister(
                    nameInput.text.toString().trim(),
                    emailInput.text.toString().trim(),
                    passwordInput.text.toString(),
                )
            }
            .setNeutralButton("Ко входу") { _, _ -> showLogin() }
            .setNegativeButton("Отмена", null)
            .show()
    }

    /**
     * The session is written before refreshAuthUi because that method reads the session, not the
     * response. Updating api.token lets later calls in this activity use the new token without
     * rebuilding the client.
     */
    private fun applyAuth(result: AuthResponse, okMessage: String) {
        session.token = result.accessToken
        session.userName = result.user.name
        session.userEmail = result.user.email
        api.token = result.accessToken
        refreshAuthUi()
        Toast.makeText(this, okMessage, Toast.LENGTH_SHORT).show()
    }

    private fun doLogin(email: String, password: String) {
        // A password of only spaces counts as blank and is rejected, even though passwords are
        // otherwise sent untrimmed.
        if (email.isBlank() || password.isBlank()) {
            Toast.makeText(this, "Введите email и пароль", Toast.LENGTH_SHORT).show()
            return
        }
        lifecycleScope.launch {
            try {
                // Any exception, whether from the network or from the client rejecting the
                // credentials, ends in a long toast with its message, and the session stays
                // untouched.
                val result = withContext(Dispatchers.IO) { api.login(email, password) }
                applyAuth(result, "Вход выполнен")
            } catch (e: Exception) {
                Toast.makeText(this@MainActivity, e.message, Toast.LENGTH_LONG).show()
            }
        }
    }

    private fun doRegister(name: String, email: String, password: String) {
        // Checks run in order and only the first failure is shown. For example, name "A" with
        // email "x" reports just the name rule. The email rule only requires an "@".
        when {
            name.length < 2 -> {
                Toast.makeText(this, "Укажите имя (минимум 2 символа)", Toast.LENGTH_SHORT).show()
                return
            }
            !email.contains("@") -> {
                Toast.makeText(this, "Укажите корректный email", Toast.LENGTH_SHORT).show()
                return
            }
            password.length < 6 -> {
                Toast.makeText(this, "Пароль минимум 6 символов", Toast.LENGTH_SHORT).show()
                return
            }
        }
        lifecycleScope.launch {
            try {
                val result = withContext(Dispatchers.IO) {
                    api.register(name, email, password)
                }
                applyAuth(result, "Аккаунт создан")
            } catch (e: Exception) {
                Toast.makeText(this@MainActivity, e.message, Toast.LENGTH_LONG).show()
            }
        }
    }

    private fun logout() {
        // Clears the stored credentials and the client's token, but leaves the current list as it
        // is.
        session.clear()
        api.token = null
        refreshAuthUi()
    }

    private fun load() {
        binding.status.text = "Загрузка…"
        lifecycleScope.launch {
            try {
                // If the field holds no text, q is null and listApps gets null.
                val q = binding.search.text?.toString()
                val apps = withContext(Dispatchers.IO) {
                    api.listApps(q)
                }
                adapter.submit(apps)
                // For example, three apps give "3 приложений". An empty result gives a dedicated
                // message instead of "0 приложений".
                binding.status.text = if (apps.isEmpty()) "Приложений пока нет" else "${apps.size} приложений"
            } catch (e: Exception) {
                binding.status.text = "Нет связи с API (https://store.example/api)"
                Toast.makeText(this@MainActivity, e.message, Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Fetches the full list with no query, then asks for the latest release of each app that has a
     * locally recorded version. These requests go out one after another, one per installed app. A
     * version counts as an update whenever it differs from the stored string, so an installed
     * build newer than the latest release is counted too. For example, stored 1.0 and 1.0 against
     * latest 1.1 and 1.0 gives 1.
     */
    private fun checkUpdatesQuietly() {
        lifecycleScope.launch {
            try {
                val apps = withContext(Dispatchers.IO) { api.listApps() }
                var updates = 0
                for (app in apps) {
                    // Apps with no stored version are skipped without any request.
                    val installed = installs.getVersion(app.id) ?: continue
                    val latest = withContext(Dispatchers.IO) { api.latest(app.slug) }
                    if (latest.version != installed) updates++
                }
                // Only a positive count touches the status, so a finished load's "N приложений"
                // text stays when nothing differs. Any exception drops the whole count, and
                // nothing is shown.
                if (updates > 0) {
                    binding.status.text = "Доступно обновлений: $updates"
                }
            } catch (_: Exception) {
                // ошибки проверки обновлений молча игнорируются
            }
        }
    }
}
