/*
 * Holds the display settings for cheque lists, for payment and receive cheques separately: which
 * columns, filters and sorts to hide, what the list title shows, and whether the number segment
 * and list actions appear.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.cheque

import com.garvatia.aino.kmp.ui.model.columns.PaymentChequeColumn
import com.garvatia.aino.kmp.ui.model.columns.PaymentChequeFilter
import com.garvatia.aino.kmp.ui.model.columns.PaymentChequeSort
import com.garvatia.aino.kmp.ui.model.columns.ReceiveChequeColumn
import com.garvatia.aino.kmp.ui.model.columns.ReceiveChequeFilter
import com.garvatia.aino.kmp.ui.model.columns.ReceiveChequeSort

/**
 * A no-argument instance hides nothing, titles by contact name and shows both the number segment
 * and actions; copy() changes one setting while keeping the rest.
 */
data class ChequeListDisplayConfig(
    val hiddenPaymentColumns: Set<PaymentChequeColumn> = emptySet(),
    val hiddenReceiveColumns: Set<ReceiveChequeColumn> = emptySet(),
    val hiddenPaymentFilters: Set<PaymentChequeFilter> = emptySet(),
    val hiddenReceiveFilters: Set<ReceiveChequeFilter> = emptySet(),
    val hiddenPaymentSorts: Set<PaymentChequeSort> = emptySet(),
    val hiddenReceiveSorts: Set<ReceiveChequeSort> = emptySet(),
    val listTitleMode: ChequeListTitleMode = ChequeListTitleMode.CONTACT_NAME,
    val showListNumberSegment: Boolean = true,
    val showListActions: Boolean = true,
)
