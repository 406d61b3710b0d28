/*
 * Plain serializable copy of one bank account's four text values, holding no Compose state.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.content

import kotlinx.serialization.Serializable

@Serializable
internal data class BankAccountSnapshot(
    val bankName: String,
    val accountNumber: String,
    val cardNumber: String,
    val sheba: String,
)
