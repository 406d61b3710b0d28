package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.PrintColumn
import com.garvatia.aino.kmp.ui.model.columns.PaymentChequeColumn
import com.garvatia.aino.kmp.ui.model.columns.ReceiveChequeColumn

// Build Excel print column lists for received and paid cheques,
// skipping the first entry and any column whose id is in the hidden set.
internal fun contactReceivedChequeExcelColumns(hiddenColumnIds: Set<Int>): MutableList<PrintColumn> =
    ReceiveChequeColumn.entries
        .drop(1)
        .filterNot { it.ordinal in hiddenColumnIds }
        .map { PrintColumn(it.ordinal, "", 0, true) }
        .toMutableList()

internal fun contactPaidChequeExcelColumns(hiddenColumnIds: Set<Int>): MutableList<PrintColumn> =
    PaymentChequeColumn.entries
        .drop(1)
        .filterNot { it.ordinal in hiddenColumnIds }
        .map { PrintColumn(it.ordinal, "", 0, true) }
        .toMutableList()
