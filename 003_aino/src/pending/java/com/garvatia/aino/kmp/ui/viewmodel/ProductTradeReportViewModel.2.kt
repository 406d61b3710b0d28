package com.garvatia.aino.kmp.ui.viewmodel

import androidx.compose.runtime.mutableStateOf
import com.garvatia.aino.data.model.FilterType
import com.garvatia.aino.data.model.ProductTradeReportDisplayType
import com.garvatia.aino.data.model.ProductTradeReportOrderColumn
import com.garvatia.aino.data.model.ProductTradeReportRequest
import com.garvatia.aino.kmp.ui.model.FilterItem
import com.garvatia.aino.kmp.ui.model.FilterMutableItem
import com.garvatia.aino.kmp.ui.model.SourceDetailFilterState
import com.garvatia.aino.kmp.ui.model.columns.ProductTradeReportField
import com.garvatia.aino.utils.toDecimalOrNull
import io.github.kormium.decimal.Decimal

/**
 * Numeric columns start with an EQUALS match.
 */
internal fun numberFilter(): FilterMutableItem =
    FilterMutableItem(filterType = mutableStateOf(FilterType.EQUALS))

/**
 * Text columns start with a CONTAINS match.
 */
internal fun textFilter(): FilterMutableItem =
    FilterMutableItem(filterType = mutableStateOf(FilterType.CONTAINS))

fun Map<ProductTradeReportField, FilterMutableItem>.toProductTradeReportRequest(
    topFilters: SourceDetailFilterState,
    displayType: ProductTradeReportDisplayType
): ProductTradeReportRequest {
    // Reads each mutable state once, so the request is built from one consistent copy of the
    // filter values.
    val values = this.mapValues { (_, mutableItem) ->
        FilterItem(
            filterType = mutableItem.filterType.value,
            value = mutableItem.value.value,
            secondValue = mutableItem.secondValue.value
        )
    }
    // Keys become strings through toString(), so every lookup below must use the same toString()
    // form. If two fields printed the same string, mapKeys would keep only the last one.
    val stringFilters = values.mapKeys { it.key.toString() }.toMutableMap()

    fun getFP(key: String): FilterItem? = stringFilters[key]

    // toLongOrNull gives null for blank, non-numeric or out-of-range Long text, such as "12a", so
    // a bad code entry drops that bound instead of throwing.
    fun String?.toLongValue(): Long? = this?.toLongOrNull()
    fun String?.toDecimalValue(): Decimal? = this?.toDecimalOrNull()

    // Unknown or missing order column falls back to ascending code order
    val orderColumn = values[ProductTradeReportField.OrderColumn]
        ?.value
        ?.let { runCatching { ProductTradeReportOrderColumn.valueOf(it) }.getOrNull() }
        ?: ProductTradeReportOrderColumn.CODE_ASC

    // Dates, project and display type come from the top filters and not from the column map. A
    // field missing from the map sends null for both its value and its filter type.
    return ProductTradeReportRequest(
        order = orderColumn,
        startDate = topFilters.startDate,
        endDate = topFilters.endDate,
        projectId = topFilters.projectId,
        reportType = displayType,
        code = getFP(ProductTradeReportField.Code.toString()).let { it?.value.toLongValue() },
        secondCode = getFP(ProductTradeReportField.Code.toString()).let { it?.secondValue.toLongValue() },
        codeFilterType = getFP(ProductTradeReportField.Code.toString())?.filterType,
        category = getFP(ProductTradeReportField.Category.toString())?.value,
        categoryFilterType = getFP(ProductTradeReportField.Category.toString())?.filterType,
        name = getFP(ProductTradeReportField.Name.toString())?.value,
        nameFilterType = getFP(ProductTradeReportField.Name.toString())?.filterType,
        productCode = getFP(ProductTradeReportField.ProductCode.toString())?.value,
        productCodeFilterType = getFP(ProductTradeReportField.ProductCode.toString())?.filterType,
        unit = getFP(ProductTradeReportField.Unit.toString())?.value,
        unitFilterType = getFP(ProductTradeReportField.Unit.toString())?.filterType,
        tradeQuantity = getFP(ProductTradeReportField.TradeQuantity.toString()).let {
            // The first and second values are parsed separately, so one bound can be null while
            // the other is set.
            it?.value.toDecimalValue()
        },
        secondTradeQuantity = getFP(ProductTradeReportField.TradeQuantity.toString()).let {
            it?.secondValue.toDecimalValue()
        },
        tradeQuantityFilterType = getFP(ProductTradeReportField.TradeQuantity.toString())?.filterType,
        tradeAmount = getFP(ProductTradeReportField.TradeAmount.toString()).let {
            it?.value.toDecimalValue()
        },
        secondTradeAmount = getFP(ProductTradeReportField.TradeAmount.toString()).let {
            it?.secondValue.toDecimalValue()
        },
        tradeAmountFilterType = getFP(ProductTradeReportField.TradeAmount.toString())?.filterType,
        returnQuantity = getFP(ProductTradeReportField.ReturnQuantity.toString()).let {
            it?.value.toDecimalValue()
        },
        secondReturnQuantity = getFP(ProductTradeReportField.ReturnQuantity.toString()).let {
            it?.secondValue.toDecimalValue()
        },
        returnQuantityFilterType = getFP(ProductTradeReportField.ReturnQuantity.toString())?.filterType,
        returnAmount = getFP(ProductTradeReportField.ReturnAmount.toString()).let {
            it?.value.toDecimalValue()
        },
        secondReturnAmount = getFP(ProductTradeReportField.ReturnAmount.toString()).let {
            it?.secondValue.toDecimalValue()
        },
        returnAmountFilterType = getFP(ProductTradeReportField.ReturnAmount.toString())?.filterType,
        averagePrice = getFP(ProductTradeReportField.AveragePrice.toString()).let {
            it?.value.toDecimalValue()
        },
        secondAveragePrice = getFP(ProductTradeReportField.AveragePrice.toString()).let {
            it?.secondValue.toDecimalValue()
        },
        averagePriceFilterType = getFP(ProductTradeReportField.AveragePrice.toString())?.filterType
    )
}
