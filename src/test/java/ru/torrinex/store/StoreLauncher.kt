package ru.torrinex.store

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import ru.torrinex.store.databinding.ItemAppBinding

/**
 * Starts the store app as its host would: MainActivity under Robolectric, the main looper run until
 * the catalog has loaded, then prints what the screen shows and saves target/store-launcher.png.
 * Run: mvn -q test -Dtest=StoreLauncher -Dtorrinex.apiUrl=http://127.0.0.1:8080/api
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h760dp")
class StoreLauncher {
    @Test
    fun launch() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val status = activity.findViewById<android.widget.TextView>(R.id.status)!!
        val deadline = System.currentTimeMillis() + 20_000
        // Runs until the catalog has answered, then a moment longer for the icons.
        var settle = 40
        while (System.currentTimeMillis() < deadline && (status.text == "Загрузка…" || settle-- > 0)) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(25)
        }
        println(activity.findViewById<android.widget.TextView>(R.id.brand)!!.text)
        println(activity.findViewById<android.widget.TextView>(R.id.subtitle)!!.text)
        println(status.text)
        val recycler = activity.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recycler)!!
        for (i in 0 until recycler.childCount) {
            val item = ItemAppBinding.bind(recycler.getChildAt(i))
            println("- ${item.name.text} | ${item.description.text} | ${item.meta.text}")
        }
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val png = File("target/store-launcher.png")
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen saved to ${png.path}")
    }
}
