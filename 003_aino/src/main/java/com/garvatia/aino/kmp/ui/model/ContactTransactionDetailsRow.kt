/*
 * Carries one transaction line and its invoice item rows as an immutable data class, whose
 * generated equals, hashCode and copy cover every field.
 */
package com.garvatia.aino.kmp.ui.model

import com.garvatia.aino.data.model.CashFlowDirection
import com.garvatia.aino.data.model.CashFlowType
import com.garvatia.aino.data.model.DocumentType
import io.github.kormium.decimal.Decimal
import kotlinx.datetime.LocalDate

/**
 * Only balance among the amounts is non-null; debtor, creditor and date may be null, and
 * invoiceItems may be empty.
 */
data class ContactTransactionDetailsRow(
    val id: Long,
    val documentId: Long?,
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
    val invoiceId: Long?,
    val invoiceItems: List<ContactTransactionDetailsInvoiceItemRow>,
)
