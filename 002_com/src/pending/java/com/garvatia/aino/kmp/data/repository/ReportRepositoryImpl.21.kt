package com.garvatia.aino.kmp.data.repository

import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.FileResult
import com.garvatia.aino.data.model.ProductTradeReportPrintRequest
import com.garvatia.aino.data.model.ProductTradeReportType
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
): ReportRepository {

    // Emits a loading state, then either the saved PDF or an error state.
    override fun productTradeReportPrint(
        reportType: ProductTradeReportType,
        request: ProductTradeReportPrintRequest
    ): Flow<State<FileResult>> = flow {
        emit(State.Loading)
        val state: State<FileResult> = try {
            val response = businessApiService.getProductTradeReportPrintData(
                businessId, financialYearId, reportType, request
            )
            if (response.status.isSuccess()) {
                // Only 200 is saved as a file; other 2xx codes, such as 204, become an unknown
                // error.
                if (response.status == HttpStatusCode.OK) {
                    response.saveFile(
                        fileName(reportType),
                        "pdf",
                        "documents",
                    )
                } else {
                    State.Error(unknownError.toThrowable())
                }
            } else {
                try {
                    println("response: $response")
                    // Without a content type the body cannot be decoded as ErrorResponse, so fall
                    // back to the unknown error.
                    if (response.contentType() == null) {
                        State.Error(unknownError.toThrowable())
                    } else {
                        val data = response.body<ErrorResponse>()
                        State.Error(data.toThrowable())
                    }
                } catch (ex1: Throwable) {
                    // Rethrow cancellation so the collector's cancellation propagates instead of
                    // becoming an error state; on the JVM, the coroutine CancellationException is
                    // this same type.
                    if (ex1 is CancellationException) throw ex1
                    println("ex1: $ex1")
                    State.Error(unknownError.toThrowable())
                }
            }
        } catch (ex2: Throwable) {
            // Cancellation must escape here too, or a cancelled download would emit an error.
            if (ex2 is CancellationException) throw ex2
            println("ex2: $ex2")
            when (ex2) {
                is IOException -> {
                    State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                }
                is NoTransformationFoundException -> {
                    State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                }
                else -> State.Error(unknownError.toThrowable())
            }
        }
        // The flow always emits exactly two states: Loading, then this result.
        emit(state)
    }.flowOn(DIO)
}
