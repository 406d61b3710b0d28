/*
 * Builds filter maps in two ways: by hand with the filter helper, or with the create…FilterConfigs
 * factories, whose values are then set through their state holders. Each test checks the fields a
 * mapper fills. A BETWEEN filter fills a first field, a second field and a filter type. An unknown
 * order name falls back to a default, while an unknown cheque status throws. Configs from a
 * factory bring defaults of their own, such as the receive cheque order and CONTAINS on text
 * columns.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import androidx.compose.runtime.mutableStateOf
import com.garvatia.aino.data.model.CashFlowDirection
import com.garvatia.aino.data.model.CashFlowListType
import com.garvatia.aino.data.model.CashFlowType
import com.garvatia.aino.data.model.ChequeOrderColumn
import com.garvatia.aino.data.model.ChequeStatus
import com.garvatia.aino.data.model.FilterType
import com.garvatia.aino.data.model.InvoiceOrderColumn
import com.garvatia.aino.data.model.InvoiceType
import com.garvatia.aino.data.model.TransferOrderColumn
import com.garvatia.aino.kmp.ui.model.FilterMutableItem
import com.garvatia.aino.kmp.ui.model.columns.PaymentChequeFilter
import com.garvatia.aino.kmp.ui.model.columns.ReceiveChequeFilter
import com.garvatia.aino.kmp.ui.model.columns.SourceCashFlowFilter
import com.garvatia.aino.kmp.ui.model.columns.TransferFilter
import com.garvatia.aino.kmp.ui.model.columns.WasteInvoiceFilter
import io.github.kormium.decimal.Decimal
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertNull

/**
 * The transfer, cheque, waste-invoice and cash-flow item filters as their view models hold them,
 * mapped to the list requests they send.
 */
class BooksRequestMappingTest {
    /**
     * Builds one filter item. Its type defaults to EQUALS, and an optional second value serves
     * BETWEEN ranges.
     */
    private fun filter(value: String?, second: String? = null, type: FilterType = FilterType.EQUALS) =
        FilterMutableItem(mutableStateOf(type), mutableStateOf(value), mutableStateOf(second))

    @Test
    fun transferFiltersBecomeRangesAndAnUnknownOrderFallsBack() {
        val request = getTransferRequest(
            mapOf(
                TransferFilter.OrderColumn to filter("NOPE"),
                TransferFilter.Number to filter("3", "9", FilterType.BETWEEN),
                TransferFilter.AmountPrice to filter("12.5"),
                TransferFilter.ReferenceFrom to filter("R-1", type = FilterType.CONTAINS),
            )
        )
        // NOPE matches no TransferOrderColumn, so the order falls back to DATE_DESC instead of
        // failing.
        assertEquals(TransferOrderColumn.DATE_DESC, request.orderColumn)
        // The range strings "3" and "9" parse to Long for number and secondNumber.
        assertEquals(3L, request.number)
        assertEquals(9L, request.secondNumber)
        assertEquals(FilterType.BETWEEN, request.numberFilterType)
        // "12.5" parses to Decimal and is compared by Decimal equality.
        assertEquals(Decimal.parse("12.5"), request.amountPrice)
        assertEquals("R-1", request.referenceFrom)
        assertEquals(FilterType.CONTAINS, request.referenceFromFilterType)
        // A column with no entry in the map leaves its field null.
        assertNull(request.to)
    }

    @Test
    fun receivedChequesSendTheBranchAndPaidOnesDoNot() {
        // The OVERDUE status given to the factory becomes the request type.
        val received = createReceiveChequeFilterConfigs(ChequeStatus.OVERDUE)
        // Setting value.value is how typed text reaches the mapper.
        received.getValue(ReceiveChequeFilter.Branch).value.value = "North"
        val receiveRequest = received.getReceiveChequeRequest(CashFlowDirection.RECEIVE, contactId = 7)
        assertEquals(CashFlowDirection.RECEIVE, receiveRequest.direction)
        assertEquals(ChequeStatus.OVERDUE, receiveRequest.type)
        // No order was set, so the order is the receive factory's default.
        assertEquals(ChequeOrderColumn.FOLLOW_UP_PRIORITY_DESC, receiveRequest.orderColumn)
        assertEquals("North", receiveRequest.branch)
        // The Branch config defaults to CONTAINS.
        assertEquals(FilterType.CONTAINS, receiveRequest.branchFilterType)
        // contactId comes from the mapper argument, not from a filter.
        assertEquals(7L, receiveRequest.contactId)

        val paid = createPaymentChequeFilterConfigs(null)
        paid.getValue(PaymentChequeFilter.Bank).value.value = "Bank A"
        val paymentRequest = paid.getPaymentChequeRequest(CashFlowDirection.PAYMENT)
        assertEquals("Bank A", paymentRequest.bank)
        // A null status leaves type null, and the payment request carries no branch at all.
        assertNull(paymentRequest.type)
        assertNull(paymentRequest.branch)
    }

    @Test
    fun anUnknownChequeStatusFailsTheRequest() {
        val configs = createReceiveChequeFilterConfigs(null)
        configs.getValue(ReceiveChequeFilter.Status).value.value = "NOPE"
        // Unlike the transfer order, an unparsable status is not replaced by a default.
        assertFailsWith<IllegalArgumentException> { configs.getReceiveChequeRequest(CashFlowDirection.RECEIVE) }
    }

    @Test
    fun wasteInvoicesFilterOnDescriptionOnly() {
        val configs = createWasteInvoiceFilterConfigs()
        configs.getValue(WasteInvoiceFilter.Description).value.value = "broken"
        // TotalPrice gets a range from 1 to 5; only its second value is checked below.
        configs.getValue(WasteInvoiceFilter.TotalPrice).apply { value.value = "1"; secondValue.value = "5" }
        val request = configs.getWasteInvoiceRequest(InvoiceType.WASTE)
        assertEquals(InvoiceType.WASTE, request.type)
        assertEquals(InvoiceOrderColumn.DATE_DESC, request.orderColumn)
        assertEquals("broken", request.description)
        assertEquals(FilterType.CONTAINS, request.descriptionFilterType)
        assertEquals(Decimal.parse("5"), request.secondTotalPrice)
        assertNull(request.status)
        // Status and remaining stay null for waste invoices.
        assertNull(request.remaining)
    }

    @Test
    fun cashFlowItemsSendAccountAndContactNames() {
        val request = mapOf(
            SourceCashFlowFilter.AccountName to filter("Safe", type = FilterType.CONTAINS),
            SourceCashFlowFilter.ContactName to filter("Ali", type = FilterType.CONTAINS),
        ).getSourceCashFlowRequest(CashFlowType.OTHER, direction = CashFlowDirection.PAYMENT)
        // This mapper sets listType ITEMS without any filter for it.
        assertEquals(CashFlowListType.ITEMS, request.listType)
        assertEquals(CashFlowDirection.PAYMENT, request.direction)
        assertEquals("Safe", request.accountName)
        // The ContactName filter lands in detailName.
        assertEquals("Ali", request.detailName)
        // Invoice number has no entry, so it stays null.
        assertNull(request.invoiceNumber)
    }
}
