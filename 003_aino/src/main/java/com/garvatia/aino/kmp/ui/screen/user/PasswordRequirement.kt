/*
 * Pairs a requirement's text with whether it is satisfied, and instances compare by value.
 */
package com.garvatia.aino.kmp.ui.screen.user

internal data class PasswordRequirement(
    val text: String,
    val satisfied: Boolean
)
