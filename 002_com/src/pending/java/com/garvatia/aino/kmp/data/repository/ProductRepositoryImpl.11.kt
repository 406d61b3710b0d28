package com.garvatia.aino.kmp.data.repository

import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.FileResult
import com.garvatia.aino.data.model.ProductViewExportExcelRequest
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

/**
 * The business and financial year ids are sent with every export request.
 */
class ProductRepositoryImpl(
    private val businessId: Long,
    private val financialYearId: Long,
    private val businessApiService: BusinessApiService
) : ProductRepository {

    // Excel export of the product view: requests the export, saves the returned
    // file or maps the failure to a State.Error.
    override fun productViewExportExcel(
        request: ProductViewExportExcelRequest,
        filePrefix: String
    ): Flow<State<FileResult>> = flow {
        emit(State.Loading)
        // Every path yields exactly one State, so the flow always emits Loading followed by one
        // result.
        emit(
            try {
                val result = businessApiService.getProductViewExportExcelData(
                    businessId, financialYearId, request
                )
                if (result.status.isSuccess()) {
                    when (result.status) {
                        // Only 200 leads to saving the file; other success codes such as 204 carry
                        // no file and map to an unknown error.
                        HttpStatusCode.OK -> {
                            saveFile(
                                response = result,
                                filePrefix = filePrefix,
                                fileExtension = "xlsx",
                                subPath = "documents"
                            )
                        }

                        else -> State.Error(unknownError.toThrowable())
                    }
                } else {
                    try {
                        println("response: $result")
                        // Without a content type the body cannot be decoded as ErrorResponse, so
                        // an unknown error is returned.
                        if (result.contentType() == null)
                            State.Error(
                                unknownError.toThrowable()
                            )
                        else
                            result.body<ErrorResponse>().let { errorResponse ->
                                State.Error(errorResponse.toThrowable())
                            }
                    } catch (ex: Throwable) {
                        // Cancellation must be rethrown so the collecting coroutine stops;
                        // otherwise it would be reported as an error state.
                        if (ex is CancellationException) throw ex
                        println("ex1: $ex")
                        State.Error(unknownError.toThrowable())
                    }
                }
            } catch (ex: Throwable) {
                if (ex is CancellationException) throw ex
                println("ex2: $ex")
                // Connection failures map to a network error and undecodable bodies to invalid
                // data.
                when (ex) {
                    is IOException ->
                        State.Error(
                            ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable()
                        )

                    is NoTransformationFoundException ->
                        State.Error(
                            ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable()
                        )

                    else -> State.Error(unknownError.toThrowable())
                }
            }
        )
    }.flowOn(DIO)
}
