/*
 * Image preview source as raw bytes or remote URL, each nullable.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.setting

internal data class PreferenceImagePreview(
    val bytes: List<Byte>?,
    val remoteUrl: String?,
)
