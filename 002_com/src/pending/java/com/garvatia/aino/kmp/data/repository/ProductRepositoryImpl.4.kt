package com.garvatia.aino.kmp.data.repository

import androidx.compose.runtime.internal.StabilityInferred
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.FileResult
import com.garvatia.aino.data.model.ProductTransactionListRequest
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

@StabilityInferred(parameters = 0)
class ProductRepositoryImpl(
    private val businessId: Long,
    private val financialYearId: Long,
    private val businessApiService: BusinessApiService,
) : ProductRepository {
    /**
     * flowOn(DIO) runs the request and file saving on that context.
     */
    override fun productTransactionListExportExcel(request: ProductTransactionListRequest): Flow<State<FileResult>> =
        flow {
            // Collectors always get Loading first, then exactly one result or error.
            emit(State.Loading)
            emit(
                try {
                    val response =
                        businessApiService.getProductTransactionExportExcelData(
                            businessId,
                            financialYearId,
                            request
                        )
                    if (response.status.isSuccess()) {
                        // Only 200 writes the file. Any other 2xx status, such as 204, becomes an
                        // unknown error.
                        when (response.status) {
                            HttpStatusCode.OK -> {
                                saveFile(
                                    response,
                                    "product_transaction",
                                    "xlsx",
                                    "documents"
                                )
                            }
                            else -> {
                                State.Error(unknownError.toThrowable())
                            }
                        }
                    } else {
                        // Decoding the error body can itself throw, so it has its own fallback to
                        // the generic error.
                        try {
                            println("response: $response")
                            // Without a content type there is no body to decode as ErrorResponse,
                            // so the generic error is used.
                            State.Error(
                                if (response.contentType() == null) unknownError.toThrowable()
                                else { response.body<ErrorResponse>().toThrowable() }
                            )
                        } catch (ex: Throwable) {
                            if (ex is CancellationException) throw ex
                            println("ex1: $ex")
                            State.Error(unknownError.toThrowable())
                        }
                    }
                } catch (ex: Throwable) {
                    // Cancellation is rethrown so collectors stop normally rather than receiving
                    // it as a State.Error.
                    if (ex is CancellationException) throw ex
                    println("ex2: $ex")
                    // An IOException maps to a network failure. A NoTransformationFoundException
                    // means the body could not be converted to the requested type.
                    when (ex) {
                        is IOException -> State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                        is NoTransformationFoundException -> State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                        else -> State.Error(unknownError.toThrowable())
                    }
                }
            )
        }.flowOn(DIO)
}
