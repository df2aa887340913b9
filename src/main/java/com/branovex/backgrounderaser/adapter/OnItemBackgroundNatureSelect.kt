/*
 * Receives the index of the tapped nature background thumbnail.
 */
package com.branovex.backgrounderaser.adapter

interface OnItemBackgroundNatureSelect {
    fun onBackgroundNatureSelect(position: Int)
}
