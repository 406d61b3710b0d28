/*
 * Ties a preference key to its string value and pending image bytes and format, each held as
 * Compose state.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.setting

import androidx.compose.runtime.MutableState

import com.garvatia.aino.data.model.PreferenceKey

import io.github.vinceglb.filekit.ImageFormat

data class PreferenceImageState(
    val key: PreferenceKey,
    val value: MutableState<String>,
    val pendingBytes: MutableState<ByteArray?>,
    val pendingFormat: MutableState<ImageFormat?>,
)
