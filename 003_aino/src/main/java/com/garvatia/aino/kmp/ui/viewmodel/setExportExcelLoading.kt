/*
 * Sets the view model's Excel export state to Loading.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.State

internal fun InvoiceViewModel.setExportExcelLoading() {
    exportExcelData.value = State.Loading
}
