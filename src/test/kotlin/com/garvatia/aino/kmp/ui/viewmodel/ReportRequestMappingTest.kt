/*
 * Drives toLedgerReportRequest and toTrialBalanceRequest with one SourceDetailFilterState covering
 * 2024 with project 4. The ledger request joins the column filters with a LedgerSelectionState,
 * whose detail type decides whether the detail id goes as sourceId or as contactId. The trial
 * balance request sends an amount filter only for a column that is visible at the chosen column
 * count and whose first value parses.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import androidx.compose.runtime.mutableStateOf
import com.garvatia.aino.data.model.DetailType
import com.garvatia.aino.data.model.DocumentStatus
import com.garvatia.aino.data.model.FilterType
import com.garvatia.aino.data.model.LedgerReportOrderColumn
import com.garvatia.aino.data.model.TrialBalanceAmountColumn
import com.garvatia.aino.kmp.ui.model.FilterMutableItem
import com.garvatia.aino.kmp.ui.model.SourceDetailFilterState
import com.garvatia.aino.kmp.ui.model.columns.LedgerReportFilter
import com.garvatia.aino.kmp.ui.model.columns.TrialBalanceFilter
import io.github.kormium.decimal.Decimal
import kotlinx.datetime.LocalDate
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull

/**
 * Report column filters as the view models hold them, mapped to the requests they send.
 */
class ReportRequestMappingTest {
    /**
     * Builds one filter item. Its type defaults to EQUALS, and an optional second value serves
     * BETWEEN ranges.
     */
    private fun filter(value: String?, second: String? = null, type: FilterType = FilterType.EQUALS) =
        FilterMutableItem(mutableStateOf(type), mutableStateOf(value), mutableStateOf(second))

    /**
     * Start 2024-01-01 becomes startDate, and 4 becomes the projectId of the ledger requests.
     */
    private val topFilters = SourceDetailFilterState(LocalDate(2024, 1, 1), LocalDate(2024, 12, 31), 4)

    @Test
    fun ledgerFiltersAndSelectionBecomeTheRequest() {
        val request = mapOf(
            LedgerReportFilter.OrderColumn to filter("DATE_DESC"),
            LedgerReportFilter.Status to filter("CONFIRMED"),
            LedgerReportFilter.Date to filter("2024-02-01", "2024-03-01", FilterType.BETWEEN),
            LedgerReportFilter.DocumentNumber to filter("12"),
            LedgerReportFilter.Description to filter("rent", type = FilterType.CONTAINS),
            LedgerReportFilter.Debtor to filter("10.5", "20", FilterType.BETWEEN),
        ).toLedgerReportRequest(topFilters, LedgerSelectionState(7, "Bank", DetailType.BANK, 3))
        assertEquals(LedgerReportOrderColumn.DATE_DESC, request.orderColumn)
        // CONFIRMED is matched as a DocumentStatus name.
        assertEquals(DocumentStatus.CONFIRMED, request.status)
        // The selection's first value, 7, is the account id.
        assertEquals(7, request.accountId)
        // A bank detail goes to sourceId alone.
        assertEquals(3, request.sourceId)
        assertNull(request.contactId)
        assertNull(request.productId)
        // startDate comes from the top filters, while date and secondDate come from the column's
        // own BETWEEN filter, so both ranges are sent.
        assertEquals(LocalDate(2024, 1, 1), request.startDate)
        assertEquals(4, request.projectId)
        // The ISO strings parse to LocalDate.
        assertEquals(LocalDate(2024, 2, 1), request.date)
        assertEquals(LocalDate(2024, 3, 1), request.secondDate)
        assertEquals(FilterType.BETWEEN, request.dateFilterType)
        // The string "12" becomes the number 12.
        assertEquals(12, request.documentNumber)
        assertEquals("rent", request.description)
        assertEquals(FilterType.CONTAINS, request.descriptionFilterType)
        // "10.5" and "20" fill debtor and secondDebtor as Decimals.
        assertEquals(Decimal("10.5"), request.debtor)
        assertEquals(Decimal("20"), request.secondDebtor)
        // Creditor has no filter, so it stays null.
        assertNull(request.creditor)
    }

    @Test
    fun ledgerFallsBackOnUnknownOrderAndStatus() {
        val request = mapOf(
            LedgerReportFilter.OrderColumn to filter("DOCUMENT_NUMBER_ASC"),
            LedgerReportFilter.Status to filter("ALL"),
        ).toLedgerReportRequest(topFilters, LedgerSelectionState(7, "Sales", DetailType.SHAREHOLDER, 9))
        // Only date order is offered; ALL sends no status.
        assertEquals(LedgerReportOrderColumn.DATE_ASC, request.orderColumn)
        assertNull(request.status)
        // A SHAREHOLDER detail sends its id 9 as contactId, and sourceId stays null.
        assertEquals(9, request.contactId)
        assertNull(request.sourceId)
    }

    @Test
    fun ledgerSendsTheContactPickedOnAGroupAccount() {
        // A group account (detail type ACCOUNT) offers the contact picker: its pick goes as contactId.
        val request = emptyMap<LedgerReportFilter, FilterMutableItem>().toLedgerReportRequest(topFilters, LedgerSelectionState(2, "Current assets", DetailType.ACCOUNT, 5))
        // An empty filter map is accepted; only the selection is mapped.
        assertEquals(5, request.contactId)
    }

    @Test
    fun trialBalanceSendsOnlyVisibleAmountFilters() {
        // Configs are built from an empty map, and values are then set on their states.
        val filters = trialBalanceFilterConfigs(emptyMap())
        filters.getValue(TrialBalanceFilter.Account).value.value = "cash"
        filters.getValue(TrialBalanceFilter.OpeningDebit).value.value = "5"
        filters.getValue(TrialBalanceFilter.TurnoverCredit).value.value = "7"
        filters.getValue(TrialBalanceFilter.TurnoverCredit).secondValue.value = "x"
        // "nope" does not parse, so the BalanceDebit filter is dropped.
        filters.getValue(TrialBalanceFilter.BalanceDebit).value.value = "nope"

        val request = filters.toTrialBalanceRequest(topFilters, TrialBalanceSelectionState(columnCount = 4))
        assertEquals("cash", request.account)
        assertEquals(FilterType.CONTAINS, request.accountFilterType)
        // Opening columns are hidden at four columns, and an unparsable first value drops its filter.
        assertEquals(listOf(TrialBalanceAmountColumn.TURNOVER_CREDIT), request.amountFilters.map { it.column })
        assertEquals(Decimal("7"), request.amountFilters.single().value)
        // The unparsable second value x becomes null, yet the filter itself stays.
        assertNull(request.amountFilters.single().secondValue)

        // At eight columns OPENING_DEBIT is sent as well; BalanceDebit is still dropped for its
        // bad value.
        val wide = filters.toTrialBalanceRequest(topFilters, TrialBalanceSelectionState(columnCount = 8))
        assertEquals(
            listOf(TrialBalanceAmountColumn.OPENING_DEBIT, TrialBalanceAmountColumn.TURNOVER_CREDIT),
            wide.amountFilters.map { it.column },
        )
    }
}
