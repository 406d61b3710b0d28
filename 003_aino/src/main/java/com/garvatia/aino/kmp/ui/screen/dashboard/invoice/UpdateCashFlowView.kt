/*
 * Gives the cash flow view model the direction implied by an invoice's type, together with the
 * invoice id. The two middle arguments are always null.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.invoice

import com.garvatia.aino.data.model.CashFlowDirection
import com.garvatia.aino.data.model.InvoiceDetailResponse
import com.garvatia.aino.data.model.InvoiceType
import com.garvatia.aino.kmp.ui.viewmodel.CashFlowViewModel

suspend fun updateCashFlowView(
    cashFlowViewModel: CashFlowViewModel,
    invoiceData: InvoiceDetailResponse?,
    invoiceId: Long
) {
    cashFlowViewModel.setCashFlowViewData(
        invoiceTransactionDirection(invoiceData?.type),
        null,
        null,
        invoiceId
    )
}

/** Sales and purchase returns bring money in; purchases and sales returns pay it out. */
internal fun invoiceTransactionDirection(type: InvoiceType?): CashFlowDirection = when (type) {
    // A null invoice or type, and any other type, maps to RECEIVE.
    InvoiceType.PURCHASE, InvoiceType.RETURN_FROM_SALE -> CashFlowDirection.PAYMENT
    else -> CashFlowDirection.RECEIVE
}
