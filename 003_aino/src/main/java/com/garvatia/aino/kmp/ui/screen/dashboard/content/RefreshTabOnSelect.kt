/*
 * Refreshes the contact screen's data for the newly selected tab by handing the detail loader and
 * all seven paging lists to refreshTab.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.content

import androidx.paging.compose.LazyPagingItems

import com.garvatia.aino.data.model.ChequeItemResponse
import com.garvatia.aino.data.model.ContactDraftItemResponse
import com.garvatia.aino.data.model.ContactOtherItemResponse
import com.garvatia.aino.data.model.ContactProductTradeItemResponse
import com.garvatia.aino.data.model.ContactTransactionDetailsItemResponse
import com.garvatia.aino.data.model.ContactTransactionItemResponse

suspend fun refreshTabOnSelect(
    selectedTab: Int,
    loadContactDetail: () -> Unit,
    contactTransactionList: LazyPagingItems<ContactTransactionItemResponse>,
    contactTransactionDetailsList: LazyPagingItems<ContactTransactionDetailsItemResponse>,
    contactProductTradeList: LazyPagingItems<ContactProductTradeItemResponse>,
    contactDraftList: LazyPagingItems<ContactDraftItemResponse>,
    contactOtherList: LazyPagingItems<ContactOtherItemResponse>,
    contactReceivedChequeList: LazyPagingItems<ChequeItemResponse>,
    contactPaidChequeList: LazyPagingItems<ChequeItemResponse>
) {
    // refreshTab takes selectedTab as its last argument rather than its first, so the order
    // changes here, and every list is passed whatever the tab.
    refreshTab(
        loadContactDetail,
        contactTransactionList,
        contactTransactionDetailsList,
        contactProductTradeList,
        contactDraftList,
        contactOtherList,
        contactReceivedChequeList,
        contactPaidChequeList,
        selectedTab
    )
}
