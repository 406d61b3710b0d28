/*
 * Groups fifteen display strings, one per balance field, so callers pass one immutable value
 * instead of many separate label parameters.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.balance

internal data class BalanceFieldLabels(
    val bank: String,
    val cash: String,
    val pettyCash: String,
    val person: String,
    val product: String,
    val service: String,
    val wallet: String,
    val shareholder: String,
    val amount: String,
    val quantity: String,
    val unitPrice: String,
    val account: String,
    val detail: String,
    val debtor: String,
    val creditor: String
)
