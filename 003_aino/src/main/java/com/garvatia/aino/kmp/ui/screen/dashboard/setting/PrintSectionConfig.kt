/*
 * Bundles the preference keys one print section uses, plus the text key for its tab title.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.setting

import com.garvatia.aino.data.model.PreferenceKey
import com.garvatia.aino.i18n.TextKey

/**
 * Nothing here requires the three key lists to share a length.
 */
data class PrintSectionConfig(
    val tabTitle: TextKey,
    val titleKey: PreferenceKey,
    val subtitleKey: PreferenceKey,
    val signatureToggleKey: PreferenceKey,
    val signatureKeys: List<PreferenceKey>,
    val signatureImageKeys: List<PreferenceKey>,
    val stampImageKeys: List<PreferenceKey>,
)
