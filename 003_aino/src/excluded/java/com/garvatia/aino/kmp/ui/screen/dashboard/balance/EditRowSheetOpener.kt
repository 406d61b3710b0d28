/*
 * Wraps opening the edit-row sheet in a function object that takes a row id, so it can be passed
 * wherever a (Long) -> Unit handler is expected.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.balance

import androidx.compose.runtime.MutableState

import com.garvatia.aino.data.model.CalendarType
import com.garvatia.aino.kmp.ui.viewmodel.OperationBalanceViewModel

/**
 * Holds every argument openEditRowSheet needs except the row id. The two MutableState holders are
 * shared with the caller, so any writes through them reach the caller's state.
 */
private class EditRowSheetOpener(
    private val canModifyRows: Boolean,
    private val itemKey: BalanceItemKey,
    private val viewModel: OperationBalanceViewModel,
    private val calendarType: CalendarType,
    private val sheetState: MutableState<BalanceRowSheetState?>,
    private val isRowSheetVisible: MutableState<Boolean>
) : (Long) -> Unit {
    /**
     * Forwards each stored value unchanged, along with the row id received on this call.
     */
    override fun invoke(rowId: Long) {
        openEditRowSheet(
            canModifyRows = canModifyRows,
            itemKey = itemKey,
            viewModel = viewModel,
            calendarType = calendarType,
            sheetState = sheetState,
            isRowSheetVisible = isRowSheetVisible,
            rowId = rowId
        )
    }
}
