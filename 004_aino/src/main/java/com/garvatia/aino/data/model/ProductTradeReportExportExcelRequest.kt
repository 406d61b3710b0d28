/*
 * Serializable wrapper that nests a whole trade report request under one filters field.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ProductTradeReportExportExcelRequest(
    val filters: ProductTradeReportRequest,
)
