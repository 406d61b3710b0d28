/*
 * Marks the all-tabs export as in progress by setting contactViewExportExcelData, the field the
 * single-view export also uses, to State.Loading.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.State

internal suspend fun ContactViewModel.setContactViewAllTabsExportLoading() {
    contactViewExportExcelData.value = State.Loading
}
