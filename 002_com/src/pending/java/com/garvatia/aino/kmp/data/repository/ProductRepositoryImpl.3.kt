package com.garvatia.aino.kmp.data.repository

import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.FileResult
import com.garvatia.aino.data.model.ProductTransactionListPrintRequest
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

// The product transaction list print operation emits a loading state, requests
// the print data, saves the returned file or maps the failure to an error state,
// and runs on the DIO dispatcher.
class ProductRepositoryImpl(
    private val businessId: Long,
    private val financialYearId: Long,
    private val businessApiService: BusinessApiService
) : ProductRepository {

    override fun productTransactionListPrint(
        request: ProductTransactionListPrintRequest
    ): Flow<State<FileResult>> = flow {

        emit(State.Loading)

        val mState: State<FileResult> = try {

            val response =
                businessApiService.getProductTransactionPrintData(
                    businessId = businessId,
                    financialYearId = financialYearId,
                    request = request
                )

            when {
                response.status.isSuccess() -> {
                    // Only 200 saves the file; any other 2xx status, such as 204, becomes an
                    // unknown error.
                    when (response.status) {
                        HttpStatusCode.OK -> {
                            response.saveFile(
                                "product_transaction",
                                "pdf",
                                "documents"
                            )
                        }
                        else -> State.Error(unknownError.toThrowable())
                    }
                }

                else -> {
                    // A failure while reading the error body ends here as an unknown error, not in
                    // the outer network or invalid-data mapping.
                    try {
                        println("response: $response")
                        // An error body without a content type is not parsed as an ErrorResponse.
                        if (response.contentType() == null) {
                            State.Error(unknownError.toThrowable())
                        } else {
                            State.Error(response.body<ErrorResponse>().toThrowable())
                        }
                    } catch (ex1: Throwable) {
                        // Rethrown for the same reason: catching Throwable would otherwise swallow
                        // cancellation.
                        if (ex1 is CancellationException) throw ex1
                        println("ex1: $ex1")
                        State.Error(unknownError.toThrowable())
                    }
                }
            }

        } catch (ex2: Throwable) {
            // Cancellation is rethrown so the coroutine stops; otherwise it would be caught as a
            // Throwable and emitted as an error state.
            if (ex2 is CancellationException) throw ex2
            println("ex2: $ex2")
            // Failures from the request or from saving are mapped to network, invalid-data or
            // unknown errors.
            when (ex2) {
                is IOException ->
                    State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                is NoTransformationFoundException ->
                    State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                else -> State.Error(unknownError.toThrowable())
            }
        }

        // After Loading, exactly one result state is emitted unless the flow is cancelled.
        emit(mState)

    }.flowOn(DIO)

}
