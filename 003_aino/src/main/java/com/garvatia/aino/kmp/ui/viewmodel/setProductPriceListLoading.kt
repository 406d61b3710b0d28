/*
 * Sets only the product price list state to Loading.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.State

internal fun InvoiceViewModel.setProductPriceListLoading() {
    productPriceListData.value = State.Loading
}
