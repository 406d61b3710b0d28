/*
 * Marks the single-view export as in progress by setting contactViewExportExcelData, which the
 * all-tabs export shares, to State.Loading.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.State

internal suspend fun ContactViewModel.setContactViewExportLoading() {
    contactViewExportExcelData.value = State.Loading
}
