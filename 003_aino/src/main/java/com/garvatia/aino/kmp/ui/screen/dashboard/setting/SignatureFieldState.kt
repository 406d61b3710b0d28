/*
 * Bundles one signature entry's state: a label, a text field tied to a preference key, and
 * separate signature and stamp image states.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.setting

import com.garvatia.aino.data.model.PreferenceKey
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.FieldStates

data class SignatureFieldState(
    val labelRes: TextKey,
    val textKey: PreferenceKey,
    val textField: FieldStates,
    val signatureImage: PreferenceImageState,
    val stampImage: PreferenceImageState,
)
