/*
 * Defines a file-private product image record that kotlinx.serialization can encode, with a
 * required key and several nullable fields.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.product

import kotlinx.serialization.Serializable

@Serializable
private data class SavedProductImage(
    val key: String,
    val id: Long?,
    val name: Long?,
    val token: String?,
    val remoteUrl: String?,
    val bytesBase64: String?,
    val isMain: Boolean,
    val lastSelectedAt: Long,
)
