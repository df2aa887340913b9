/*
 * Shows sticker images from a resource array and reports the index of each tapped sticker to the
 * listener. It keeps no selection state, so binding only sets the image and the click handler. The
 * array is loaded once in init and indexed directly by position.
 */
package com.branovex.backgrounderaser.adapter

import android.content.Context
import android.content.res.TypedArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.branovex.backgrounderaser.R

class StickerAdatper(private val listener: OnItemStickerClick, private val context: Context) : RecyclerView.Adapter<StickerAdatper.ViewHolder>() {
    /**
     * Set in init, which getItemCount's non-null assertion depends on.
     */
    private var listSticker: TypedArray? = null
    init {
        listSticker = context.resources.obtainTypedArray(R.array.sticker)
    }
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        listSticker?.apply {
            // A missing resource falls back to id 0, which leaves the sticker without a background
            // image.
            holder.ivSticker.setBackgroundResource(listSticker!!.getResourceId(position, 0))
        }
        holder.ivSticker.setOnClickListener {
            listener.onStickerSelect(position)
        }
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Inflates with the adapter's context rather than the parent's context.
        val itemView = LayoutInflater.from(context).inflate(R.layout.item_sticker, parent, false)
        return ViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return listSticker!!.length()
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val ivSticker = view.findViewById<ImageView>(R.id.ivSticker)
    }
}
