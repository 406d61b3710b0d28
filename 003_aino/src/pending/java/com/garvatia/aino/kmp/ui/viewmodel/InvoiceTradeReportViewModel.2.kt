package com.garvatia.aino.kmp.ui.viewmodel

import androidx.compose.runtime.mutableStateOf
import com.garvatia.aino.data.model.FilterType
import com.garvatia.aino.data.model.InvoiceTradeReportOrderColumn
import com.garvatia.aino.data.model.InvoiceTradeReportRequest
import com.garvatia.aino.data.model.InvoiceType
import com.garvatia.aino.kmp.ui.model.FilterItem
import com.garvatia.aino.kmp.ui.model.FilterMutableItem
import com.garvatia.aino.kmp.ui.model.columns.InvoiceTradeReportField
import com.garvatia.aino.kmp.ui.model.columns.InvoiceTradeTypeFilter
import com.garvatia.aino.utils.toDate
import com.garvatia.aino.utils.toDecimalOrNull
import io.github.kormium.decimal.Decimal
import kotlinx.datetime.LocalDate

/**
 * Numeric columns start with an exact-match filter, while text columns below start with a
 * substring match.
 */
internal fun numberFilter(): FilterMutableItem = FilterMutableItem(filterType = mutableStateOf(FilterType.EQUALS))
internal fun textFilter(): FilterMutableItem = FilterMutableItem(filterType = mutableStateOf(FilterType.CONTAINS))

/**
 * Builds the report request from the column filters plus the top filters. A field missing from the
 * map, or whose text does not parse, sends null for that value. Its filter type is still sent
 * whenever the field is present.
 */
fun Map<InvoiceTradeReportField, FilterMutableItem>.toInvoiceTradeReportRequest(
    topFilters: InvoiceTradeTopFilterState,
): InvoiceTradeReportRequest {
    // Snapshot the mutable filter states into plain filter items
    val values = mapValues {
        // Each state is read once here, so the whole request comes from one snapshot rather than
        // from values read at different moments.
        FilterItem(it.value.filterType.value, it.value.value.value, it.value.secondValue.value)
    }
    // The Type field holds an InvoiceTradeTypeFilter name. valueOf throws on an unknown name, and
    // runCatching turns that into null, so the request then carries no invoice type.
    val invoiceType: InvoiceType? = values[InvoiceTradeReportField.Type]?.value
        ?.let { runCatching { InvoiceTradeTypeFilter.valueOf(it) }.getOrNull() }
        ?.invoiceType
    // A missing or unrecognised order column falls back to DATE_DESC instead of failing.
    return InvoiceTradeReportRequest(
        orderColumn = values[InvoiceTradeReportField.OrderColumn]?.value
            ?.let { runCatching { InvoiceTradeReportOrderColumn.valueOf(it) }.getOrNull() }
            ?: InvoiceTradeReportOrderColumn.DATE_DESC,
        startDate = topFilters.startDate,
        endDate = topFilters.endDate,
        projectId = topFilters.projectId,
        productId = topFilters.productId,
        invoiceType = invoiceType,
        fromDate = values.fieldDate(InvoiceTradeReportField.Date),
        toDate = values.fieldSecondDate(InvoiceTradeReportField.Date),
        dateFilterType = values.fieldType(InvoiceTradeReportField.Date),
        fromNumber = values.fieldLong(InvoiceTradeReportField.Number),
        toNumber = values.fieldItem(InvoiceTradeReportField.Number)?.secondValue?.toLongOrNull(),
        numberFilterType = values.fieldType(InvoiceTradeReportField.Number),
        reference = values.fieldText(InvoiceTradeReportField.Reference),
        referenceFilterType = values.fieldType(InvoiceTradeReportField.Reference),
        person = values.fieldText(InvoiceTradeReportField.Person),
        personFilterType = values.fieldType(InvoiceTradeReportField.Person),
        fromQty = values.fieldDecimal(InvoiceTradeReportField.Quantity),
        toQty = values.fieldSecondDecimal(InvoiceTradeReportField.Quantity),
        qtyFilterType = values.fieldType(InvoiceTradeReportField.Quantity),
        unit = values.fieldText(InvoiceTradeReportField.Unit),
        unitFilterType = values.fieldType(InvoiceTradeReportField.Unit),
        fromUnitPrice = values.fieldDecimal(InvoiceTradeReportField.UnitPrice),
        toUnitPrice = values.fieldSecondDecimal(InvoiceTradeReportField.UnitPrice),
        unitPriceFilterType = values.fieldType(InvoiceTradeReportField.UnitPrice),
        fromPrice = values.fieldDecimal(InvoiceTradeReportField.Amount),
        toPrice = values.fieldSecondDecimal(InvoiceTradeReportField.Amount),
        priceFilterType = values.fieldType(InvoiceTradeReportField.Amount),
        fromDiscount = values.fieldDecimal(InvoiceTradeReportField.Discount),
        toDiscount = values.fieldSecondDecimal(InvoiceTradeReportField.Discount),
        discountFilterType = values.fieldType(InvoiceTradeReportField.Discount),
        fromTax = values.fieldDecimal(InvoiceTradeReportField.Tax),
        toTax = values.fieldSecondDecimal(InvoiceTradeReportField.Tax),
        taxFilterType = values.fieldType(InvoiceTradeReportField.Tax),
        fromTotal = values.fieldDecimal(InvoiceTradeReportField.TotalAmount),
        toTotal = values.fieldSecondDecimal(InvoiceTradeReportField.TotalAmount),
        totalFilterType = values.fieldType(InvoiceTradeReportField.TotalAmount),
        fromCheckout = values.fieldDecimal(InvoiceTradeReportField.Checkout),
        toCheckout = values.fieldSecondDecimal(InvoiceTradeReportField.Checkout),
        checkoutFilterType = values.fieldType(InvoiceTradeReportField.Checkout),
        fromRemaining = values.fieldDecimal(InvoiceTradeReportField.Remaining),
        toRemaining = values.fieldSecondDecimal(InvoiceTradeReportField.Remaining),
        remainingFilterType = values.fieldType(InvoiceTradeReportField.Remaining),
    )
}

