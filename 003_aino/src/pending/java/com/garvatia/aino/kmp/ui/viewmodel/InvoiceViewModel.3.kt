package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.InvoiceListRequest
import com.garvatia.aino.data.model.InvoiceOrderColumn
import com.garvatia.aino.data.model.InvoiceStatus
import com.garvatia.aino.data.model.InvoiceType
import com.garvatia.aino.kmp.ui.component.getFilterSecondValue
import com.garvatia.aino.kmp.ui.component.getFilterType
import com.garvatia.aino.kmp.ui.component.getFilterValue
import com.garvatia.aino.kmp.ui.model.FilterMutableItem
import com.garvatia.aino.kmp.ui.model.columns.InvoiceFilter
import com.garvatia.aino.utils.toDecimal
import io.github.kormium.decimal.Decimal
import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalDateTime

// Builds the InvoiceListRequest from the filter map, reading each filter's value and second value.
fun Map<InvoiceFilter, FilterMutableItem>.getMainInvoiceRequest(type: InvoiceType): InvoiceListRequest {
    return toFilterItems().let { mapFilterItems ->
        val page: Int? = null
        val size: Int? = null
        // An unknown stored order column falls back to the newest-first date order
        val orderBy = mapFilterItems[InvoiceFilter.OrderColumn.toString()]?.value?.let {
            // valueOf needs the exact enum constant name and throws otherwise; runCatching turns
            // that into null. A missing value also ends at DATE_DESC.
            runCatching { InvoiceOrderColumn.valueOf(it) }.getOrNull()
        } ?: InvoiceOrderColumn.DATE_DESC
        val status = mapFilterItems.getFilterValue<InvoiceStatus>(InvoiceFilter.Status)

        // Range filters read the first value as the lower bound and the second value as the upper
        // bound. Each bound can be null on its own, and the filter type is passed alongside them.
        val documentNumber = mapFilterItems.getFilterValue<Long>(InvoiceFilter.DocumentNumber)
        val documentNumberTo = mapFilterItems.getFilterSecondValue<Long>(InvoiceFilter.DocumentNumber)
        val documentNumberType = mapFilterItems.getFilterType(InvoiceFilter.DocumentNumber)

        val invoiceNumber = mapFilterItems.getFilterValue<Long>(InvoiceFilter.InvoiceNumber)
        val invoiceNumberTo = mapFilterItems.getFilterSecondValue<Long>(InvoiceFilter.InvoiceNumber)
        val invoiceNumberType = mapFilterItems.getFilterType(InvoiceFilter.InvoiceNumber)

        val dateFrom = mapFilterItems.getFilterValue<LocalDate>(InvoiceFilter.Date)
        val dateTo = mapFilterItems.getFilterSecondValue<LocalDate>(InvoiceFilter.Date)
        val dateType = mapFilterItems.getFilterType(InvoiceFilter.Date)

        // Reference, contact name and project are single-value filters, so no second value is read
        // for them.
        val reference = mapFilterItems.getFilterValue<String>(InvoiceFilter.Reference)
        val referenceType = mapFilterItems.getFilterType(InvoiceFilter.Reference)

        val contactName = mapFilterItems.getFilterValue<String>(InvoiceFilter.ContactName)
        val contactNameType = mapFilterItems.getFilterType(InvoiceFilter.ContactName)

        val totalPriceFrom = mapFilterItems.getFilterValue<Decimal>(InvoiceFilter.TotalPrice)
            ?.toDecimal()

        val totalPriceTo = mapFilterItems.getFilterSecondValue<Decimal>(InvoiceFilter.TotalPrice)
            ?.toDecimal()

        val totalPriceType = mapFilterItems.getFilterType(InvoiceFilter.TotalPrice)

        val totalCheckoutFrom = mapFilterItems.getFilterValue<Decimal>(InvoiceFilter.TotalCheckout)
            ?.toDecimal()

        val totalCheckoutTo = mapFilterItems.getFilterSecondValue<Decimal>(InvoiceFilter.TotalCheckout)
            ?.toDecimal()

        val totalCheckoutType = mapFilterItems.getFilterType(InvoiceFilter.TotalCheckout)

        val remainingFrom = mapFilterItems.getFilterValue<Decimal>(InvoiceFilter.Remaining)
            ?.toDecimal()

        val remainingTo = mapFilterItems.getFilterSecondValue<Decimal>(InvoiceFilter.Remaining)
            ?.toDecimal()

        val remainingType = mapFilterItems.getFilterType(InvoiceFilter.Remaining)

        // Due date is read as LocalDateTime, while Date is read as LocalDate.
        val dueDateFrom = mapFilterItems.getFilterValue<LocalDateTime>(InvoiceFilter.DueDate)

        val dueDateTo = mapFilterItems.getFilterSecondValue<LocalDateTime>(InvoiceFilter.DueDate)

        val dueDateType = mapFilterItems.getFilterType(InvoiceFilter.DueDate)

        val project = mapFilterItems.getFilterValue<String>(InvoiceFilter.Project)

        val projectType = mapFilterItems.getFilterType(InvoiceFilter.Project)

        // The two unnamed nulls fill the parameters declared right after contactNameFilterType.
        // Kotlin accepts positional arguments after named ones only while every earlier named
        // argument sits in its declared position, so reordering the named arguments above stops
        // this call compiling.
        InvoiceListRequest(
            page = page,
            size = size,
            orderBy = orderBy,
            invoiceType = type,

            status = status,

            documentNumberFrom = documentNumber ,
            documentNumberTo = documentNumberTo,
            documentNumberFilterType = documentNumberType,

            invoiceNumberFrom = invoiceNumber ,
            invoiceNumberTo = invoiceNumberTo,
            invoiceNumberFilterType = invoiceNumberType,

            dateFrom = dateFrom,
            dateTo = dateTo,
            dateFilterType = dateType,

            reference = reference,
            referenceFilterType = referenceType,

            contactName = contactName,
            contactNameFilterType = contactNameType,

            null,
            null,

            totalPriceFrom = totalPriceFrom,
            totalPriceTo = totalPriceTo,
            totalPriceFilterType = totalPriceType,

            totalCheckoutFrom = totalCheckoutFrom,
            totalCheckoutTo = totalCheckoutTo,
            totalCheckoutFilterType = totalCheckoutType,

            remainingFrom = remainingFrom,
            remainingTo = remainingTo,
            remainingFilterType = remainingType,

            dueDateFrom = dueDateFrom,
            dueDateTo = dueDateTo,
            dueDateFilterType = dueDateType,

            project = project,
            projectFilterType = projectType,
        )
    }
}
