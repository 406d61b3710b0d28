/*
 * Sets the combined operation state and the three states it spreads into to Loading together.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.State

internal fun InvoiceViewModel.setOperationDataLoading() {
    invoiceOperationData.value = State.Loading
    invoiceDetailData.value = State.Loading
    operationInvoiceProductListData.value = State.Loading
    productPriceListData.value = State.Loading
}
