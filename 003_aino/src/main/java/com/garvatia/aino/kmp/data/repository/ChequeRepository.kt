/*
 * Declares the cheque data contract. The list, contact-scoped list and document queries return a
 * Flow of PagingData for paged loading. Detail, print, export and each status-changing action
 * return a Flow wrapped in the project's State type.
 */
package com.garvatia.aino.kmp.data.repository

import androidx.paging.PagingData

import com.garvatia.aino.data.model.ChequeDetailRequest
import com.garvatia.aino.data.model.ChequeDetailsDataResponse
import com.garvatia.aino.data.model.ChequeDocumentListRequest
import com.garvatia.aino.data.model.ChequeIdRequest
import com.garvatia.aino.data.model.ChequeItemResponse
import com.garvatia.aino.data.model.ChequeListPrintRequest
import com.garvatia.aino.data.model.ChequeListRequest
import com.garvatia.aino.data.model.DocumentItemResponse
import com.garvatia.aino.data.model.FileResult
import com.garvatia.aino.data.model.PassPaidChequeRequest
import com.garvatia.aino.data.model.PassReceivedChequeRequest
import com.garvatia.aino.data.model.PassReceivingChequeRequest
import com.garvatia.aino.data.model.ReceivingChequeRequest
import com.garvatia.aino.data.model.ReturnPaidChequeRequest
import com.garvatia.aino.data.model.ReturnReceivedChequeRequest
import com.garvatia.aino.data.model.State

import kotlinx.coroutines.flow.Flow

interface ChequeRepository {
    fun getChequeData(chequeListRequest: ChequeListRequest): Flow<PagingData<ChequeItemResponse>>
    /**
     * Takes the same ChequeListRequest as getChequeData but returns the contact-scoped listing, so
     * one filter object can drive either screen.
     */
    fun getContactChequeData(chequeListRequest: ChequeListRequest): Flow<PagingData<ChequeItemResponse>>
    fun getChequeDetail(request: ChequeDetailRequest): Flow<State<ChequeDetailsDataResponse>>
    fun getChequeDocumentData(request: ChequeDocumentListRequest): Flow<PagingData<DocumentItemResponse>>
    /**
     * Both output methods take a ChequeListPrintRequest and yield a FileResult, so print and Excel
     * export share one set of filters.
     */
    fun chequeListPrint(chequeListPrintRequest: ChequeListPrintRequest): Flow<State<FileResult>>
    fun chequeListExportExcel(chequeListPrintRequest: ChequeListPrintRequest): Flow<State<FileResult>>
    /**
     * Each cheque action returns a String result in State. The normal variants need only a
     * ChequeIdRequest, while pass, return and receiving take their own request types.
     */
    fun passReceivedCheque(request: PassReceivedChequeRequest): Flow<State<String>>
    fun normalReceivedCheque(request: ChequeIdRequest): Flow<State<String>>
    fun returnReceivedCheque(request: ReturnReceivedChequeRequest): Flow<State<String>>
    fun setReceivingCheque(request: ReceivingChequeRequest): Flow<State<String>>
    fun passReceivingCheque(request: PassReceivingChequeRequest): Flow<State<String>>
    fun passPaidCheque(request: PassPaidChequeRequest): Flow<State<String>>
    fun normalPaidCheque(request: ChequeIdRequest): Flow<State<String>>
    fun returnPaidCheque(request: ReturnPaidChequeRequest): Flow<State<String>>
}
