/*
 * Integer request codes for camera, recording and image-pick results, distinct so result handlers
 * can tell them apart.
 */
package com.branovex.backgrounderaser

interface AppConstants {
    interface RequestImage {
        companion object {
            const val REQUEST_CAMERA_BLEN = 1001
            const val REQUEST_CAMERA = 1102
            const val REQUEST_CAMERA_RECORD = 3102
            const val PICK_IMAGE = 2203
        }
    }
}
