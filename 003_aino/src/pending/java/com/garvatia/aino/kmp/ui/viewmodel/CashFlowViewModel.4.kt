package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.CashFlowDirection
import com.garvatia.aino.data.model.CashFlowListRequest
import com.garvatia.aino.data.model.CashFlowListType
import com.garvatia.aino.data.model.CashFlowOrderColumn
import com.garvatia.aino.data.model.CashFlowType
import com.garvatia.aino.kmp.ui.component.getFilterType
import com.garvatia.aino.kmp.ui.model.FilterMutableItem
import com.garvatia.aino.kmp.ui.model.columns.OtherCashFlowFilter
import com.garvatia.aino.utils.toDate
import com.garvatia.aino.utils.toDecimal
import com.garvatia.aino.utils.toDecimalOrNull

/**
 * Caller must give type; listType defaults to ALL and direction to RECEIVE.
 */
fun Map<OtherCashFlowFilter, FilterMutableItem>.getOtherCashFlowRequest(
    type: CashFlowType,
    listType: CashFlowListType = CashFlowListType.ALL,
    direction: CashFlowDirection = CashFlowDirection.RECEIVE
): CashFlowListRequest {
    // The lookups below use each filter's toString() text as the key, not the enum itself.
    val filters = toFilterItems()
    // valueOf throws when no constant matches the name, so runCatching turns an unknown stored
    // value into null. Both that and a missing filter fall back to DATE_DESC.
    val orderColumn = filters[OtherCashFlowFilter.OrderColumn.toString()]?.value?.let {
        runCatching { CashFlowOrderColumn.valueOf(it) }.getOrNull()
    } ?: CashFlowOrderColumn.DATE_DESC
    // Range filters hold value and secondValue as text. Unparsable text becomes null instead of
    // throwing, which leaves that bound unset.
    val number = filters[OtherCashFlowFilter.Number.toString()]
    val documentNumber = filters[OtherCashFlowFilter.DocumentNumber.toString()]
    val date = filters[OtherCashFlowFilter.Date.toString()]
    val description = filters[OtherCashFlowFilter.Description.toString()]
    val amount = filters[OtherCashFlowFilter.AmountPrice.toString()]
    val project = filters[OtherCashFlowFilter.Project.toString()]
    // Arguments follow the request's constructor order; fields this list does not filter on stay null.
    return CashFlowListRequest(
        null,
        null,
        orderColumn,
        type,
        listType,
        direction,
        number?.value?.toLongOrNull(),
        number?.secondValue?.toLongOrNull(),
        getFilterType(filters, OtherCashFlowFilter.Number),
        documentNumber?.value?.toLongOrNull(),
        documentNumber?.secondValue?.toLongOrNull(),
        getFilterType(filters, OtherCashFlowFilter.DocumentNumber),
        date?.value?.toDate(),
        date?.secondValue?.toDate(),
        getFilterType(filters, OtherCashFlowFilter.Date),
        null,
        null,
        null,
        null,
        description?.value,
        getFilterType(filters, OtherCashFlowFilter.Description),
        amount?.value?.toDecimalOrNull()?.toDecimal(),
        amount?.secondValue?.toDecimalOrNull()?.toDecimal(),
        getFilterType(filters, OtherCashFlowFilter.AmountPrice),
        project?.value,
        getFilterType(filters, OtherCashFlowFilter.Project),
        null,
        null,
        null
    )
}
