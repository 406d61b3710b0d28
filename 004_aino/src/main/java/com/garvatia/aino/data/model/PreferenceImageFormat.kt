/*
 * Offers two image format choices, JPEG and PNG.
 */
package com.garvatia.aino.data.model

enum class PreferenceImageFormat {
    JPEG,

    PNG,
}
