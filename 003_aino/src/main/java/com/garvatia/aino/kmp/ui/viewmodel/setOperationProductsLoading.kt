/*
 * Sets only the product list state to Loading and leaves the combined state unchanged.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.State

internal fun InvoiceViewModel.setOperationProductsLoading() {
    operationInvoiceProductListData.value = State.Loading
}
