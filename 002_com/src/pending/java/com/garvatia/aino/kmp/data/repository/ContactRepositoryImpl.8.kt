package com.garvatia.aino.kmp.data.repository

import androidx.paging.Pager
import androidx.paging.PagingData
import com.garvatia.aino.data.model.ContactProductTradeItemResponse
import com.garvatia.aino.data.model.ContactProductTradeListRequest
import com.garvatia.aino.data.model.ContactTransactionListRequest
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.FileResult
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.data.model.toThrowable
import com.garvatia.aino.data.paging.ContactProductTradePagingSource
import com.garvatia.aino.data.remote.api.BusinessApiService
import com.garvatia.aino.extetion.getUnknownError
import com.garvatia.aino.kmp.extentions.saveFile
import com.garvatia.aino.platform.DIO
import io.github.kormium.decimal.Decimal
import io.ktor.client.call.body
import io.ktor.client.call.NoTransformationFoundException
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import java.io.IOException
import java.util.concurrent.CancellationException

class ContactRepositoryImpl(
    private val businessId: Long,
    private val financialYearId: Long,
    private val businessApiService: BusinessApiService,
) : ContactRepository {

    /**
     * Emits Loading first, then exactly one terminal state: the saved file or an Error. Failures
     * are emitted as states and never thrown, except cancellation.
     */
    override fun contactTransactionDetailsListExportExcel(request: ContactTransactionListRequest): Flow<State<FileResult>> {
        return flow<State<FileResult>> {
            emit(State.Loading)
            val res = try {
                val response =
                    businessApiService.getContactTransactionDetailsExportExcelData(
                        businessId,
                        financialYearId,
                        request = request
                    )
                // Only 200 saves a file. Any other 2xx status, such as 204, becomes an unknown
                // error.
                if (response.status.isSuccess()) if (response.status == HttpStatusCode.OK) {
                    response.saveFile(
                        fileNamePrefix = "contact_transaction_details",
                        fileExtension = "xlsx",
                        publicDirectory = "documents"
                    )
                } else {
                    State.Error(getUnknownError().toThrowable())
                } else {
                    // Failed responses carry an ErrorResponse body only when a content type is set
                    try {
                        println("response: $response")
                        if (response.contentType() == null)
                            State.Error(getUnknownError().toThrowable())
                        else {
                            // If the body cannot be read as ErrorResponse, the exception falls to
                            // the inner catch and becomes an unknown error.
                            val errorRes = response.body<ErrorResponse>()
                            State.Error(errorRes.toThrowable())
                        }
                    } catch (ex1: Throwable) {
                        // Cancellation is rethrown so that stopping the collector ends the flow
                        // instead of being reported as an Error state.
                        if (ex1 is CancellationException) throw ex1
                        println("ex1: $ex1")
                        State.Error(getUnknownError().toThrowable())
                    }
                }
            } catch (ex2: Throwable) {
                if (ex2 is CancellationException) throw ex2
                println("ex2: $ex2")
                // An IOException maps to a network error, and a body Ktor cannot convert maps to
                // invalid data.
                when (ex2) {
                    is IOException -> State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                    is NoTransformationFoundException -> State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                    else -> {
                        State.Error(getUnknownError().toThrowable())
                    }
                }
            }
            // flowOn(DIO) runs the request and the file write on DIO, not on the collector's
            // dispatcher.
            emit(res)
        }.flowOn(DIO)
    }

    override fun getContactProductTradeList(
        request: ContactProductTradeListRequest,
        onSummary: (
            totalTurnover: Decimal,
            totalTurnoverAi: Decimal
        ) -> Unit
    ): Flow<PagingData<ContactProductTradeItemResponse>> {
        return Pager(
            config = serverPagingConfig(),
        ) {
            ContactProductTradePagingSource(
                businessApiService = businessApiService,
                businessId = businessId,
                financialYearId = financialYearId,
                request = request,
                onSummary = onSummary
            )
        }.flow
    }
}
