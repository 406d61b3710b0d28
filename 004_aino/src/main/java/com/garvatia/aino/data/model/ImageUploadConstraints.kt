/*
 * Holds fixed image upload size limits per category; the product limit is five times the logo
 * limit.
 */
package com.garvatia.aino.data.model

object ImageUploadConstraints {
    const val BUSINESS_LOGO_MAX_BYTES = 300_000
    const val BUSINESS_IMAGE_MAX_BYTES = 300_000
    const val PRODUCT_IMAGE_MAX_BYTES = 1_500_000
    const val PREFERENCE_IMAGE_MAX_BYTES = 500_000
}
