/*
 * Checks the contact mappers. getContactRequest builds the contact list request.
 * getContactTransactionRequest and getContactOtherRequest build the requests of a contact's detail
 * tabs. toContactMultiIdRequest turns a list of ids into a request. The tab mappers take their
 * date range and project from a ContactDetailFilterState; the column filters here carry no dates,
 * yet the range arrives as date, secondDate and BETWEEN.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import androidx.compose.runtime.mutableStateOf
import com.garvatia.aino.data.model.ContactOrderColumn
import com.garvatia.aino.data.model.ContactTransactionOrderColumn
import com.garvatia.aino.data.model.ContactType
import com.garvatia.aino.data.model.FilterType
import com.garvatia.aino.kmp.ui.model.ContactDetailFilterState
import com.garvatia.aino.kmp.ui.model.FilterMutableItem
import com.garvatia.aino.kmp.ui.model.columns.ContactFilter
import com.garvatia.aino.kmp.ui.model.columns.ContactOtherFilter
import com.garvatia.aino.kmp.ui.model.columns.ContactTransactionFilter
import io.github.kormium.decimal.Decimal
import kotlinx.datetime.LocalDate
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull

class ContactRequestMappingTest {
    /**
     * Each item gets an explicit filter type, with a second value for ranges.
     */
    private fun item(type: FilterType, value: String?, second: String? = null) =
        FilterMutableItem(mutableStateOf(type), mutableStateOf(value), mutableStateOf(second))

    /**
     * Shared detail state: its start and end become the date range, and 4 the project of the tab
     * requests.
     */
    private val detail = ContactDetailFilterState(
        startDate = LocalDate(2024, 3, 21),
        endDate = LocalDate(2025, 3, 20),
        projectId = 4,
    )

    @Test
    fun contactListFiltersMapToTheRequestFields() {
        val request = mapOf(
            ContactFilter.AccountingCode to item(FilterType.BETWEEN, "100", "200"),
            ContactFilter.ContactType to item(FilterType.EQUALS, "SUPPLIERS"),
            ContactFilter.Company to item(FilterType.CONTAINS, "Acme"),
            ContactFilter.NationalId to item(FilterType.CONTAINS, "0012"),
            ContactFilter.GroupSearch to item(FilterType.CONTAINS, "north"),
        ).getContactRequest(includeHidden = true)
        // No OrderColumn entry, so ID_DESC is the default order.
        assertEquals(ContactOrderColumn.ID_DESC, request.orderColumn)
        // The BETWEEN codes "100" and "200" parse to Long 100 and 200.
        assertEquals(100L, request.accountingCode)
        assertEquals(200L, request.secondAccountingCode)
        assertEquals(FilterType.BETWEEN, request.accountingCodeFilterType)
        // SUPPLIERS is matched as a ContactType name.
        assertEquals(ContactType.SUPPLIERS, request.type)
        assertEquals("Acme", request.company)
        assertEquals("0012", request.nationalId)
        assertEquals("north", request.groupSearch)
        // includeHidden comes from the argument, not from a filter.
        assertEquals(true, request.includeHidden)
        // Balance has no entry, so it stays null.
        assertNull(request.balance)
    }

    @Test
    fun transactionDebtorAndCreditorFiltersLandInTheirOwnFields() {
        val request = mapOf(
            ContactTransactionFilter.OrderColumn to item(FilterType.EQUALS, "DATE_ASC"),
            ContactTransactionFilter.Debtor to item(FilterType.GREATER_THAN, "10"),
            ContactTransactionFilter.Creditor to item(FilterType.BETWEEN, "1", "2.5"),
            ContactTransactionFilter.Diagnosis to item(FilterType.CONTAINS, "late"),
        ).getContactTransactionRequest(contactId = 7, detailFilters = detail)
        // DATE_ASC is a valid name and is kept as given.
        assertEquals(ContactTransactionOrderColumn.DATE_ASC, request.orderColumn)
        assertEquals(7L, request.contactId)
        // Debtor and creditor are separate fields with types of their own: "10" becomes Decimal 10
        // with GREATER_THAN.
        assertEquals(Decimal.of(10), request.debtor)
        assertEquals(FilterType.GREATER_THAN, request.debtorFilterType)
        assertEquals(Decimal.of(1), request.creditor)
        // The second value "2.5" parses to Decimal 2.5.
        assertEquals(Decimal.parse("2.5"), request.secondCreditor)
        assertEquals(FilterType.BETWEEN, request.creditorFilterType)
        assertEquals("late", request.diagnosis)
        assertEquals(detail.startDate, request.date)
        assertEquals(detail.endDate, request.secondDate)
        // BETWEEN here comes from the detail range, not from any column filter.
        assertEquals(FilterType.BETWEEN, request.dateFilterType)
        assertEquals(4L, request.projectId)
    }

    @Test
    fun otherTabCarriesTheSelectedAccountAndDiagnosis() {
        val request = mapOf(
            ContactOtherFilter.Balance to item(FilterType.LESS_THAN, "x"),
            ContactOtherFilter.Diagnosis to item(FilterType.CONTAINS, "fee"),
        ).getContactOtherRequest(contactId = 7, detailFilters = detail, accountId = 12)
        // accountId is the selected account passed to the mapper.
        assertEquals(12L, request.accountId)
        // The unparsable "x" gives a null balance, but its LESS_THAN type is still sent.
        assertNull(request.balance)
        assertEquals(FilterType.LESS_THAN, request.balanceFilterType)
        assertEquals("fee", request.diagnosis)
        assertEquals(detail.endDate, request.secondDate)
    }

    @Test
    fun multiIdRequestDropsRepeatedIdsInOrder() {
        // The repeated 3 is dropped and first-seen order kept, so [3, 1, 3] gives [3, 1].
        assertEquals(listOf(3L, 1L), listOf(3L, 1L, 3L).toContactMultiIdRequest().list.map { it.contactId })
    }
}
