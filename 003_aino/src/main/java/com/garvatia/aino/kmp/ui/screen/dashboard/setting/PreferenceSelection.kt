/*
 * Pairs a preference key with observable state for a nullable selected id and its name.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.setting

import androidx.compose.runtime.MutableState

import com.garvatia.aino.data.model.PreferenceKey

internal data class PreferenceSelection(
    val key: PreferenceKey,
    val idState: MutableState<Long?>,
    val nameState: MutableState<String>,
)
