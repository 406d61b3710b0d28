/*
 * Sends a print request for one contact tab and mirrors the result into contactViewPrintData. It
 * follows the same tab-by-tab path as the Excel export: it builds a request from the view model's
 * contact id and detail filters, then calls contactRepository or chequeRepository. Unlike the
 * export, every tab passes the caller's pageType and printColumnList unchanged.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.CashFlowDirection
import com.garvatia.aino.data.model.ChequeListPrintRequest
import com.garvatia.aino.data.model.ContactDraftListPrintRequest
import com.garvatia.aino.data.model.ContactOtherListPrintRequest
import com.garvatia.aino.data.model.ContactProductTradeListPrintRequest
import com.garvatia.aino.data.model.ContactTransactionListPrintRequest
import com.garvatia.aino.data.model.PageType
import com.garvatia.aino.data.model.PrintColumn
import com.garvatia.aino.data.model.State
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.onStart

/**
 * pageType and printColumnList are fixed when the action is built. They are passed unchanged,
 * without filtering, into whichever print request the tab selects.
 */
class ContactViewPrintAction(
    private val tab: Int,
    private val viewModel: ContactViewModel,
    private val pageType: PageType,
    private val printColumnList: List<PrintColumn>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Any tab outside 1 to 7 returns before a flow exists. In that case contactViewPrintData
        // keeps its previous value and no Loading is shown.
        val flow = when (tab) {
            1 -> {
                val request = viewModel.contactTransactionFilterConfigs.getContactTransactionRequest(
                                        viewModel.transactionContactId.value,
                    viewModel.contactDetailFilters.value
                )
                // Tabs 1 and 2 both wrap their request in ContactTransactionListPrintRequest. They
                // differ only in the filter config and the repository call used.
                viewModel.contactRepository.contactTransactionListPrint(
                    ContactTransactionListPrintRequest(request, pageType, printColumnList)
                )
            }

            2 -> {
                val request = viewModel.contactTransactionDetailsFilterConfigs.getContactTransactionRequest(
                                        viewModel.transactionContactId.value,
                    viewModel.contactDetailFilters.value
                )
                viewModel.contactRepository.contactTransactionDetailsListPrint(
                    ContactTransactionListPrintRequest(request, pageType, printColumnList)
                )
            }

            3 -> {
                val request = viewModel.contactProductTradeFilterConfigs.getContactProductTradeRequest(
                                        viewModel.transactionContactId.value,
                    viewModel.contactDetailFilters.value
                )
                viewModel.contactRepository.contactProductTradeListPrint(
                    ContactProductTradeListPrintRequest(request, pageType, printColumnList)
                )
            }

            4 -> {
                // Received and paid cheques share chequeListPrint. The CashFlowDirection passed to
                // the filter config is what separates them.
                val request = viewModel.contactReceivedChequeFilterConfigs.getReceiveChequeRequest(
                                        CashFlowDirection.RECEIVE,
                    viewModel.transactionContactId.value,
                    viewModel.contactDetailFilters.value
                )
                // The full printColumnList is sent here. The export action, by contrast, derives
                // cheque columns from hidden column ids.
                viewModel.chequeRepository.chequeListPrint(
                    ChequeListPrintRequest(
                        request,
                        pageType,
                        printColumnList
                    )
                )
            }

            5 -> {
                val request = viewModel.contactPaidChequeFilterConfigs.getPaymentChequeRequest(
                                        CashFlowDirection.PAYMENT,
                    viewModel.transactionContactId.value,
                    viewModel.contactDetailFilters.value
                )
                viewModel.chequeRepository.chequeListPrint(
                    ChequeListPrintRequest(
                        request,
                        pageType,
                        printColumnList
                    )
                )
            }

            6 -> {
                val request = viewModel.contactDraftFilterConfigs.getContactDraftRequest(
                                        viewModel.transactionContactId.value,
                    viewModel.contactDetailFilters.value
                )
                viewModel.contactRepository.contactDraftListPrint(
                    ContactDraftListPrintRequest(
                        request,
                        pageType,
                        printColumnList
                    )
                )
            }

            7 -> {
                // Tab 7 additionally scopes the request to selectedContactOtherAccountId as read
                // at this moment.
                val request = viewModel.contactOtherFilterConfigs.getContactOtherRequest(
                                        viewModel.transactionContactId.value,
                    viewModel.contactDetailFilters.value,
                    viewModel.selectedContactOtherAccountId.value
                )
                viewModel.contactRepository.contactOtherListPrint(
                    ContactOtherListPrintRequest(request, pageType, printColumnList)
                )
            }

            else -> return
        }
        // Loading is set in onStart, so it appears before any repository emission. Each later
        // State replaces it in order as the flow emits.
        flow
            .onStart {
                viewModel.contactViewPrintData.value = State.Loading
            }
            .collect {
                viewModel.contactViewPrintData.value = it
            }
    }
}
