package com.garvatia.aino.kmp.ui.screen.dashboard.cashflow

import kotlinx.serialization.Serializable

/**
 * Only id and type must be present when decoding; any other missing property takes its default, so
 * amount and wagePrice come back as "0". Renaming a property changes its serialized key.
 */
@Serializable
internal data class CashFlowTransactionRowSnapshot(
    val id: Long,
    val type: String,
    val persistedId: Long? = null,
    val sourceId: Long? = null,
    val sourceName: String = "",
    val sourceError: String = "",
    val contactId: Long? = null,
    val contactName: String = "",
    val contactError: String = "",
    val accountId: Long? = null,
    val accountName: String = "",
    val accountDetailType: String? = null,
    val accountError: String = "",
    val productId: Long? = null,
    val productName: String = "",
    val detailError: String = "",
    val amount: CashFlowFieldSnapshot = CashFlowFieldSnapshot("0"),
    val reference: CashFlowFieldSnapshot = CashFlowFieldSnapshot(),
    val description: CashFlowFieldSnapshot = CashFlowFieldSnapshot(),
    val wagePrice: CashFlowFieldSnapshot = CashFlowFieldSnapshot("0"),
    val chequeNo: CashFlowFieldSnapshot = CashFlowFieldSnapshot(),
    val chequeSayyadNumber: CashFlowFieldSnapshot = CashFlowFieldSnapshot(),
    val chequeContactId: Long? = null,
    val chequeContactName: String = "",
    val chequeContactError: String = "",
    val chequeBankId: Long? = null,
    val chequeBankName: String = "",
    val chequeBankImage: String? = null,
    val chequeBankBranch: CashFlowFieldSnapshot = CashFlowFieldSnapshot(),
    val chequeBankError: String = "",
    val chequeDate: CashFlowFieldSnapshot = CashFlowFieldSnapshot(),
    val spendChequeId: Long? = null,
    val spendChequeError: String = ""
)
