/*
 * Holds one row of values pairing debtor and creditor amounts and a balance with optional links to
 * a document, invoice, cash flow or transfer.
 */
package com.garvatia.aino.kmp.ui.model

import com.garvatia.aino.data.model.CashFlowDirection
import com.garvatia.aino.data.model.CashFlowType
import com.garvatia.aino.data.model.InvoiceType
import io.github.kormium.decimal.Decimal
import kotlinx.datetime.LocalDate

/**
 * Every link and both debtor and creditor may be null, but balance, description and diagnosis are
 * always present.
 */
data class ContactOtherRow(
    val id: Long,
    val documentId: Long?,
    val invoiceId: Long?,
    val cashFlowId: Long?,
    val cashFlowDirection: CashFlowDirection?,
    val cashFlowType: CashFlowType?,
    val transferId: Long?,
    val type: InvoiceType?,
    val date: LocalDate?,
    val description: String,
    val debtor: Decimal?,
    val creditor: Decimal?,
    val balance: Decimal,
    val diagnosis: String
)
