package com.garvatia.aino.platform

/**
 * Longest decoded edge allowed by the crop editor. Adaptive downsampling is limited to powers of
 * two, so bounded images may be somewhat smaller than this value.
 */
const val CROP_IMAGE_MAX_DIMENSION = 2048

/**
 * Returns the smallest power-of-two decoder sample size that keeps [width] x [height] no larger than
 * [CROP_IMAGE_MAX_DIMENSION] on its longest edge.
 */
fun cropImageSampleSize(
    width: Int,
    height: Int,
): Int {
    require(width > 0 && height > 0) {
        "Invalid image dimensions: ${width}x$height"
    }

    // Long keeps longestEdge + sampleSize - 1 from overflowing near Int.MAX_VALUE.
    val longestEdge = maxOf(width, height).toLong()
    var sampleSize = 1
    // Ceiling division: a 5000 px edge gives 5000, then 2500, then 1250 ≤ 2048, so 4.
    while ((longestEdge + sampleSize - 1L) / sampleSize > CROP_IMAGE_MAX_DIMENSION) {
        sampleSize *= 2
    }
    return sampleSize
}
