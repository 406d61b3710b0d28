/*
 * Sets productViewExportExcelData to State.Loading, so observers see the export as loading before
 * any result arrives.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.FileResult
import com.garvatia.aino.data.model.State

import kotlinx.coroutines.flow.FlowCollector

internal suspend fun ProductViewModel.productAllTabsExportExcelStart(collector: FlowCollector<State<FileResult>>) {
    productViewExportExcelData.value = State.Loading
}
