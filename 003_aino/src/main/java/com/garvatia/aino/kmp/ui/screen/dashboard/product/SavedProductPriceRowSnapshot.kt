package com.garvatia.aino.kmp.ui.screen.dashboard.product

import kotlinx.serialization.Serializable

/** Snapshot ذخیره‌شده از یک سطر قیمت. */
@Serializable
internal data class SavedProductPriceRowSnapshot(
    val id: Long? = null,
    val parentId: Long? = null,
    val title: String = "",
    val priceText: String = "0",
)
