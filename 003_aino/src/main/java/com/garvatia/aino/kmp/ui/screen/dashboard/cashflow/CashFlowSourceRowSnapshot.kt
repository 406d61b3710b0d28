/*
 * Holds one cash flow source row as a serializable value: an account and a contact, each with a
 * name and error text, plus amount and description field snapshots.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.cashflow

import kotlinx.serialization.Serializable

/**
 * Only id is required; input missing other properties gets null ids, empty names and errors, and
 * an amount built from "0".
 */
@Serializable
internal data class CashFlowSourceRowSnapshot(
    val id: Long,
    val persistedId: Long? = null,
    val accountId: Long? = null,
    val accountName: String = "",
    val accountDetailType: String? = null,
    val accountError: String = "",
    val contactId: Long? = null,
    val contactName: String = "",
    val contactError: String = "",
    val amount: CashFlowFieldSnapshot = CashFlowFieldSnapshot("0"),
    val description: CashFlowFieldSnapshot = CashFlowFieldSnapshot(),
)
