package com.garvatia.aino.kmp.data.repository

import com.garvatia.aino.data.model.AccountReviewPrintRequest
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.FileResult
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
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

class ReportRepositoryImpl(
    private val businessId: Long,
    private val financialYearId: Long,
    private val businessApiService: BusinessApiService
) : ReportRepository {

    /**
     * Emits Loading, then exactly one result state, on DIO.
     */
    override fun accountReviewReportPrint(request: AccountReviewPrintRequest): Flow<State<FileResult>> = flow {
        emit(State.Loading)
        emit(
            value = try {
                val response = businessApiService
                    .getAccountReviewReportPrintData(
                        businessId,
                        financialYearId,
                        request
                    )

                if (response.status.isSuccess()) {
                    // Only 200 saves the file. Any other 2xx status, such as 204 with no body,
                    // becomes an unknown error.
                    when (response.status) {
                        HttpStatusCode.OK -> response.saveFile(
                            "account-review",
                            "pdf",
                            "documents"
                        )

                        else -> State.Error(unknownError.toThrowable())
                    }
                } else {
                    // A failure while decoding the error body is caught here, so it becomes an
                    // unknown error rather than a network or invalid-data error.
                    try {
                        println("response: $response")

                        // Without a content type the body cannot be decoded as ErrorResponse.
                        if (response.contentType() == null) {
                            State.Error(unknownError.toThrowable())
                        } else {
                            val errorResponse = response.body<ErrorResponse>()
                            State.Error(errorResponse.toThrowable())
                        }

                    } catch (ex: Throwable) {
                        // Cancellation is rethrown so that cancelling the collector stops the flow
                        // instead of being turned into an emitted error.
                        if (ex is CancellationException) throw ex
                        println("ex1: $ex")
                        State.Error(unknownError.toThrowable())
                    }
                }

            } catch (ex: Throwable) {
                if (ex is CancellationException) throw ex
                println("ex2: $ex")

                // Transport failures and undecodable responses map to their own statuses.
                // Everything else is an unknown error.
                when (ex) {
                    is IOException -> State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                    is NoTransformationFoundException -> State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                    else -> State.Error(unknownError.toThrowable())
                }
            }
        )

    }.flowOn(DIO)

}
