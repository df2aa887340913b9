// Stand-in for the segmentation service's automatic cut (g3.module.libhuaweipeople, not served).
// It does a plain colour-key cut instead: pixels connected to the image border whose colour is
// close to the border's average colour become transparent. The result goes to the callback on the
// main thread; a photo with nothing left comes back fully transparent.
package g3.module.libhuaweipeople.huawei

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import kotlin.math.abs

class CutBackground(private val context: Context, private val callback: (Bitmap) -> Unit) {
    private val tolerance = 40

    fun createBackground(bitmap: Bitmap) {
        val source = bitmap.copy(Bitmap.Config.ARGB_8888, true)
        Thread {
            val result = cut(source)
            Handler(Looper.getMainLooper()).post { callback(result) }
        }.start()
    }

    private fun cut(bitmap: Bitmap): Bitmap {
        val w = bitmap.width
        val h = bitmap.height
        val pixels = IntArray(w * h)
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h)
        val border = (0 until w).flatMap { listOf(it, (h - 1) * w + it) } +
                (0 until h).flatMap { listOf(it * w, it * w + w - 1) }
        val red = border.map { Color.red(pixels[it]) }.average().toInt()
        val green = border.map { Color.green(pixels[it]) }.average().toInt()
        val blue = border.map { Color.blue(pixels[it]) }.average().toInt()
        fun isBackground(color: Int) = abs(Color.red(color) - red) <= tolerance &&
                abs(Color.green(color) - green) <= tolerance && abs(Color.blue(color) - blue) <= tolerance
        val visited = BooleanArray(w * h)
        val stack = ArrayDeque<Int>()
        for (i in border) {
            if (!visited[i] && isBackground(pixels[i])) {
                visited[i] = true
                stack.addLast(i)
            }
        }
        while (stack.isNotEmpty()) {
            val i = stack.removeLast()
            pixels[i] = Color.TRANSPARENT
            val x = i % w
            val y = i / w
            for (n in intArrayOf(if (x > 0) i - 1 else -1, if (x < w - 1) i + 1 else -1,
                    if (y > 0) i - w else -1, if (y < h - 1) i + w else -1)) {
                if (n >= 0 && !visited[n] && isBackground(pixels[n])) {
                    visited[n] = true
                    stack.addLast(n)
                }
            }
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h)
        return bitmap
    }
}
