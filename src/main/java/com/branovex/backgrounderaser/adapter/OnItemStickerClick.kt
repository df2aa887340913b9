/*
 * Receives the index of the sticker the user tapped.
 */
package com.branovex.backgrounderaser.adapter

interface OnItemStickerClick {
    fun onStickerSelect(position: Int)
}
