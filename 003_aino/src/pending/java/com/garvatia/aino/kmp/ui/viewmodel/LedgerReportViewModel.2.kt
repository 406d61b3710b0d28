package com.garvatia.aino.kmp.ui.viewmodel

import androidx.compose.runtime.mutableStateOf
import com.garvatia.aino.data.model.DetailType
import com.garvatia.aino.data.model.FilterType
import com.garvatia.aino.data.model.LedgerReportOrderColumn
import com.garvatia.aino.data.model.LedgerReportRequest
import com.garvatia.aino.kmp.ui.component.getFilterSecondValue
import com.garvatia.aino.kmp.ui.component.getFilterType
import com.garvatia.aino.kmp.ui.component.getFilterValue
import com.garvatia.aino.kmp.ui.model.FilterItem
import com.garvatia.aino.kmp.ui.model.FilterMutableItem
import com.garvatia.aino.kmp.ui.model.SourceDetailFilterState
import com.garvatia.aino.kmp.ui.model.columns.JournalReportStatusFilter
import com.garvatia.aino.kmp.ui.model.columns.LedgerReportFilter
import com.garvatia.aino.utils.toDecimal
import io.github.kormium.decimal.Decimal
import kotlinx.datetime.LocalDate

/**
 * Builds a ledger request from the column filters, the shared top filters and the selected account
 * and detail.
 */
fun Map<LedgerReportFilter, FilterMutableItem>.toLedgerReportRequest(
    topFilters: SourceDetailFilterState,
    selection: LedgerSelectionState
): LedgerReportRequest {
    // Reads each filter's mutable state once, so the whole request is built from a single
    // snapshot.
    val values = mapValues {
        FilterItem(it.value.filterType.value, it.value.value.value, it.value.secondValue.value)
    }
    // Re-keyed by the filter's enum name for the string-keyed filter lookups below.
    val filters = values.mapKeys { it.key.name }.toMutableMap()

    // Yields null when the filter has no value, so that bound is left out of the request.
    fun decimal(filter: LedgerReportFilter): Decimal? = filters.getFilterValue<Decimal>(filter)?.toDecimal()

    fun secondDecimal(filter: LedgerReportFilter): Decimal? =
        filters.getFilterSecondValue<Decimal>(filter)?.toDecimal()

    // Unknown status names are ignored instead of failing the request
    val status = values[LedgerReportFilter.Status]?.value
        ?.let { runCatching { JournalReportStatusFilter.valueOf(it) }.getOrNull() }
        ?.status
    val detailId = selection.detailId
    // The one detail id goes to at most one of product, contact or source, chosen by detail type.
    // A CONTACT selection sends contactId only, and any type outside these three groups sends
    // none.
    val productId = detailId.takeIf {
        selection.detailType == DetailType.PRODUCT || selection.detailType == DetailType.SERVICE
    }
    val contactId = detailId.takeIf {
        selection.detailType == DetailType.CONTACT || selection.detailType == DetailType.SHAREHOLDER
    }
    val sourceId = detailId.takeIf {
        selection.detailType == DetailType.BANK ||
            selection.detailType == DetailType.CASH ||
            selection.detailType == DetailType.WALLET
    }
    // An order name that is missing or unknown, or any column other than DATE_DESC, becomes
    // DATE_ASC.
    return LedgerReportRequest(
        orderColumn = values[LedgerReportFilter.OrderColumn]?.value
            ?.let { runCatching { LedgerReportOrderColumn.valueOf(it) }.getOrNull() }
            ?.toLedgerDateOrder()
            ?: LedgerReportOrderColumn.DATE_ASC,
        accountId = selection.accountId,
        productId = productId,
        contactId = contactId,
        sourceId = sourceId,
        startDate = topFilters.startDate,
        endDate = topFilters.endDate,
        projectId = topFilters.projectId,
        status = status,
        date = filters.getFilterValue<LocalDate>(LedgerReportFilter.Date),
        dateSecondValue = filters.getFilterSecondValue<LocalDate>(LedgerReportFilter.Date),
        dateFilterType = filters.getFilterType(LedgerReportFilter.Date),
        documentNumber = filters.getFilterValue<Long>(LedgerReportFilter.DocumentNumber),
        documentNumberSecondValue = filters.getFilterSecondValue<Long>(LedgerReportFilter.DocumentNumber),
        documentNumberFilterType = filters.getFilterType(LedgerReportFilter.DocumentNumber),
        account = filters.getFilterValue<String>(LedgerReportFilter.Account),
        accountFilterType = filters.getFilterType(LedgerReportFilter.Account),
        detail = filters.getFilterValue<String>(LedgerReportFilter.Detail),
        detailFilterType = filters.getFilterType(LedgerReportFilter.Detail),
        description = filters.getFilterValue<String>(LedgerReportFilter.Description),
        descriptionFilterType = filters.getFilterType(LedgerReportFilter.Description),
        debtor = decimal(LedgerReportFilter.Debtor),
        debtorSecond = secondDecimal(LedgerReportFilter.Debtor),
        debtorFilterType = filters.getFilterType(LedgerReportFilter.Debtor),
        creditor = decimal(LedgerReportFilter.Creditor),
        creditorSecond = secondDecimal(LedgerReportFilter.Creditor),
        creditorFilterType = filters.getFilterType(LedgerReportFilter.Creditor),
        balance = decimal(LedgerReportFilter.Balance),
        balanceSecond = secondDecimal(LedgerReportFilter.Balance),
        balanceFilterType = filters.getFilterType(LedgerReportFilter.Balance),
        diagnosis = filters.getFilterValue<String>(LedgerReportFilter.Diagnosis),
        diagnosisFilterType = filters.getFilterType(LedgerReportFilter.Diagnosis),
    )
}

// Only date ordering is supported; any other column falls back to ascending date
fun LedgerReportOrderColumn.toLedgerDateOrder(): LedgerReportOrderColumn = when (this) {
    // DATE_DESC is the only value kept as it is.
    LedgerReportOrderColumn.DATE_DESC -> LedgerReportOrderColumn.DATE_DESC
    else -> LedgerReportOrderColumn.DATE_ASC
}

/**
 * Numeric column filters start as exact matches.
 */
private fun ledgerNumberFilter(): FilterMutableItem =
    FilterMutableItem(filterType = mutableStateOf(FilterType.EQUALS))

/**
 * Text column filters start as substring matches.
 */
private fun ledgerTextFilter(): FilterMutableItem =
    FilterMutableItem(filterType = mutableStateOf(FilterType.CONTAINS))
