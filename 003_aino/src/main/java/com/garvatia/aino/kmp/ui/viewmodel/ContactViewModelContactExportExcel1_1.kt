/*
 * Marks the Excel export result as in progress by setting exportExcelData to State.Loading.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.State

internal suspend fun ContactViewModel.setExportExcelLoading() {
    exportExcelData.value = State.Loading
}
