package com.garvatia.aino.kmp.data.repository

import androidx.paging.Pager
import androidx.paging.PagingData
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.FileResult
import com.garvatia.aino.data.model.GeneralLedgerAccountItemResponse
import com.garvatia.aino.data.model.GeneralLedgerAccountListRequest
import com.garvatia.aino.data.model.LedgerReportExportExcelRequest
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.data.model.toThrowable
import com.garvatia.aino.data.paging.GeneralLedgerAccountPagingSource
import com.garvatia.aino.data.remote.api.BusinessApiService
import com.garvatia.aino.extetion.unknownError
import com.garvatia.aino.kmp.extentions.saveFile
import com.garvatia.aino.platform.DIO
import io.ktor.client.call.NoTransformationFoundException
import io.ktor.client.call.body
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

class ReportRepositoryImpl(
    private val businessId: Long,
    private val financialYearId: Long,
    private val businessApiService: BusinessApiService,
) : ReportRepository {

    /**
     * Emits Loading, then exactly one final state, and completes. The request and the file save
     * run on DIO.
     */
    override fun ledgerReportExportExcel(request: LedgerReportExportExcelRequest): Flow<State<FileResult>> =
        flow<State<FileResult>> {
            emit(State.Loading)
            val state: State<FileResult> = try {
                val response = businessApiService.getLedgerReportExportExcelData(businessId, financialYearId, request)
                if (response.status.isSuccess()) {
                    // Only 200 saves the file. Any other 2xx status is reported as an unknown
                    // error.
                    when (response.status) {
                        HttpStatusCode.OK -> {
                            response.saveFile(
                                "ledger",
                                "xlsx",
                                "documents"
                            )
                        }

                        else -> {
                            State.Error(unknownError.toThrowable())
                        }
                    }
                } else {
                    // Any failure while reading the error body becomes the generic error here, so
                    // it never reaches the network/parse mapping below.
                    try {
                        println(("response: $response"))

                        // Without a content type the body can't be converted to ErrorResponse, so
                        // the generic error is used.
                        if (response.contentType() == null) {
                            State.Error(unknownError.toThrowable())
                        } else {
                            State.Error(

                                response.body<ErrorResponse>().toThrowable()
                            )
                        }
                    } catch (ex1: Throwable) {
                        // Cancellation must reach the coroutine machinery
                        if (ex1 is CancellationException) throw ex1
                        println("ex1: $ex1")
                        State.Error(unknownError.toThrowable())
                    }
                }
            } catch (ex2: Throwable) {
                // Rethrown before the mapping below so a cancelled collector never receives an
                // Error state.
                if (ex2 is CancellationException) throw ex2
                println("ex2: $ex2")

                // Transport failures map to a connection error. A body that can't be converted
                // maps to invalid data.
                when (ex2) {
                    is IOException -> State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                    is NoTransformationFoundException -> State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                    else -> {
                        State.Error(unknownError.toThrowable())
                    }
                }
            }
            emit(state)
        }.flowOn(DIO)

    /**
     * Pager calls the factory again after each invalidation. Every new source reuses the same
     * request and callback.
     */
    override fun getGeneralLedgerAccounts(
        request: GeneralLedgerAccountListRequest,
        onAvailableAccounts: (Set<Long>) -> Unit,
    ): Flow<PagingData<GeneralLedgerAccountItemResponse>> = Pager(
        config = serverPagingConfig(),
        pagingSourceFactory = {
            GeneralLedgerAccountPagingSource(
                businessApiService = businessApiService,
                businessId = businessId,
                financialYearId = financialYearId,
                request = request,
                onAvailableAccounts = onAvailableAccounts,
            )
        }
    ).flow

}
