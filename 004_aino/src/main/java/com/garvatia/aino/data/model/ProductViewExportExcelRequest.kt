/*
 * Groups the transaction, customer/vendor and draft filter requests into one serializable body for
 * an Excel export.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * All three filters are non-null and have no defaults, so every request must supply each one under
 * its snake_case key.
 */
@Serializable
data class ProductViewExportExcelRequest(
    @SerialName("transaction_filters")
    val transactionFilters: ProductTransactionListRequest,
    @SerialName("customer_vendor_filters")
    val customerVendorFilters: ProductCustomerVendorListRequest,
    @SerialName("draft_filters")
    val draftFilters: ProductDraftListRequest,
)
