/*
 * Every field has a default, so an empty constructor means no dates, no project, a blank project
 * name and the MAIN inventory unit.
 */
package com.garvatia.aino.kmp.ui.model

import kotlinx.datetime.LocalDate

data class ProductDetailFilterState(
    val startDate: LocalDate? = null,
    val endDate: LocalDate? = null,
    val projectId: Long? = null,
    val projectName: String = "",
    val inventoryUnit: ProductInventoryUnit = ProductInventoryUnit.MAIN,
)
