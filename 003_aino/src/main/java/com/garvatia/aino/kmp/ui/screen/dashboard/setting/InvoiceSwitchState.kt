/*
 * Groups one invoice setting switch: its preference key, mutable on/off state, label text key and
 * icon.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.setting

import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.vector.ImageVector
import com.garvatia.aino.data.model.PreferenceKey
import com.garvatia.aino.i18n.TextKey

internal data class InvoiceSwitchState(
    val key: PreferenceKey,
    val state: MutableState<Boolean>,
    val labelRes: TextKey,
    val icon: ImageVector,
)
