/*
 * Prints one product detail tab, using the same tab numbers and filter configs as the Excel
 * export. It builds the tab's list request from transactionProductId and productDetailFilters, and
 * for tab 4 also from selectedProductOtherAccountId. It wraps that request with the page type and
 * chosen columns in a tab-specific print request and calls the matching repository print flow.
 * When collection starts, productViewPrintData is set to Loading, and each later emission is
 * passed to ProductViewPrintCollector, which writes it into the same field.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.PageType
import com.garvatia.aino.data.model.PrintColumn
import com.garvatia.aino.data.model.ProductCustomerVendorListPrintRequest
import com.garvatia.aino.data.model.ProductDraftListPrintRequest
import com.garvatia.aino.data.model.ProductOtherListPrintRequest
import com.garvatia.aino.data.model.ProductTransactionListPrintRequest
import com.garvatia.aino.data.model.State

import kotlinx.coroutines.flow.onStart

/**
 * pageType and printColumnList are copied unchanged into whichever print request the tab builds. A
 * tab outside 1 to 4 does nothing and leaves productViewPrintData as it was.
 */
internal suspend fun ProductViewModel.productPrintAction(
    tab: Int,
    pageType: PageType,
    printColumnList: List<PrintColumn>
) {
    when (tab) {
        1 -> {
            val request =
                productTransactionFilterConfigs.getProductTransactionRequest(
                    transactionProductId.value,
                    productDetailFilters.value
                )
            // The list request is built fresh on each call, so a print reflects the filters
            // current at that moment, not those from an earlier load.
            productRepository.productTransactionListPrint(
                ProductTransactionListPrintRequest(request, pageType, printColumnList)
            )
                .onStart {
                    // Set in onStart, before any repository emission, so the print view shows
                    // loading first. A previous result is overwritten even if the new request
                    // fails.
                    productViewPrintData.value = State.Loading
                }
                .collect(
                    ProductViewPrintCollector(this)
                )
        }

        2 -> {
            val request =
                productCustomerVendorFilterConfigs.getProductCustomerVendorRequest(
                    transactionProductId.value,
                    productDetailFilters.value
                )
            productRepository.productCustomerVendorListPrint(
                ProductCustomerVendorListPrintRequest(request, pageType, printColumnList)
            )
                .onStart {
                    productViewPrintData.value = State.Loading
                }
                .collect(
                    ProductViewPrintCollector(this)
                )
        }

        3 -> {
            val request =
                productDraftFilterConfigs.getProductDraftRequest(
                    transactionProductId.value,
                    productDetailFilters.value
                )
            productRepository.productDraftListPrint(
                ProductDraftListPrintRequest(request, pageType, printColumnList)
            )
                .onStart {
                    productViewPrintData.value = State.Loading
                }
                .collect(
                    ProductViewPrintCollector(this)
                )
        }

        // Tab 4 is the only print branch whose request depends on the selected account as well as
        // on product and filters.
        4 -> {
            val request =
                productOtherFilterConfigs.getProductOtherRequest(
                    transactionProductId.value,
                    productDetailFilters.value,
                    selectedProductOtherAccountId.value
                )
            // The call suspends until the print flow finishes, because collect only returns on
            // completion.
            productRepository.productOtherListPrint(
                ProductOtherListPrintRequest(request, pageType, printColumnList)
            )
                .onStart {
                    productViewPrintData.value = State.Loading
                }
                .collect(
                    ProductViewPrintCollector(this)
                )
        }
    }
}
