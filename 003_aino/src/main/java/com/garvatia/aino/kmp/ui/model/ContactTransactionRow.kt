/*
 * Carries one transaction line with the same fields as ContactTransactionDetailsRow except
 * invoiceItems, as an immutable data class.
 */
package com.garvatia.aino.kmp.ui.model

import com.garvatia.aino.data.model.CashFlowDirection
import com.garvatia.aino.data.model.CashFlowType
import com.garvatia.aino.data.model.DocumentType
import io.github.kormium.decimal.Decimal
import kotlinx.datetime.LocalDate

/**
 * Field order sets the constructor and componentN order, so invoiceId is the third component here
 * but not in ContactTransactionDetailsRow; use named arguments when moving values between the two.
 */
data class ContactTransactionRow(
    val id: Long,
    val documentId: Long?,
    val invoiceId: Long?,
    val cashFlowId: Long?,
    val cashFlowDirection: CashFlowDirection?,
    val cashFlowType: CashFlowType?,
    val transferId: Long?,
    val documentType: DocumentType?,
    val isOpeningBalance: Boolean,
    val date: LocalDate?,
    val documentNumber: Long,
    val description: String,
    val debtor: Decimal?,
    val creditor: Decimal?,
    val balance: Decimal,
    val diagnosis: String,
    val reference: Long,
)
