/*
 * Checks two mappers. getProductRequest builds the product list request: the Amount column fills
 * the inventory fields, and a comma list of product ids is parsed. getProductDraftRequest builds
 * the request of one product's draft tab, with dates, project and unit taken from
 * ProductDetailFilterState. Each item is built with an explicit filter type and values.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import androidx.compose.runtime.mutableStateOf
import com.garvatia.aino.data.model.FilterType
import com.garvatia.aino.data.model.InvoiceUnitType
import com.garvatia.aino.data.model.ProductDraftOrderColumn
import com.garvatia.aino.data.model.ProductOrderColumn
import com.garvatia.aino.kmp.ui.model.FilterMutableItem
import com.garvatia.aino.kmp.ui.model.ProductDetailFilterState
import com.garvatia.aino.kmp.ui.model.ProductInventoryUnit
import com.garvatia.aino.kmp.ui.model.columns.ProductDraftFilter
import com.garvatia.aino.kmp.ui.model.columns.ProductFilter
import io.github.kormium.decimal.Decimal
import kotlinx.datetime.LocalDate
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull

class ProductRequestTest {
    private fun item(type: FilterType, value: String?, second: String? = null) =
        FilterMutableItem(mutableStateOf(type), mutableStateOf(value), mutableStateOf(second))

    @Test
    fun productListFiltersMapToTheRequestFields() {
        val request = mapOf(
            ProductFilter.Amount to item(FilterType.BETWEEN, "5", "10"),
            ProductFilter.ProductIds to item(FilterType.EQUALS, "3, 3,x,-1,7"),
            ProductFilter.Name to item(FilterType.CONTAINS, "nut"),
        ).getProductRequest(includeServicesWithInventoryType = true, includeHidden = false)
        // No order filter is present, so ID_DESC is the default.
        assertEquals(ProductOrderColumn.ID_DESC, request.orderColumn)
        // The Amount column fills inventory, secondInventory and inventoryFilterType.
        assertEquals(Decimal.of(5), request.inventory)
        assertEquals(Decimal.of(10), request.secondInventory)
        assertEquals(FilterType.BETWEEN, request.inventoryFilterType)
        // "3, 3,x,-1,7" gives [3, 7]: spaces are trimmed, the second 3 is dropped, x does not
        // parse and -1 is left out.
        assertEquals(listOf(3L, 7L), request.productIds)
        assertEquals("nut", request.name)
        assertEquals(FilterType.CONTAINS, request.nameFilterType)
        // Sale price has no entry, so it stays null.
        assertNull(request.salePrice)
        // includeServicesWithInventoryType passes through from the argument.
        assertEquals(true, request.includeServicesWithInventoryType)
    }

    @Test
    fun draftTabTakesDatesAndUnitFromTheDetailFilters() {
        val detail = ProductDetailFilterState(
            startDate = LocalDate(2024, 3, 21),
            endDate = LocalDate(2025, 3, 20),
            projectId = 4,
            inventoryUnit = ProductInventoryUnit.SUB,
        )
        val request = mapOf(
            ProductDraftFilter.OrderColumn to item(FilterType.EQUALS, "AMOUNT_ASC"),
            ProductDraftFilter.Input to item(FilterType.GREATER_THAN, "2.5"),
        ).getProductDraftRequest(productId = 9, detailFilters = detail)
        // AMOUNT_ASC is a valid name and is kept.
        assertEquals(ProductDraftOrderColumn.AMOUNT_ASC, request.orderColumn)
        // productId is the argument, and projectId comes from the detail state.
        assertEquals(9L, request.productId)
        assertEquals(4L, request.projectId)
        // ProductInventoryUnit.SUB becomes InvoiceUnitType.SUB.
        assertEquals(InvoiceUnitType.SUB, request.unitType)
        assertEquals(detail.startDate, request.date)
        assertEquals(detail.endDate, request.secondDate)
        // The detail start and end go out as a BETWEEN date range.
        assertEquals(FilterType.BETWEEN, request.dateFilterType)
        // "2.5" parses to Decimal and keeps GREATER_THAN.
        assertEquals(Decimal.parse("2.5"), request.input)
        assertEquals(FilterType.GREATER_THAN, request.inputFilterType)
        // Output has no filter, so it stays null.
        assertNull(request.output)
    }
}