private fun Map<InvoiceTradeReportField, FilterItem>.fieldItem(field: InvoiceTradeReportField): FilterItem? = this[field]

private fun Map<InvoiceTradeReportField, FilterItem>.fieldText(field: InvoiceTradeReportField): String? = fieldItem(field)?.value

/**
 * toLongOrNull returns null for non-digit text and for values outside the Long range, e.g.
 * "9223372036854775808" is one past Long.MAX_VALUE.
 */
private fun Map<InvoiceTradeReportField, FilterItem>.fieldLong(field: InvoiceTradeReportField): Long? = fieldText(field)?.toLongOrNull()

private fun Map<InvoiceTradeReportField, FilterItem>.fieldType(field: InvoiceTradeReportField): FilterType? = fieldItem(field)?.filterType

private fun Map<InvoiceTradeReportField, FilterItem>.fieldDate(field: InvoiceTradeReportField): LocalDate? = fieldText(field).toDate()

/**
 * Reads the second value of the same field's item, which feeds the request's "to" end opposite
 * fieldDate's "from".
 */
private fun Map<InvoiceTradeReportField, FilterItem>.fieldSecondDate(field: InvoiceTradeReportField): LocalDate? = fieldItem(field)?.secondValue.toDate()

private fun Map<InvoiceTradeReportField, FilterItem>.fieldDecimal(field: InvoiceTradeReportField): Decimal? = fieldText(field)?.toDecimalOrNull()

private fun Map<InvoiceTradeReportField, FilterItem>.fieldSecondDecimal(field: InvoiceTradeReportField): Decimal? = fieldItem(field)?.secondValue?.toDecimalOrNull()
