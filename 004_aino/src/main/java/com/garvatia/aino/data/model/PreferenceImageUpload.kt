/*
 * Holds image bytes with their format; extension() maps each format to a dotless file extension.
 */
package com.garvatia.aino.data.model

data class PreferenceImageUpload(
    val bytes: ByteArray,
    val format: PreferenceImageFormat,
)

fun PreferenceImageFormat.extension(): String =
    when (this) {
        PreferenceImageFormat.JPEG -> "jpg"
        PreferenceImageFormat.PNG -> "png"
    }
