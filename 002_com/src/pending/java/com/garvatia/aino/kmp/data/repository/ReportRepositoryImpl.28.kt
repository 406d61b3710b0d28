package com.garvatia.aino.kmp.data.repository

import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.FileResult
import com.garvatia.aino.data.model.ProfitLossReportPrintRequest
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.data.model.toThrowable
import com.garvatia.aino.data.remote.api.BusinessApiService
import com.garvatia.aino.extetion.unknownError
import com.garvatia.aino.kmp.extentions.saveFile
import com.garvatia.aino.platform.DIO
import io.ktor.client.call.NoTransformationFoundException
import io.ktor.client.call.body
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import java.io.IOException
import java.util.concurrent.CancellationException

class ReportRepositoryImpl(
    private val businessId: Long,
    private val financialYearId: Long,
    private val businessApiService: BusinessApiService,
) : ReportRepository {
    // Emits a loading state, then the saved profit and loss PDF or an error state.
    override fun profitLossReportPrint(request: ProfitLossReportPrintRequest): Flow<State<FileResult>> {
        // Loading, the request and the file save run on DIO.
        return flow {
            emit(State.Loading)
            val result: State<FileResult> = try {
                val response =
                    businessApiService.getProfitLossReportPrintData(businessId, financialYearId, request)
                if (response.status.isSuccess()) {
                    // Only 200 is saved as a file; other 2xx codes, such as 204, become the
                    // unknown error.
                    if (response.status == HttpStatusCode.OK) {
                        response.saveFile("profit-loss", "pdf", "documents")
                    } else {
                        State.Error(unknownError.toThrowable())
                    }
                } else {
                    // A body that cannot be read as ErrorResponse gives the unknown error here,
                    // not ReceivedDataNotValid from the outer catch.
                    try {
                        println("response: $response")
                        // Without a content type the body cannot be decoded, so the unknown error
                        // is used.
                        if (response.contentType() == null) {
                            State.Error(unknownError.toThrowable())
                        } else {
                            val errorResult = response.body<ErrorResponse>()
                            State.Error(errorResult.toThrowable())
                        }
                    } catch (ex: Throwable) {
                        if (ex is CancellationException) {
                            throw ex
                        }
                        println("ex1: $ex")
                        State.Error(unknownError.toThrowable())
                    }
                }

            } catch (ex: Throwable) {
                // Cancellation must propagate so the collecting coroutine stops; every other
                // failure becomes an error state.
                if (ex is CancellationException) {
                    throw ex
                }
                println("ex2: $ex")
                when (ex) {
                    is IOException -> {
                        State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                    }

                    is NoTransformationFoundException -> {
                        State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                    }


                    else -> {
                        State.Error(unknownError.toThrowable())
                    }
                }
            }
            // Emitting once, outside the try, keeps collector exceptions from being caught here
            // and turned into an error state.
            emit(result)
        }.flowOn(DIO)
    }
}
