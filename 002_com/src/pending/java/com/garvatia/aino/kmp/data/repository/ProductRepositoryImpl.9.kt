package com.garvatia.aino.kmp.data.repository

import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.FileResult
import com.garvatia.aino.data.model.ProductOtherListPrintRequest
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

    // Requests the product-other print data, saves the returned PDF file or maps the failure into a State.
    override fun productOtherListPrint(request: ProductOtherListPrintRequest): Flow<State<FileResult>> =
        flow {

            // Collectors always get Loading first, then exactly one result state.
            emit(State.Loading)
            // The try is an expression, so every branch, including the catches, must yield a State
            // to emit.
            emit(
                try {
                    val response =
                        businessApiService.getProductOtherPrintData(
                            businessId,
                            financialYearId,
                            request
                        )
                    if (response.status.isSuccess()) {
                        // Only 200 saves the file; any other 2xx status, such as 204, becomes an
                        // unknown error.
                        if (response.status == HttpStatusCode.OK) {
                            response.saveFile(
                                fileName = "product_other",
                                extension = "pdf",
                                fileType = "documents",
                            )

                        } else
                            State.Error(unknownError.toThrowable())
                    } else {
                        // Nested try so a failure while reading the error body still maps to
                        // unknown error rather than the outer transport mapping.
                        try {
                            println("response: $response")
                            // Without a content type the body cannot be read as ErrorResponse.
                            if (response.contentType() == null) {
                                State.Error(unknownError.toThrowable())
                            } else {
                                val data = response.body<ErrorResponse>()
                                State.Error(data.toThrowable())
                            }
                        } catch (ex1: Throwable) {
                            // Rethrown so coroutine cancellation stops the flow instead of
                            // becoming an Error state.
                            if (ex1 is CancellationException) throw ex1
                            println("ex1: $ex1")
                            State.Error(unknownError.toThrowable())
                        }
                    }
                } catch (ex2: Throwable) {
                    if (ex2 is CancellationException) throw ex2
                    println("ex2: $ex2")
                    // NoTransformationFoundException means the body could not be converted;
                    // IOException means the request failed in transport.
                    when (ex2) {
                        is NoTransformationFoundException -> State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                        is IOException -> State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                        else -> State.Error(unknownError.toThrowable())
                    }
                }
            )
        }.flowOn(DIO)


}
