/*
 * Lists 17 font names, and each row is drawn in its own typeface. The typeface comes from a
 * Utility factory chosen by position. A tap reports the position to the listener but does not move
 * the highlight. The caller moves it through setItemSelect, which accepts only indices inside the
 * list. Selection starts at -1, so no row is marked at first. The if chain in onBindViewHolder
 * must stay in the same order as listFont, or rows show the wrong typeface for their label.
 */
package com.branovex.backgrounderaser.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.branovex.backgrounderaser.R
import com.branovex.backgrounderaser.utils.Utility

class FontAdapter(private val listener: OnItemFontSelect, private val context: Context) : RecyclerView.Adapter<FontAdapter.ViewHolder>() {
    /**
     * The position of each name must match its typeface branch in onBindViewHolder; a new font
     * needs both an entry here and a matching branch.
     */
    val listFont = arrayOf("Aguafina","Amatic","Caveat","Elsie","Flamenco","Indie Flower","Josefin Slab","Kreon","La Belle Aurore","Loved by the King","Modern Antiqua","Niconne","Pattaya","Poor Story","Rochester","Romanesco","UnicaOne")
    /**
     * -1 equals no position, so every row starts unmarked.
     */
    private var currentPosition = -1

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.tvFont.text = listFont[position]
        holder.tvFont.setOnClickListener {
                // This adapter always passes the constant 1 as the second argument.
                listener.onItemFontSelected(position, 1)
        }

        // All 17 positions have a branch, so every bind resets the typeface a recycled TextView
        // may still carry from another row.
        if (position == 0) {
            holder.tvFont.typeface = Utility.Aguafina(context)
        }
        if (position == 1) {
            holder.tvFont.typeface = Utility.Amatic(context)
        }
        if (position == 2) {
            holder.tvFont.typeface = Utility.Caveat(context)
        }
        if (position == 3) {
            holder.tvFont.typeface = Utility.Elsie(context)
        }
        if (position == 4) {
            holder.tvFont.typeface = Utility.Flamenco(context)
        }
        if (position == 5) {
            holder.tvFont.typeface = Utility.IndieFlower(context)
        }
        if (position == 6) {
            holder.tvFont.typeface = Utility.JosefinSlab(context)
        }
        if (position == 7) {
            holder.tvFont.typeface = Utility.Kreon(context)
        }
        if (position == 8) {
            holder.tvFont.typeface = Utility.LaBelleAurore(context)
        }
        if (position == 9) {
            holder.tvFont.typeface = Utility.LovedbytheKing(context)
        }
        if (position == 10) {
            holder.tvFont.typeface = Utility.ModernAntiqua(context)
        }
        if (position == 11) {
            holder.tvFont.typeface = Utility.Niconne(context)
        }
        if (position == 12) {
            holder.tvFont.typeface = Utility.Pattaya(context)
        }
        if (position == 13) {
            holder.tvFont.typeface = Utility.PoorStory(context)
        }
        if (position == 14) {
            holder.tvFont.typeface = Utility.Rochester(context)
        }
        if (position == 15) {
            holder.tvFont.typeface = Utility.Romanesco(context)
        }
        if (position == 16) {
            holder.tvFont.typeface = Utility.UnicaOne(context)
        }

        if (currentPosition == position) {
            holder.backgroundSelect.visibility = View.VISIBLE
        } else {
            // INVISIBLE keeps the marker's layout space, so rows do not shift when the selection
            // changes.
            holder.backgroundSelect.visibility = View.INVISIBLE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_font, parent, false)
        return ViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return listFont.size
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvFont = view.findViewById<TextView>(R.id.tvFont)
        val backgroundSelect = view.findViewById<View>(R.id.viewSelected)
    }

    /**
     * Calls setCurrentPosition only when position is a valid index, 0 to 16; any other value
     * leaves the selection unchanged.
     */
    fun setItemSelect(position: Int) {
        listFont.forEachIndexed { index, _ ->
            if (position == index) {
                setCurrentPosition(index)
                // This label ends only the current lambda call, so the loop goes on, but no later
                // index can match.
                return@forEachIndexed
            }
        }
    }

    fun setCurrentPosition(position: Int) {
        // Rebinds the previously marked row and the new one; with the start value of -1, the first
        // call notifies -1.
        notifyItemChanged(currentPosition)
        currentPosition = position
        notifyItemChanged(position)
    }
}
