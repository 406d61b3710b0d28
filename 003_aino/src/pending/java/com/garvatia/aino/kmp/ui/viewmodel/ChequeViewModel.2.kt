package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.CashFlowDirection
import com.garvatia.aino.data.model.ChequeListRequest
import com.garvatia.aino.data.model.ChequeOrderColumn
import com.garvatia.aino.data.model.ChequeStatus
import com.garvatia.aino.kmp.ui.component.getFilterType
import com.garvatia.aino.kmp.ui.component.getFilterSecondValue
import com.garvatia.aino.kmp.ui.component.getFilterValue
import com.garvatia.aino.kmp.ui.model.ContactDetailFilterState
import com.garvatia.aino.kmp.ui.model.FilterItem
import com.garvatia.aino.kmp.ui.model.FilterMutableItem
import com.garvatia.aino.kmp.ui.model.columns.PaymentChequeFilter
import com.garvatia.aino.utils.toDecimal

import io.github.kormium.decimal.Decimal

import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalDateTime

/**
 * Builds a cheque list request for one cash-flow direction. Filters left empty stay null in the
 * request.
 */
fun Map<PaymentChequeFilter, FilterMutableItem>.getPaymentChequeRequest(
    direction: CashFlowDirection,
    contactId: Long? = null,
    detailFilters: ContactDetailFilterState? = null,
): ChequeListRequest {
    // Reads the current filterType, value and secondValue of each mutable item once, so the
    // request reflects the filters at call time.
    val filterItems = mapValues {
        FilterItem(
            filterType = it.value.filterType.value,
            value = it.value.value.value,
            secondValue = it.value.secondValue.value
        )
    }
    // Copy keyed by each filter's toString() form, which the getFilter helpers below read from.
    val fl = filterItems.mapKeys { it.key.toString() }.toMutableMap()
    val orderColumn = filterItems[PaymentChequeFilter.OrderColumn]?.value?.let {
        // valueOf throws IllegalArgumentException unless the stored string exactly matches a
        // ChequeOrderColumn constant name. A missing entry or null value falls back to
        // FOLLOW_UP_PRIORITY_DESC.
        ChequeOrderColumn.valueOf(it)
    } ?: ChequeOrderColumn.FOLLOW_UP_PRIORITY_DESC
    return ChequeListRequest(
        cashFlowDirection = direction,
        orderColumn = orderColumn,
        contactId = contactId,
        projectId = detailFilters?.projectId,
        typeStatus = filterItems[PaymentChequeFilter.Type]?.value?.let {
            // The Type filter is parsed as ChequeStatus too. An unknown name throws, and a missing
            // entry leaves typeStatus null.
            ChequeStatus.valueOf(it)
        },
        status = filterItems[PaymentChequeFilter.Status]?.value?.let {
            ChequeStatus.valueOf(it)
        },
        number = fl.getFilterValue<String>(PaymentChequeFilter.Number),
        numberFilterType = fl.getFilterType(PaymentChequeFilter.Number),
        sayyadNumber = fl.getFilterValue<String>(PaymentChequeFilter.SayyadNumber),
        sayyadNumberFilterType = fl.getFilterType(PaymentChequeFilter.SayyadNumber),
        date = fl.getFilterValue<LocalDate>(PaymentChequeFilter.Date),
        secondDate = fl.getFilterSecondValue<LocalDate>(PaymentChequeFilter.Date),
        dateFilterType = fl.getFilterType(PaymentChequeFilter.Date),
        amountPrice = fl.getFilterValue<Decimal>(PaymentChequeFilter.AmountPrice)?.toDecimal(),
        amountPriceSecond = fl.getFilterSecondValue<Decimal>(PaymentChequeFilter.AmountPrice)
            ?.toDecimal(),
        amountPriceFilterType = fl.getFilterType(PaymentChequeFilter.AmountPrice),
        contactName = fl.getFilterValue<String>(PaymentChequeFilter.ContactName),
        contactNameFilterType = fl.getFilterType(PaymentChequeFilter.ContactName),
        bankName = fl.getFilterValue<String>(PaymentChequeFilter.Bank),
        bankNameFilterType = fl.getFilterType(PaymentChequeFilter.Bank),
        recordDate = fl.getFilterValue<LocalDateTime>(PaymentChequeFilter.RecordDate),
        recordSecondDate = fl.getFilterSecondValue<LocalDateTime>(PaymentChequeFilter.RecordDate),
        recordDateFilterType = fl.getFilterType(PaymentChequeFilter.RecordDate),
        projectName = fl.getFilterValue<String>(PaymentChequeFilter.Project),
        projectNameFilterType = fl.getFilterType(PaymentChequeFilter.Project),
    )
}
