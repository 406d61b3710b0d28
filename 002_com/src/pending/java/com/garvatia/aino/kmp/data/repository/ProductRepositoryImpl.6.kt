package com.garvatia.aino.kmp.data.repository

import androidx.compose.runtime.internal.StabilityInferred
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.FileResult
import com.garvatia.aino.data.model.ProductCustomerVendorListRequest
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.data.model.toThrowable
import com.garvatia.aino.data.remote.api.BusinessApiService
import com.garvatia.aino.extetion.unknownError
import com.garvatia.aino.kmp.extentions.saveFile
import com.garvatia.aino.platform.DIO
import io.ktor.client.call.NoTransformationFoundException
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import io.ktor.util.reflect.typeInfo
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
    // Downloads the product customer/vendor list as an Excel file and saves it under documents;
    // failures are mapped to error states.
    override fun productCustomerVendorListExportExcel(request: ProductCustomerVendorListRequest): Flow<State<FileResult>> =
        flow {
            // The flow emits Loading first, then exactly one result state.
            emit(State.Loading)
            emit(
                try {
                    val response = businessApiService.getProductCustomerVendorExportExcelData(
                        businessId, financialYearId, request
                    )
                    if (response.status.isSuccess()) {
                        // Only 200 writes the file; any other 2xx status, such as 204 with no
                        // body, becomes an unknown error.
                        when (response.status) {
                            HttpStatusCode.OK -> {
                                response.saveFile("product_customer_vendor", "xlsx", "documents")
                            }

                            else ->
                                State.Error(throwable = unknownError.toThrowable())
                        }
                    } else {
                        // A failure while reading the error body gives an unknown error here
                        // rather than reaching the outer catch, where a decode failure would
                        // instead become ReceivedDataNotValid.
                        runCatching {
                            println("response: $response")
                            // The body is decoded as ErrorResponse only when the response declares
                            // a content type.
                            if (response.contentType() != null) {
                                val errorResponse = response.call.bodyNullable(
                                    typeInfo<ErrorResponse>()
                                ) as ErrorResponse
                                State.Error(throwable = errorResponse.toThrowable())
                            } else
                                State.Error(
                                    throwable = unknownError.toThrowable()
                                )
                        }.getOrElse {
                            // Cancellation is rethrown so the collecting coroutine can stop;
                            // otherwise it would be reported as an unknown error.
                            if (it is CancellationException) throw it
                            println("ex1: $it")
                            State.Error(
                                throwable = unknownError.toThrowable()
                            )
                        }
                    }
                } catch (ex: Throwable) {
                    // Rethrow cancellation before mapping, so a cancelled download never becomes
                    // an error state.
                    if (ex is CancellationException) throw ex
                    println("ex2: $ex")
                    // IOException maps to a network failure and NoTransformationFoundException to
                    // invalid received data; anything else is unknown.
                    when (ex) {
                        is IOException -> State.Error(
                            throwable = ErrorResponse(
                                StatusResponse.NetworkConnectionFiled
                            ).toThrowable()
                        )

                        is NoTransformationFoundException -> State.Error(
                            throwable = ErrorResponse(
                                StatusResponse.ReceivedDataNotValid
                            ).toThrowable()
                        )

                        else -> State.Error(
                            throwable = unknownError.toThrowable()
                        )
                    }
                }
            )
        }.flowOn(DIO)

}
