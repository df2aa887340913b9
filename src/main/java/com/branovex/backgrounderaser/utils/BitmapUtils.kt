package com.branovex.backgrounderaser.utils

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import java.io.FileOutputStream

object BitmapUtils {
    interface IBitmapTransparent {
        fun onBitmapTransparent(bitmap: Bitmap, isNotTransparent: Boolean)
    }

    /**
     * The file path behind a file: Uri, or the _data column of a content: Uri.
     */
    fun getPath(context: Context, uri: Uri): String? {
        if (uri.scheme == "file") {
            return uri.path
        }
        context.contentResolver.query(uri, arrayOf(MediaStore.Images.Media.DATA), null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA))
            }
        }
        return null
    }

    fun saveBitMap(bitmap: Bitmap, path: String) {
        FileOutputStream(path).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }
    }

    /**
     * Reports whether some pixel of the bitmap has an alpha above zero.
     */
    fun checkBitmap(bitmap: Bitmap, listener: IBitmapTransparent) {
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        listener.onBitmapTransparent(bitmap, pixels.any { it ushr 24 != 0 })
    }
}
