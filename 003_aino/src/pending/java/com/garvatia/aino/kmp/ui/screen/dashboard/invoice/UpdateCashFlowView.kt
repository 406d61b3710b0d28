package com.garvatia.aino.kmp.ui.screen.dashboard.invoice

import com.garvatia.aino.data.model.InvoiceDetailResponse
import com.garvatia.aino.kmp.ui.viewmodel.CashFlowViewModel

suspend fun updateCashFlowView(
    cashFlowViewModel: CashFlowViewModel,
    invoiceData: InvoiceDetailResponse?,
    invoiceId: Long
) {
    // A null invoiceData passes a null type; the two middle arguments are always null.
    cashFlowViewModel.setCashFlowViewData(
        invoiceTransactionDirection(invoiceData?.type),
        null,
        null,
        invoiceId
    )
}
