/*
 * Shows a palette of color swatches, with one of them highlighted. Background mode keeps a leading
 * transparent entry, which is drawn as a "no color" placeholder, and highlights index 0. Text mode
 * drops that entry and starts with nothing highlighted. A click reports the index and the Int
 * color to the listener but does not move the highlight. The caller moves it through
 * setItemSelect, which looks the color up in the palette.
 */
package com.branovex.backgrounderaser.adapter

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.branovex.backgrounderaser.R
import de.hdodenhof.circleimageview.CircleImageView

class ColorAdapter(private val listener: OnItemColorSelect, private val isTextColor: Boolean) : RecyclerView.Adapter<ColorAdapter.ViewHolder>() {
    /**
     * Stored as Long because literals such as 0xFFFFFFFF exceed the Int range. toInt() keeps the
     * low 32 bits, giving the signed ARGB Int that Android color APIs expect; for example,
     * 0xFFFFFFFF becomes -1.
     */
    val listColorTheme = arrayListOf<Long>(   //this is the array of color
        0x00000000, 0xFFFFFFFF, 0xFF9E9E9E, 0xFF424242, 0xFF000000,
        0xFFFFC9C9, 0xFFFF8A80, 0xFFFF5252, 0xFFFF1744, 0xFFD50000, 0xFFAA00FF, 0xFFD500F9, 0xFFE040FB,
        0xFFEA80FC, 0xFFE2ADFF, 0xFFB8BCFF, 0xFF8C9EFF, 0xFF536DFE, 0xFF304FFE, 0xFF0091EA, 0xFF00B0FF,
        0xFF40C4FF, 0xFF80D8FF, 0xFFADE2FF, 0xFFCCFFF3, 0xFFA7FFEB, 0xFF64FFDA, 0xFFC6FF00, 0xFFEEFF41,
        0xFFF4FF81, 0xFFF8FFA6, 0xFFFFE57F, 0xFFFFC400, 0xFFFFAB00, 0xFFDD2C00, 0xFFFF3D00, 0xFFFF6E40,
        0xFFFF9E80, 0xFFFFDCD1
    )
    /**
     * Index 0 is the transparent entry in background mode.
     */
    private var currentPosition = 0

    init {
        // With the transparent entry removed, white moves to index 0. -1 matches no position, so
        // no swatch is highlighted.
        if (isTextColor) {
            currentPosition = -1
            listColorTheme.removeAt(0)
        }
    }
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        Log.d("devtag", "binviewholder: ")
        // Only index 0 can be the placeholder, and only in background mode; every other index
        // shows a tinted swatch.
        if (position != 0) {
            with(holder) {
                civNoColor.visibility = View.GONE
                civColor.visibility = View.VISIBLE
                // The color filter tints the circle with the swatch's ARGB value.
                civColor.setColorFilter(listColorTheme[position].toInt())
            }
        } else {
            if (isTextColor) {
                with(holder) {
                    civNoColor.visibility = View.GONE
                    civColor.visibility = View.VISIBLE
                    civColor.setColorFilter(listColorTheme[position].toInt())
                }
            } else {
                with(holder) {
                    civNoColor.visibility = View.VISIBLE
                    civColor.visibility = View.GONE
                }
            }
        }
        // The click does not change currentPosition; the highlight moves only when the caller
        // calls setItemSelect or setCurrentPosition.
        holder.rlItemColor.setOnClickListener {
            listener.onItemColorSelected(position, listColorTheme[position].toInt())
        }

        if (currentPosition == position) {
            holder.backgroundSelect.visibility = View.VISIBLE
        } else {
            holder.backgroundSelect.visibility = View.GONE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_color, parent, false)
        return ViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return listColorTheme.size
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val civColor = view.findViewById<CircleImageView>(R.id.civColor)
        val civNoColor = view.findViewById<CircleImageView>(R.id.civNoColor)
        val backgroundSelect = view.findViewById<CircleImageView>(R.id.civBackgroundSelected)
        val rlItemColor = view.findViewById<RelativeLayout>(R.id.rlItemColor)
    }

    /**
     * Matching compares Int values. White (-1) therefore gives index 1 in background mode and 0 in
     * text mode, and passing 0 selects the transparent entry in background mode.
     */
    fun setItemSelect(color: Int) {
        // index of the first matching color, or the list size when none matches
        var index = 0
        for (i in listColorTheme) {
            if (color == i.toInt()) {
                break
            }
            index++
        }
        setCurrentPosition(index)
    }

    fun setCurrentPosition(position: Int) {
        // The old row is notified first and the new one after the update, so both redraw.
        notifyItemChanged(currentPosition)
        currentPosition = position
        notifyItemChanged(position)
    }
}
