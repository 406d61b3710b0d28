package com.garvatia.aino.kmp.data.repository

import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.FileResult
import com.garvatia.aino.data.model.ProductOtherListRequest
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

class ProductRepositoryImpl(
    private val businessId: Long,
    private val financialYearId: Long,
    private val businessApiService: BusinessApiService
) : ProductRepository {
    /**
     * Requests the product-other Excel export, emits a loading state, and turns
     * the response or any failure into a file result state.
     */
    override fun productOtherListExportExcel(request: ProductOtherListRequest): Flow<State<FileResult>> =
        flow {
            emit(State.Loading)
            var state: State<FileResult>
            try {
                val response = businessApiService.getProductOtherExportExcelData(
                    businessId, financialYearId, request
                )
                state = when {
                    // Only 200 is saved as a file, so other 2xx statuses such as 204 become an
                    // error.
                    response.status == HttpStatusCode.OK -> {
                        response.saveFile("product_other", "xlsx", "documents")
                    }

                    // any other success status carries no file
                    response.status.isSuccess() -> {
                        State.Error(unknownError.toThrowable())
                    }

                    else -> {
                        try {
                            println("response: $response")
                            // check if has error response
                            if (response.contentType() != null) {
                                State.Error(
                                    response.body<ErrorResponse>().toThrowable()
                                )
                            } else {
                                State.Error(unknownError.toThrowable())
                            }
                        } catch (ex1: Throwable) {
                            // Cancellation must propagate so that a cancelled collector stops the
                            // flow rather than receiving an error state.
                            if (ex1 is CancellationException) throw ex1
                            println("ex1: $ex1")
                            State.Error(unknownError.toThrowable())
                        }
                    }
                }
            } catch (ex2: Throwable) {
                // Rethrown for the same reason as above, so cancellation is never reported as a
                // failure.
                if (ex2 is CancellationException) throw ex2
                println("ex2: $ex2")
                state = when (ex2) {
                    is IOException -> {
                        State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                    }

                    is NoTransformationFoundException -> State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                    else -> {
                        State.Error(unknownError.toThrowable())
                    }
                }
            }
            // After Loading, exactly one final state is emitted, whether the request succeeded or
            // failed.
            emit(state)
        }.flowOn(DIO)

}
