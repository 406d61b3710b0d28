/*
 * Holds an immutable date range plus product and project selections, all unset by default as null
 * or empty strings.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import kotlinx.datetime.LocalDate

data class InvoiceTradeTopFilterState(
    val startDate: LocalDate? = null,
    val endDate: LocalDate? = null,
    val productId: Long? = null,
    val productName: String = "",
    val projectId: Long? = null,
    val projectName: String = "",
)
