/*
 * Groups fourteen error strings for balance entry fields: eleven are select prompts, such as bank,
 * cash, wallet or account, and three are enter prompts for amount, quantity and unit price.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.balance

internal data class BalanceFieldErrorTexts(
    val selectBank: String,
    val selectCash: String,
    val selectPettyCash: String,
    val selectPerson: String,
    val selectPayer: String,
    val selectProduct: String,
    val selectService: String,
    val selectWallet: String,
    val selectShareholder: String,
    val selectDetail: String,
    val selectAccount: String,
    val enterAmount: String,
    val enterQuantity: String,
    val enterUnitPrice: String,
)
