/*
 * Declares transfer operations: a paged listing, print and Excel export, delete, add, edit and
 * three per-id lookups. The listing returns a Flow of PagingData, and every other member returns a
 * Flow of State.
 */
package com.garvatia.aino.kmp.data.repository

import androidx.paging.PagingData

import com.garvatia.aino.data.model.FileResult
import com.garvatia.aino.data.model.IdResponse
import com.garvatia.aino.data.model.OperationTransferRequest
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.TransferDetailsDataResponse
import com.garvatia.aino.data.model.TransferItemResponse
import com.garvatia.aino.data.model.TransferListPrintRequest
import com.garvatia.aino.data.model.TransferListRequest
import com.garvatia.aino.data.model.TransferMultiIdRequest

import kotlinx.coroutines.flow.Flow

interface TransferRepository {
    fun getTransferData(transferListRequest: TransferListRequest): Flow<PagingData<TransferItemResponse>>
    /**
     * Print and Excel export both take the same TransferListPrintRequest.
     */
    fun transferListPrint(transferListPrintRequest: TransferListPrintRequest): Flow<State<FileResult>>
    fun transferListExportExcel(transferListPrintRequest: TransferListPrintRequest): Flow<State<FileResult>>
    /**
     * Deletion takes a TransferMultiIdRequest rather than a single id.
     */
    fun deleteTransfer(transferMultiIdRequest: TransferMultiIdRequest): Flow<State<String>>
    fun addTransfer(operationTransferRequest: OperationTransferRequest): Flow<State<IdResponse>>
    fun editTransfer(operationTransferRequest: OperationTransferRequest): Flow<State<IdResponse>>
    /**
     * getTransferDetail and getTransferOperationData return an OperationTransferRequest, the type
     * that add and edit take; getTransferViewDetail returns a separate details response.
     */
    fun getTransferDetail(transferId: Long): Flow<State<OperationTransferRequest>>
    fun getTransferOperationData(transferId: Long): Flow<State<OperationTransferRequest>>
    fun getTransferViewDetail(transferId: Long): Flow<State<TransferDetailsDataResponse>>
}
