/*
 * Receives the index of the tapped texture background thumbnail.
 */
package com.branovex.backgrounderaser.adapter

interface OnItemBackgroundTextureSelect {
    fun onBackgroundTextureSelect(position: Int)
}
