package com.garvatia.aino.kmp.data.repository

import androidx.compose.runtime.internal.StabilityInferred
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.FileResult
import com.garvatia.aino.data.model.ProductCustomerVendorListPrintRequest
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

    // Requests the product customer/vendor list print, saves the returned file or
    // maps the failure into a State.Error.
    override fun productCustomerVendorListPrint(request: ProductCustomerVendorListPrintRequest): Flow<State<FileResult>> = flow {
        // Collectors always see Loading first, then exactly one result state.
        emit(State.Loading)
        emit(
            try {
                val response = businessApiService.getProductCustomerVendorPrintData(
                    businessId,
                    financialYearId,
                    request
                )
                if (response.status.isSuccess()) {
                    // Only 200 saves the file; any other 2xx status becomes an unknown error.
                    when (response.status) {
                        HttpStatusCode.OK -> {
                            saveFile(
                                response = response,
                                defaultFileName = "product_customer_vendor",
                                defaultFileType = "pdf",
                                typeFromDownload = "documents"
                            )
                        }

                        else -> State.Error(unknownError.toThrowable())
                    }
                } else {
                    // A failure while decoding the error body is caught here and becomes an
                    // unknown error, so it never reaches the outer ReceivedDataNotValid mapping.
                    try {
                        println("response: $response")
                        State.Error(
                            when (response.contentType()) {
                                // A missing content type means no body to decode as ErrorResponse.
                                null -> unknownError.toThrowable()
                                else -> response.body<ErrorResponse>()
                                    .toThrowable()
                            }
                        )
                    } catch (e: Throwable) {
                        if (e is CancellationException) {
                            throw e
                        }
                        println("ex1: $e")
                        State.Error(unknownError.toThrowable())
                    }
                }
            } catch (e: Throwable) {
                // java.util.concurrent.CancellationException is the supertype of the coroutine
                // cancellation exception, so rethrowing it lets collector cancellation stop the
                // flow instead of being reported as an error.
                if (e is CancellationException) {
                    throw e
                }
                println("ex2: $e")
                // An IOException maps to a network error, and an undecodable body maps to invalid
                // data.
                State.Error(
                    when (e) {
                        is IOException -> ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable()
                        is NoTransformationFoundException -> ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable()
                        else -> unknownError.toThrowable()
                    }
                )
            }
        )
    }.flowOn(DIO)
}
