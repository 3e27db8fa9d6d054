/*
 * Downloads an image from a URL on one background daemon thread, decodes it and hands the bitmap
 * to the ImageView on the main thread, where views may be touched.
 */
package com.talsano.surveys.infrastructure.image

import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.ImageView
import androidx.core.view.isVisible
import java.io.IOException
import java.net.URL
import java.util.concurrent.Executors

/**
 * Loads images (the survey logo) off the main thread. A view without an image stays hidden.
 */
class ImageLoader {
    private val executor = Executors.newSingleThreadExecutor { Thread(it, TAG).apply { isDaemon = true } }

    fun load(url: String?, imageView: ImageView) {
        // The view is hidden first, so it shows nothing until a new bitmap arrives, and stays
        // hidden when the url is null.
        imageView.isVisible = false
        if (url == null) return
        executor.execute {
            val bitmap = try {
                // decodeStream returns null for data it cannot decode, which hides the view just
                // as a failed download does.
                URL(url).openStream().use { BitmapFactory.decodeStream(it) }
            } catch (e: IOException) {
                Log.w(TAG, "Could not load $url", e)
                null
            }
            Handler(Looper.getMainLooper()).post {
                imageView.setImageBitmap(bitmap)
                imageView.isVisible = bitmap != null
            }
        }
    }

    private companion object {
        const val TAG = "TalsanoImageLoader"
    }
}
