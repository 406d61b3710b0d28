package com.garvatia.aino.kmp.ui.screen.dashboard.content

import com.garvatia.aino.kmp.ui.component.FieldStates

/**
 * Only id lacks a default, so every form must supply one.
 */
internal data class BankAccountFormState(
    val id: Long,
    val bankField: FieldStates = newFieldStates(),
    val accountNumberField: FieldStates = newFieldStates(),
    val cardNumberField: FieldStates = newFieldStates(),
    val shebaField: FieldStates = newFieldStates(),
)
