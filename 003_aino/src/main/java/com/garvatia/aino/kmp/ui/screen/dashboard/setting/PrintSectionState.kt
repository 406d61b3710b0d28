/*
 * Pairs a print section's keys with its title, subtitle and signature UI state.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.setting

import androidx.compose.runtime.MutableState
import com.garvatia.aino.kmp.ui.component.FieldStates

/**
 * showSignature is Compose MutableState, so changing it recomposes whatever reads it.
 */
data class PrintSectionState(
    val config: PrintSectionConfig,
    val titleField: FieldStates,
    val subtitleField: FieldStates,
    val showSignature: MutableState<Boolean>,
    val signatureFields: List<SignatureFieldState>,
)
