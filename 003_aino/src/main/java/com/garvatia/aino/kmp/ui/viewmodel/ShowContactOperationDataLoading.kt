/*
 * Sets both contactDetailData and productPriceListData to Loading, the two states that
 * ContactOperationDataCollector fills.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.State

internal suspend fun ContactViewModel.showContactOperationDataLoading() {
    contactDetailData.value = State.Loading
    productPriceListData.value = State.Loading
}
