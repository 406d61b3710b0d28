/*
 * Immutable record for one row of a transaction listing, holding links to its document, invoice,
 * cash flow and transfer, plus amounts and a balance.
 */
package com.garvatia.aino.kmp.ui.model

import com.garvatia.aino.data.model.CashFlowDirection
import com.garvatia.aino.data.model.CashFlowType
import com.garvatia.aino.data.model.DocumentType
import io.github.kormium.decimal.Decimal
import kotlinx.datetime.LocalDate

/**
 * The linked ids, the types, the date and the debtor and creditor amounts may be null, while
 * balance, documentNumber and reference must always be given.
 */
data class SourceTransactionRow(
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
