package com.garvatia.aino.kmp.data.repository

import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.FileResult
import com.garvatia.aino.data.model.ProductDraftListRequest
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
    // Requests the product draft list export, saves the returned Excel file,
    // and maps failures to error states.
    override fun productDraftListExportExcel(request: ProductDraftListRequest): Flow<State<FileResult>> {
        // Emits Loading, then exactly one final state; the request and file write run on DIO.
        return flow {
            emit(State.Loading)
            val state = try {
                val response = businessApiService.getProductDraftExportExcelData(
                    businessId,
                    financialYearId,
                    request
                )

                val statusCode = response.status

                if (statusCode.isSuccess()
                ) {
                    // Only 200 saves the file; any other 2xx status, such as 204 with no body,
                    // becomes an unknown error.
                    when (statusCode) {
                        HttpStatusCode.OK -> {
                            response.saveFile(
                                "product_draft",
                                "xlsx",
                                "documents"
                            )
                        }

                        else -> {
                            State.Error(unknownError.toThrowable())
                        }
                    }

                } else {
                    // The inner try keeps a failed error-body parse from reaching the outer
                    // mapping, so it always yields an unknown error.
                    try {
                        println("response: $response")
                        // Without a content type the body cannot be read as ErrorResponse, so it
                        // is not attempted.
                        if (response.contentType() == null) {
                            State.Error(unknownError.toThrowable())
                        } else {
                            val data = response.body<ErrorResponse>()
                            State.Error(data.toThrowable())
                        }
                    } catch (ex: CancellationException) {
                        throw ex
                    } catch (ex: Throwable) {
                        println("ex1: $ex")
                        State.Error(unknownError.toThrowable())
                    }
                }

            } catch (ex: Throwable) {
                // Cancellation is rethrown, not mapped, so collectors stopping the flow cancel the
                // request instead of receiving an error state.
                if (ex is CancellationException) throw ex
                println("ex2: $ex")
                // IOException means the connection failed; NoTransformationFoundException means
                // the body could not be converted.
                when (ex) {
                    is IOException -> State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                    is NoTransformationFoundException -> State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                    else -> State.Error(unknownError.toThrowable())
                }
            }
            emit(state)
        }.flowOn(DIO)
    }
}
