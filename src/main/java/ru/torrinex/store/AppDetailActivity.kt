/*
 * Shows one store app fetched by the "slug" extra and drives its purchase or install. onCreate
 * wires the buttons and calls load, which fetches the detail on the IO dispatcher, keeps it in app
 * and renders it with show. Until load succeeds, the install button does nothing. The button
 * chooses buy or install through mustBuy; buy either opens the payment page or, for an app already
 * owned, continues into install. Every failure in these coroutines ends in fail, which shows the
 * exception's message in the status line and a toast.
 */
package ru.torrinex.store

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.format.Formatter
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.lifecycle.lifecycleScope
import com.google.android.material.chip.Chip
import java.io.File
import java.io.IOException
import java.security.MessageDigest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ru.torrinex.store.databinding.ActivityAppDetailBinding

/**
 * Карточка приложения: открывается из каталога с extra "slug"; установка и покупка.
 */
class AppDetailActivity : AppCompatActivity() {

    private lateinit var binding: ActivityAppDetailBinding
    /**
     * The token is read once, on first use, so a sign-in made after this screen's first API call
     * is not seen by this client.
     */
    private val api by lazy { ApiClient(token = SessionStore(this).token) }
    private val installs by lazy { InstallStore(this) }
    /**
     * Null until load succeeds; the install click handler returns early while it is null.
     */
    private var app: AppDetail? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAppDetailBinding.inflate(layoutInflater)
        setContentView(binding.root)
        enableEdgeToEdgeWithInsets(binding.root)

        binding.backButton.setOnClickListener { finish() }
        // Back to the catalog already below this screen instead of starting a second one.
        binding.homeButton.setOnClickListener {
            startActivity(
                Intent(this, MainActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            )
            finish()
        }
        binding.install.setOnClickListener {
            val current = app ?: return@setOnClickListener
            if (mustBuy(current)) buy(current) else install(current)
        }
        // A missing extra becomes an empty slug here rather than a crash.
        load(intent.getStringExtra("slug").orEmpty())
    }

    private fun load(slug: String) {
        binding.status.text = "Загрузка…"
        lifecycleScope.launch {
            try {
                val detail = withContext(Dispatchers.IO) { api.app(slug) }
                app = detail
                show(detail)
            } catch (e: Exception) {
                fail(e)
            }
        }
    }

    private fun show(detail: AppDetail) {
        binding.icon.loadImage(detail.iconUrl)
        binding.name.text = detail.name
        binding.shortDescription.text = detail.shortDescription
        binding.description.text = detail.description
        binding.developer.text = detail.developer?.studioName ?: detail.developerName
        // Picks the newest Android build by comparing publishedAt as text; ISO timestamps in one
        // format sort the same way as text, and a missing date counts as empty and loses.
        val android = detail.versions.filter { it.platform == "ANDROID" }.maxByOrNull { it.publishedAt.orEmpty() }
        // take(10) keeps only the YYYY-MM-DD part of an ISO timestamp.
        binding.versionInfo.text = if (android == null) {
            "Нет версии для Android"
        } else {
            val size = Formatter.formatShortFileSize(this, android.fileSize)
            "Версия ${android.version} · $size · ${android.publishedAt.orEmpty().take(10)}"
        }

        // Both rows are cleared before refilling, so calling show again does not duplicate chips
        // or screenshots.
        binding.chipsRow.removeAllViews()
        for (label in listOf(detail.category) + detail.platforms) {
            binding.chipsRow.addView(Chip(this).apply { text = label })
        }

        binding.galleryRow.removeAllViews()
        // Sizes are given in dp and converted to pixels; at density 2.0 a shot is 280×500 px with
        // a 16 px gap.
        val density = resources.displayMetrics.density
        for (url in detail.screenshots) {
            val shot = ImageView(this).apply { loadImage(url) }
            binding.galleryRow.addView(
                shot,
                LinearLayout.LayoutParams((140 * density).toInt(), (250 * density).toInt())
                    .apply { marginEnd = (8 * density).toInt() },
            )
        }
        val gallery = if (detail.screenshots.isEmpty()) View.GONE else View.VISIBLE
        binding.galleryTitle.visibility = gallery
        binding.galleryScroll.visibility = gallery

        val video = if (detail.videoUrl.isNullOrBlank()) View.GONE else View.VISIBLE
        binding.videoTitle.visibility = video
        binding.videoFrame.visibility = video
        binding.videoButton.visibility = video
        // The video is only fetched and played on tap.
        binding.videoButton.setOnClickListener {
            binding.promoVideo.setVideoURI(Uri.parse(detail.videoUrl))
            binding.promoVideo.start()
        }

        // Uses the same mustBuy rule as the click handler, so the label always matches what the
        // button does.
        binding.install.text =
            if (mustBuy(detail)) "Купить за ${detail.priceRub} ₽" else "Установить"
        binding.status.text = "Загрузок: ${detail.downloadCount}"
    }

    /** download -> bytes saved in the cache -> SHA-256 checked -> version recorded -> installer. */
    private fun install(detail: AppDetail) {
        binding.status.text = "Скачивание…"
        lifecycleScope.launch {
            try {
                // All network and file work stays on the IO thread; returning the pair hands both
                // the version and the file to the main-thread part below.
                val (download, file) = withContext(Dispatchers.IO) {
                    val download = api.download(detail.slug)
                    val url = download.url ?: throw IOException(download.message ?: "Нет ссылки на файл")
                    // The directory is created before writing, so the first download also works.
                    val file = File(File(cacheDir, "downloads").apply { mkdirs() }, download.fileName)
                    val bytes = api.bytes(url)
                    file.writeBytes(bytes)
                    // The digest is rendered as lowercase hex and compared case-insensitively. On
                    // a mismatch the file is deleted and the throw skips setVersion and the
                    // installer.
                    val digest = MessageDigest.getInstance("SHA-256").digest(bytes)
                    if (!digest.joinToString("") { "%02x".format(it) }.equals(download.checksum, ignoreCase = true)) {
                        file.delete()
                        throw IOException("Контрольная сумма файла не совпадает")
                    }
                    download to file
                }
                // This records the version handed to the installer, which is before the user
                // actually completes the installation.
                installs.setVersion(detail.id, download.version)
                // The cache file is private, so the installer gets a content URI from the
                // "<package>.fileprovider" authority plus a read grant.
                val uri = FileProvider.getUriForFile(this@AppDetailActivity, "$packageName.fileprovider", file)
                startActivity(
                    Intent(Intent.ACTION_VIEW)
                        .setDataAndType(uri, "application/vnd.android.package-archive")
                        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                )
                binding.status.text = "Версия ${download.version} загружена, открыт установщик"
            } catch (e: Exception) {
                fail(e)
            }
        }
    }

    private fun buy(detail: AppDetail) {
        binding.status.text = "Оформление покупки…"
        lifecycleScope.launch {
            try {
                val checkout = withContext(Dispatchers.IO) { api.checkout(detail.slug) }
                // An app already owned skips payment and goes straight to download.
                if (checkout.alreadyOwned) {
                    install(detail)
                } else {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(checkout.paymentUrl)))
                    binding.status.text = "Оплата ${checkout.amountRub} ₽ открыта в браузере"
                }
            } catch (e: Exception) {
                fail(e)
            }
        }
    }

    /** A paid app that this user does not own yet is bought before it installs. */
    private fun mustBuy(detail: AppDetail) = detail.priceRub > 0 && !detail.owned

    private fun fail(e: Exception) {
        binding.status.text = e.message
        Toast.makeText(this, e.message, Toast.LENGTH_LONG).show()
    }
}
