/*
 * Turns the current filters for one contact tab into an Excel export call and mirrors that call's
 * result into the view model. invoke reads transactionContactId and contactDetailFilters from the
 * view model, and for tab 7 also selectedContactOtherAccountId. It passes them through the tab's
 * filter config to build a request, then calls contactRepository or chequeRepository to get a flow
 * of State values. That flow is collected in the calling coroutine, so invoke suspends until the
 * export flow completes.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.CashFlowDirection
import com.garvatia.aino.data.model.ChequeListPrintRequest
import com.garvatia.aino.data.model.State
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.onStart

/**
 * Exports the list behind the given contact tab to Excel, publishing progress and result through
 * contactViewExportExcelData.
 */
class ContactViewExportExcelAction(
    private val tab: Int,
    private val viewModel: ContactViewModel,
    private val hiddenChequeColumnIds: Set<Int>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Tabs 1 to 7 each pick their own filter configs and export call; any other tab returns
        // without touching contactViewExportExcelData.
        val flow = when (tab) {
            1 -> {
                // The view model values are read once, when invoke runs. Filter changes made while
                // the export is running do not affect this request.
                val request = viewModel.contactTransactionFilterConfigs.getContactTransactionRequest(
                                        viewModel.transactionContactId.value,
                    viewModel.contactDetailFilters.value
                )
                viewModel.contactRepository.contactTransactionListExportExcel(request)
            }

            2 -> {
                val request = viewModel.contactTransactionDetailsFilterConfigs.getContactTransactionRequest(
                                        viewModel.transactionContactId.value,
                    viewModel.contactDetailFilters.value
                )
                viewModel.contactRepository.contactTransactionDetailsListExportExcel(request)
            }

            3 -> {
                val request = viewModel.contactProductTradeFilterConfigs.getContactProductTradeRequest(
                                        viewModel.transactionContactId.value,
                    viewModel.contactDetailFilters.value
                )
                viewModel.contactRepository.contactProductTradeListExportExcel(request)
            }

            4 -> {
                // Cheque tabs go through chequeRepository. The direction is fixed by the tab
                // rather than by the filters.
                val request = viewModel.contactReceivedChequeFilterConfigs.getReceiveChequeRequest(
                                        CashFlowDirection.RECEIVE,
                    viewModel.transactionContactId.value,
                    viewModel.contactDetailFilters.value
                )
                // The second slot is passed as null here, where the print action passes a page
                // type. The columns come from this tab's column helper, fed with
                // hiddenChequeColumnIds.
                viewModel.chequeRepository.chequeListExportExcel(
                    ChequeListPrintRequest(
                        request,
                        null,
                        contactReceivedChequeExcelColumns(hiddenChequeColumnIds)
                    )
                )
            }

            5 -> {
                // Same shape as tab 4, but with PAYMENT and the paid-cheque column helper.
                val request = viewModel.contactPaidChequeFilterConfigs.getPaymentChequeRequest(
                                        CashFlowDirection.PAYMENT,
                    viewModel.transactionContactId.value,
                    viewModel.contactDetailFilters.value
                )
                viewModel.chequeRepository.chequeListExportExcel(
                    ChequeListPrintRequest(
                        request,
                        null,
                        contactPaidChequeExcelColumns(hiddenChequeColumnIds)
                    )
                )
            }

            6 -> {
                val request = viewModel.contactDraftFilterConfigs.getContactDraftRequest(
                                        viewModel.transactionContactId.value,
                    viewModel.contactDetailFilters.value
                )
                viewModel.contactRepository.contactDraftListExportExcel(request)
            }

            7 -> {
                // This is the only tab whose request also takes the selected other-account id.
                val request = viewModel.contactOtherFilterConfigs.getContactOtherRequest(
                                        viewModel.transactionContactId.value,
                    viewModel.contactDetailFilters.value,
                    viewModel.selectedContactOtherAccountId.value
                )
                viewModel.contactRepository.contactOtherListExportExcel(request)
            }

            else -> return
        }
        // onStart publishes Loading before the repository flow starts. Each emitted State then
        // overwrites it, so the last emission is the value left in contactViewExportExcelData.
        flow
            .onStart {
                viewModel.contactViewExportExcelData.value = State.Loading
            }
            .collect {
                viewModel.contactViewExportExcelData.value = it
            }
    }
}
