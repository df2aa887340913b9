/*
 * Shows a row of texture background thumbnails from a resource array, with one of them marked by a
 * card overlay. It reuses the nature item layout and its view ids. Each bind sets the image and a
 * click handler that reports the index to the listener and then moves the highlight. Selection
 * starts at 0 and changes only through setCurrentPosition, which redraws the previous and the new
 * row.
 */
package com.branovex.backgrounderaser.adapter

import android.content.Context
import android.content.res.TypedArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.branovex.backgrounderaser.R

class BackgroundTextureAdapter(private val listener: OnItemBackgroundTextureSelect, private val context: Context) : RecyclerView.Adapter<BackgroundTextureAdapter.ViewHolder>()  {
    /**
     * Filled in init and never cleared, so getItemCount can assert non-null.
     */
    private var listBackgroundTexture: TypedArray? = null
    /**
     * 0 means the first texture is highlighted before any choice is made.
     */
    private var currentPosition: Int = 0
    init {
        listBackgroundTexture = context.resources.obtainTypedArray(R.array.background_texture_thumb)
    }
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        listBackgroundTexture?.apply {
            // A missing resource id falls back to 0, which clears the image background.
            holder.ivBackground.setBackgroundResource(listBackgroundTexture!!.getResourceId(position, 0))
        }
        holder.ivBackground.setOnClickListener {
            listener.onBackgroundTextureSelect(position)
            // The listener is called first, then the highlight follows the tap.
            setCurrentPosition(position)
        }
        // Both branches set visibility, so recycled holders never keep a stale overlay.
        if (currentPosition == position) {
            holder.cvItemSelected.visibility = View.VISIBLE
        } else {
            holder.cvItemSelected.visibility = View.GONE
        }
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_background_nature, parent, false)
        return ViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return listBackgroundTexture!!.length()
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val ivBackground = view.findViewById<ImageView>(R.id.ivBackgroundNature)
        val cvItemSelected = view.findViewById<CardView>(R.id.cvItemSelected)
    }

    fun setItemSelect(position: Int) {
        setCurrentPosition(position)
    }

    fun setCurrentPosition(position: Int) {
        // Notifying before and after the assignment redraws both rows; selecting the current row
        // again just redraws it twice.
        notifyItemChanged(currentPosition)
        currentPosition = position
        notifyItemChanged(position)
    }
}
