/*
 * Sets productPriceListData to Loading and leaves contactDetailData untouched.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.State

private suspend fun ContactViewModel.showProductPriceListLoading() {
    productPriceListData.value = State.Loading
}
