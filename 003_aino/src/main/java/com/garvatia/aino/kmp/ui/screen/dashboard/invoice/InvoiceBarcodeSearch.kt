/*
 * Exposes the view model's barcode product lookup as a bound function reference.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.invoice

import com.garvatia.aino.kmp.ui.viewmodel.InvoiceViewModel

internal fun invoiceBarcodeSearch(viewModel: InvoiceViewModel) = viewModel::findProductByBarcode
