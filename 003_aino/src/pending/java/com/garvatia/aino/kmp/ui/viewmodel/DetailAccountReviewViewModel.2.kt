package com.garvatia.aino.kmp.ui.viewmodel

import androidx.compose.runtime.mutableStateOf
import com.garvatia.aino.data.model.DetailAccountReviewAccountListRequest
import com.garvatia.aino.data.model.DetailType
import com.garvatia.aino.data.model.FilterType
import com.garvatia.aino.data.model.LedgerReportRequest
import com.garvatia.aino.kmp.ui.model.FilterMutableItem
import com.garvatia.aino.kmp.ui.model.SourceDetailFilterState
import com.garvatia.aino.kmp.ui.model.columns.JournalReportStatusFilter
import com.garvatia.aino.kmp.ui.model.columns.LedgerReportFilter

fun Map<LedgerReportFilter, FilterMutableItem>.toDetailAccountReviewAccountListRequest(
    topFilters: SourceDetailFilterState,
    selection: DetailAccountReviewSelectionState,
    searchText: String,
): DetailAccountReviewAccountListRequest? {
    // With no selected detail id, no request is built and null is returned.
    val selectedDetailId = selection.detailId ?: return null
    // The status filter stores the enum name; unknown names are ignored.
    val status = this[LedgerReportFilter.Status]
        ?.value
        ?.value
        ?.let { runCatching { JournalReportStatusFilter.valueOf(it) }.getOrNull() }
        ?.status

    // Each detail type routes the same id into at most one of productId, contactId or sourceId. A
    // type outside these lists leaves all three null.
    return DetailAccountReviewAccountListRequest(
        name = searchText.trim().takeIf(String::isNotBlank),
        productId = selectedDetailId.takeIf {
            selection.detailType == DetailType.PRODUCT || selection.detailType == DetailType.SERVICE
        },
        contactId = selectedDetailId.takeIf {
            selection.detailType == DetailType.CONTACT || selection.detailType == DetailType.SHAREHOLDER
        },
        sourceId = selectedDetailId.takeIf {
            selection.detailType == DetailType.BANK ||
                selection.detailType == DetailType.CASH ||
                selection.detailType == DetailType.WALLET
        },
        startDate = topFilters.startDate,
        endDate = topFilters.endDate,
        projectId = topFilters.projectId,
        status = status,
    )
}

private fun numberFilter(): FilterMutableItem =
    FilterMutableItem(mutableStateOf(FilterType.EQUALS))

private fun textFilter(): FilterMutableItem =
    FilterMutableItem(mutableStateOf(FilterType.CONTAINS))

/**
 * True only when exactly one of the three ids is set. None or several give false.
 */
private fun LedgerReportRequest.hasSelectedDetail(): Boolean =
    listOfNotNull(this.productId, this.contactId, this.sourceId).size == 1
