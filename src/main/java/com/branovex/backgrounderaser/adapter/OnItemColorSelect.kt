/*
 * Receives the tapped palette index and its ARGB color as Int.
 */
package com.branovex.backgrounderaser.adapter

interface OnItemColorSelect {
    fun onItemColorSelected(position: Int, color: Int)
}
