package com.garvatia.aino.kmp.ui.viewmodel

import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import com.garvatia.aino.data.model.ChequeOrderColumn
import com.garvatia.aino.data.model.ChequeStatus
import com.garvatia.aino.data.model.FilterType
import com.garvatia.aino.kmp.ui.model.FilterMutableItem
import com.garvatia.aino.kmp.ui.model.columns.PaymentChequeFilter
import com.garvatia.aino.kmp.ui.model.columns.ReceiveChequeFilter

// Top-level functions that build the filter configuration maps for payment and receive cheques.
fun createPaymentChequeFilterConfigs(
    type: ChequeStatus?
): Map<PaymentChequeFilter, FilterMutableItem> = mutableStateMapOf(
    PaymentChequeFilter.OrderColumn to FilterMutableItem(
        value = mutableStateOf(ChequeOrderColumn.FOLLOW_UP_PRIORITY_DESC.toString())
    ),
    PaymentChequeFilter.Type to FilterMutableItem(
        value = mutableStateOf(type?.name),
        type = mutableStateOf(FilterType.EQUALS)
    ),
    PaymentChequeFilter.Number to FilterMutableItem(
        type = mutableStateOf(FilterType.EQUALS)
    ),
    PaymentChequeFilter.SayyadNumber to FilterMutableItem(
        type = mutableStateOf(FilterType.EQUALS)
    ),
    PaymentChequeFilter.Date to FilterMutableItem(
        type = mutableStateOf(FilterType.EQUALS)
    ),
    PaymentChequeFilter.AmountPrice to FilterMutableItem(
        type = mutableStateOf(FilterType.EQUALS)
    ),
    PaymentChequeFilter.ContactName to FilterMutableItem(
        type = mutableStateOf(FilterType.CONTAINS)
    ),
    PaymentChequeFilter.Bank to FilterMutableItem(
        type = mutableStateOf(FilterType.CONTAINS)
    ),
    PaymentChequeFilter.Status to FilterMutableItem(
        type = mutableStateOf(FilterType.EQUALS)
    ),
    PaymentChequeFilter.RecordDate to FilterMutableItem(
        type = mutableStateOf(FilterType.EQUALS)
    ),
    PaymentChequeFilter.Project to FilterMutableItem(
        type = mutableStateOf(FilterType.CONTAINS)
    )
)

/**
 * Builds the receive-cheque filters: the payment-cheque set plus a Branch entry. Each call creates
 * new state holders, so two screens never share filter values. The map is a Compose snapshot map
 * even though it is typed as read-only Map, so adding or replacing an entry is observed by
 * readers. Rows open sorted by FOLLOW_UP_PRIORITY_DESC. Type is preset to the status name, or left
 * null when no status is given. Name-like text fields (ContactName, Bank, Branch, Project) use
 * CONTAINS so partial input matches, while numbers, dates, amounts and status use EQUALS.
 */
fun createReceiveChequeFilterConfigs(
    type: ChequeStatus?
): Map<ReceiveChequeFilter, FilterMutableItem> = mutableStateMapOf(
    ReceiveChequeFilter.OrderColumn to FilterMutableItem(
        value = mutableStateOf(ChequeOrderColumn.FOLLOW_UP_PRIORITY_DESC.toString())
    ),
    ReceiveChequeFilter.Type to FilterMutableItem(
        value = mutableStateOf(type?.name),
        type = mutableStateOf(FilterType.EQUALS)
    ),
    ReceiveChequeFilter.Number to FilterMutableItem(
        type = mutableStateOf(FilterType.EQUALS)
    ),
    ReceiveChequeFilter.SayyadNumber to FilterMutableItem(
        type = mutableStateOf(FilterType.EQUALS)
    ),
    ReceiveChequeFilter.Date to FilterMutableItem(
        type = mutableStateOf(FilterType.EQUALS)
    ),
    ReceiveChequeFilter.AmountPrice to FilterMutableItem(
        type = mutableStateOf(FilterType.EQUALS)
    ),
    ReceiveChequeFilter.ContactName to FilterMutableItem(
        type = mutableStateOf(FilterType.CONTAINS)
    ),
    ReceiveChequeFilter.Bank to FilterMutableItem(
        type = mutableStateOf(FilterType.CONTAINS)
    ),
    ReceiveChequeFilter.Branch to FilterMutableItem(
        type = mutableStateOf(FilterType.CONTAINS)
    ),
    ReceiveChequeFilter.Status to FilterMutableItem(
        type = mutableStateOf(FilterType.EQUALS)
    ),
    ReceiveChequeFilter.RecordDate to FilterMutableItem(
        type = mutableStateOf(FilterType.EQUALS)
    ),
    ReceiveChequeFilter.Project to FilterMutableItem(
        type = mutableStateOf(FilterType.CONTAINS)
    )
)
