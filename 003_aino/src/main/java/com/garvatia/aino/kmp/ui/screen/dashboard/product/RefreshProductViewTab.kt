/*
 * Forwards the detail loader, four paged lists and tab index to refreshTab.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.product

import androidx.paging.compose.LazyPagingItems
import com.garvatia.aino.data.model.ProductCustomerVendorItemResponse
import com.garvatia.aino.data.model.ProductDraftItemResponse
import com.garvatia.aino.data.model.ProductOtherItemResponse
import com.garvatia.aino.data.model.ProductTransactionItemResponse

/**
 * Passes every argument unchanged and in the same order, and returns whatever refreshTab returns.
 */
private fun refreshProductViewTab(
    loadProductDetail: () -> Unit,
    productTransactionList: LazyPagingItems<ProductTransactionItemResponse>,
    productCustomerVendorList: LazyPagingItems<ProductCustomerVendorItemResponse>,
    productDraftList: LazyPagingItems<ProductDraftItemResponse>,
    productOtherList: LazyPagingItems<ProductOtherItemResponse>,
    selectedTab: Int,
) = refreshTab(
    loadProductDetail,
    productTransactionList,
    productCustomerVendorList,
    productDraftList,
    productOtherList,
    selectedTab,
)
