/*
 * Declares the cash-flow data operations: paged entry and transaction lists, detail loading,
 * adding and editing receipts and payments, printing, exporting and deleting. Single-result calls
 * return Flow<State<...>>, while list calls return Flow<PagingData>. Several methods also take a
 * CashFlowDirection alongside their request.
 */
package com.garvatia.aino.kmp.data.repository

import androidx.paging.PagingData

import com.garvatia.aino.data.model.AddPaymentRequest
import com.garvatia.aino.data.model.AddReceiveRequest
import com.garvatia.aino.data.model.CashFlowDetailRequest
import com.garvatia.aino.data.model.CashFlowDetailsDataResponse
import com.garvatia.aino.data.model.CashFlowDirection
import com.garvatia.aino.data.model.CashFlowItemResponse
import com.garvatia.aino.data.model.CashFlowListPrintRequest
import com.garvatia.aino.data.model.CashFlowListRequest
import com.garvatia.aino.data.model.CashFlowTransactionListItem
import com.garvatia.aino.data.model.CashFlowTransactionListRequest
import com.garvatia.aino.data.model.EditPaymentRequest
import com.garvatia.aino.data.model.EditReceiveRequest
import com.garvatia.aino.data.model.FileResult
import com.garvatia.aino.data.model.IdResponse
import com.garvatia.aino.data.model.PrintCashFlowReceiptRequest
import com.garvatia.aino.data.model.State

import kotlinx.coroutines.flow.Flow

interface CashFlowRepository {

    /**
     * Paged results have no State wrapper, so loading and failures surface through the Paging
     * library's own load states.
     */
    fun getCashFlowData(
        direction: CashFlowDirection,
        cashFlowListRequest: CashFlowListRequest
    ): Flow<PagingData<CashFlowItemResponse>>


    fun getCashFlowDetail(
        request: CashFlowDetailRequest
    ): Flow<State<CashFlowDetailsDataResponse>>

    /**
     * Takes the same request type and returns the same response type as getCashFlowDetail.
     */
    fun getCashFlowOperationData(
        request: CashFlowDetailRequest
    ): Flow<State<CashFlowDetailsDataResponse>>


    fun getCashFlowTransactionList(
        request: CashFlowTransactionListRequest,
    ): Flow<PagingData<CashFlowTransactionListItem>>

    /**
     * Adding a receipt or a payment returns an IdResponse, while editReceive and editPayment
     * return a String state.
     */
    fun addReceive(
        request: AddReceiveRequest
    ): Flow<State<IdResponse>>

    fun editReceive(  request: EditReceiveRequest
    ): Flow<State<String>>

    fun addPayment(  request: AddPaymentRequest
    ): Flow<State<IdResponse>>

    fun editPayment(
        request: EditPaymentRequest
    ): Flow<State<String>>

    /**
     * Printing and Excel export share the request type and both produce a FileResult.
     */
    fun cashFlowListPrint(direction: CashFlowDirection, cashFlowListPrintRequest: CashFlowListPrintRequest): Flow<State<FileResult>>

    fun cashFlowListExportExcel(direction: CashFlowDirection, cashFlowListPrintRequest: CashFlowListPrintRequest): Flow<State<FileResult>>

    fun printCashFlowReceipts(request: PrintCashFlowReceiptRequest): Flow<State<FileResult>>

    /**
     * Deletes several ids in one call for the given direction.
     */
    fun deleteCashFlow(direction: CashFlowDirection,ids: List<Long>): Flow<State<String>>
}
