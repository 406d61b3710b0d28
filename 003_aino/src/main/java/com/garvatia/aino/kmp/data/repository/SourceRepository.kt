/*
 * Declares source operations: paged listings of sources and their transactions, print and Excel
 * export, add, edit, detail lookups, delete and default-source lookup. The two listings return a
 * Flow of PagingData, while every other member returns a Flow of State.
 */
package com.garvatia.aino.kmp.data.repository

import androidx.paging.PagingData

import com.garvatia.aino.data.model.FileResult
import com.garvatia.aino.data.model.IdResponse
import com.garvatia.aino.data.model.SourceIdRequest
import com.garvatia.aino.data.model.SourceItemResponse
import com.garvatia.aino.data.model.SourceListRequest
import com.garvatia.aino.data.model.SourceOperationRequest
import com.garvatia.aino.data.model.SourceTransactionItemResponse
import com.garvatia.aino.data.model.SourceTransactionListPrintRequest
import com.garvatia.aino.data.model.SourceTransactionListRequest
import com.garvatia.aino.data.model.SourceType
import com.garvatia.aino.data.model.State

import kotlinx.coroutines.flow.Flow

interface SourceRepository {
    fun getSourceData(sourceListRequest: SourceListRequest): Flow<PagingData<SourceItemResponse>>
    fun getSourceTransactionList(request: SourceTransactionListRequest): Flow<PagingData<SourceTransactionItemResponse>>
    /**
     * Printing takes its own print request, while Excel export reuses the transaction list
     * request.
     */
    fun sourceTransactionListPrint(request: SourceTransactionListPrintRequest): Flow<State<FileResult>>
    fun sourceTransactionListExportExcel(request: SourceTransactionListRequest): Flow<State<FileResult>>
    fun addSource(request: SourceOperationRequest): Flow<State<IdResponse>>
    /**
     * addSource and editSource take the same SourceOperationRequest and both answer with an
     * IdResponse.
     */
    fun editSource(request: SourceOperationRequest): Flow<State<IdResponse>>
    /**
     * getSourceDetail and getSourceOperationData share a signature; both return a
     * SourceOperationRequest for a source id.
     */
    fun getSourceDetail(sourceId: Long): Flow<State<SourceOperationRequest>>
    fun getSourceOperationData(sourceId: Long): Flow<State<SourceOperationRequest>>
    fun getSourceItem(request: SourceIdRequest): Flow<State<SourceItemResponse>>
    /**
     * Deletion answers with a State of String, not an IdResponse.
     */
    fun deleteSource(sourceIdRequest: SourceIdRequest): Flow<State<String>>
    fun getDefaultSource(type: SourceType): Flow<State<SourceItemResponse>>
}
