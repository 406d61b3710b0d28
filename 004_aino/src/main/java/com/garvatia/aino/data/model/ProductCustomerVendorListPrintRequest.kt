/*
 * Bundles a ProductCustomerVendorListRequest as filters with a PageType and a PrintColumn list,
 * serialized under the names filters, page_type and print_column_list.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ProductCustomerVendorListPrintRequest(
    @SerialName("filters")
    val filters: ProductCustomerVendorListRequest,
    @SerialName("page_type")
    val pageType: PageType,
    @SerialName("print_column_list")
    val printColumnList: List<PrintColumn>
)
