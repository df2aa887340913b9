/*
 * Receives the tapped font row index; the adapter always passes 1 second.
 */
package com.branovex.backgrounderaser.adapter

interface OnItemFontSelect {
    fun onItemFontSelected(position: Int, color: Int)
}
