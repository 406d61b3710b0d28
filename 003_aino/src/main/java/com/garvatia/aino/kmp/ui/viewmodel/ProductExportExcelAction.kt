/*
 * Exports one product detail tab to Excel. For tabs 1 to 4, it builds that tab's list request from
 * its own filter config and the current product and filters. It then asks the repository for the
 * matching export flow and sets Loading when collection starts. Every emission goes to a
 * ProductExportExcelCollector built on this view model.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.State

import kotlinx.coroutines.flow.onStart

/**
 * tab selects the list, 1 transactions, 2 customers and vendors, 3 drafts, 4 other. Any other
 * value matches no branch, so nothing is requested and the export state stays unchanged.
 */
internal suspend fun ProductViewModel.productExportExcelAction(tab: Int) {
    when (tab) {
        1 -> {
            val request =
                productTransactionFilterConfigs.getProductTransactionRequest(
                    transactionProductId.value,
                    productDetailFilters.value
                )
            // collect suspends the caller until the repository flow completes, so this action runs
            // as long as the export does.
            productRepository.productTransactionListExportExcel(request)
                .onStart {
                    // onStart runs before the upstream flow emits, so Loading always precedes the
                    // first repository result.
                    productViewExportExcelData.value = State.Loading
                }
                .collect(ProductExportExcelCollector(this))
        }

        2 -> {
            val request =
                productCustomerVendorFilterConfigs.getProductCustomerVendorRequest(
                    transactionProductId.value,
                    productDetailFilters.value
                )
            productRepository.productCustomerVendorListExportExcel(request)
                .onStart {
                    productViewExportExcelData.value = State.Loading
                }
                .collect(ProductExportExcelCollector(this))
        }

        3 -> {
            val request =
                productDraftFilterConfigs.getProductDraftRequest(
                    transactionProductId.value,
                    productDetailFilters.value
                )
            productRepository.productDraftListExportExcel(request)
                .onStart {
                    productViewExportExcelData.value = State.Loading
                }
                .collect(ProductExportExcelCollector(this))
        }

        // Only this branch also passes selectedProductOtherAccountId, narrowing the other list to
        // the selected account.
        4 -> {
            val request =
                productOtherFilterConfigs.getProductOtherRequest(
                    transactionProductId.value,
                    productDetailFilters.value,
                    selectedProductOtherAccountId.value
                )
            productRepository.productOtherListExportExcel(request)
                .onStart {
                    productViewExportExcelData.value = State.Loading
                }
                .collect(ProductExportExcelCollector(this))
        }
    }
}
