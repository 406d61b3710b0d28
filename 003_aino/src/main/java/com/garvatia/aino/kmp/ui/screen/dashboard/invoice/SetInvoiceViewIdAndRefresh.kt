/*
 * Points the invoice view at another invoice, then reloads the visible tab.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.invoice

import com.garvatia.aino.kmp.ui.viewmodel.InvoiceViewModel

suspend fun setInvoiceViewIdAndRefresh(
    viewModel: InvoiceViewModel,
    invoiceId: Long,
    refreshCurrentTab: () -> Unit
) {
    viewModel.setInvoiceViewInvoiceId(invoiceId)
    // Runs after the id is set, so the reload sees the new invoice.
    refreshCurrentTab()
}
