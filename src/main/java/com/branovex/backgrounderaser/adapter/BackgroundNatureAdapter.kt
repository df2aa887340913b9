/*
 * Shows a row of nature background thumbnails read from a resource array and marks one of them
 * with a card overlay. The TypedArray is loaded once at construction. Each bind sets the thumbnail
 * and a click handler that reports the position to the listener and then moves the highlight.
 * Clicks and setItemSelect both go through setCurrentPosition, which redraws the old and the new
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

class BackgroundNatureAdapter(private val listener: OnItemBackgroundNatureSelect, private val context: Context) : RecyclerView.Adapter<BackgroundNatureAdapter.ViewHolder>()  {
    /**
     * Assigned in init, so it is set for the adapter's lifetime, which the non-null assertion in
     * getItemCount relies on.
     */
    private var listBackgroundNature: TypedArray? = null
    /**
     * Starts at 0, so the first thumbnail shows as selected until another is chosen.
     */
    private var currentPosition: Int = 0
    init {
        listBackgroundNature = context.resources.obtainTypedArray(R.array.thumnail_background_nature)
    }
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        listBackgroundNature?.apply {
            // The fallback id 0 makes setBackgroundResource clear the background when the array
            // entry is not a resource.
            holder.ivBackground.setBackgroundResource(listBackgroundNature!!.getResourceId(position, 0))
        }
        holder.ivBackground.setOnClickListener {
            listener.onBackgroundNatureSelect(position)
            // The listener hears of the click before the highlight moves.
            setCurrentPosition(position)
        }
        // Visibility is set on every bind because a recycled holder may still show the previous
        // row's overlay.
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
        return listBackgroundNature!!.length()
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val ivBackground = view.findViewById<ImageView>(R.id.ivBackgroundNature)
        val cvItemSelected = view.findViewById<CardView>(R.id.cvItemSelected)
    }

    fun setItemSelect(position: Int) {
        setCurrentPosition(position)
    }

    fun setCurrentPosition(position: Int) {
        // The old row is notified before the field changes so that both rows rebind; for example,
        // going from 2 to 5 redraws rows 2 and 5.
        notifyItemChanged(currentPosition)
        currentPosition = position
        notifyItemChanged(position)
    }
}
