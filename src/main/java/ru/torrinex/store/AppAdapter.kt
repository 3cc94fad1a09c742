/*
 * Shows catalog entries in a RecyclerView. submit swaps in a whole new list and redraws every row.
 * Each bound row fills its texts, starts its icon load and sends clicks to the adapter's callback.
 * loadImage fetches picture bytes through one shared ApiClient on the IO dispatcher, then applies
 * the decoded bitmap back on the main thread.
 */
package ru.torrinex.store

import android.graphics.BitmapFactory
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ru.torrinex.store.databinding.ItemAppBinding

/**
 * Карточки каталога; нажатие на карточку передаёт приложение в [onClick].
 */
class AppAdapter(private val onClick: (AppListItem) -> Unit) : RecyclerView.Adapter<AppAdapter.Holder>() {

    class Holder(val binding: ItemAppBinding) : RecyclerView.ViewHolder(binding.root)

    private var items: List<AppListItem> = emptyList()

    fun submit(list: List<AppListItem>) {
        items = list
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(ItemAppBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val app = items[position]
        with(holder.binding) {
            name.text = app.name
            description.text = app.shortDescription
            // A price of 0 or below reads as free; a price of 149 gives a meta line such as "Игры
            // · ANDROID · 149 ₽".
            val price = if (app.priceRub > 0) "${app.priceRub} ₽" else "Бесплатно"
            meta.text = listOf(app.category, app.platforms.joinToString(", "), price).joinToString(" · ")
            icon.loadImage(app.iconUrl)
            root.setOnClickListener { onClick(app) }
        }
    }
}

private val imageScope = MainScope()
private val imageClient by lazy { ApiClient() }

/** Loads the picture at [url] off the main thread; a recycled view keeps only its latest url. */
fun ImageView.loadImage(url: String?) {
    tag = url
    setImageDrawable(null)
    if (url.isNullOrBlank()) return
    imageScope.launch {
        val bitmap = withContext(Dispatchers.IO) {
            // A network error or undecodable bytes both end as null, so the view stays blank
            // instead of the coroutine failing.
            runCatching { imageClient.bytes(url).let { BitmapFactory.decodeByteArray(it, 0, it.size) } }.getOrNull()
        }
        if (tag == url) setImageBitmap(bitmap)
    }
}
