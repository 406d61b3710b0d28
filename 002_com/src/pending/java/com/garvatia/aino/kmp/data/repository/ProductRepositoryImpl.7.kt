package com.garvatia.aino.kmp.data.repository

import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.FileResult
import com.garvatia.aino.data.model.ProductDraftListPrintRequest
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
 * Every request is scoped to this business and financial year.
 */
class ProductRepositoryImpl(
    private val businessId: Long,
    private val financialYearId: Long,
    private val businessApiService: BusinessApiService,
) : ProductRepository {

    // Requests the draft print data, saves the PDF or maps the failure to a State,
    // and emits the result once after Loading.
    override fun productDraftListPrint(
        request: ProductDraftListPrintRequest,
    ): Flow<State<FileResult>> = flow {
        emit(State.Loading)
        val state: State<FileResult> = try {
            val response = businessApiService.getProductDraftPrintData(
                businessId = businessId,
                financialYearId = financialYearId,
                productDraftListPrintRequest = request
            )
            if (response.status.isSuccess()) {
                when (response.status) {
                    // Only 200 saves the file; other 2xx statuses, such as 204, become an unknown
                    // error.
                    HttpStatusCode.OK -> {
                        saveFile(
                            response = response,
                            fileName = "product_draft",
                            fileExt = "pdf",
                            dir = "documents"
                        )
                    }

                    else -> {
                        State.Error(unknownError.toThrowable())
                    }
                }
            } else {
                try {
                    println("response: $response")
                    // Without a content type the body cannot be read as ErrorResponse, so it falls
                    // back to an unknown error.
                    if (response.contentType() == null) {
                        State.Error(unknownError.toThrowable())
                    } else {
                        State.Error(response.body<ErrorResponse>().toThrowable())
                    }
                } catch (ex1: Throwable) {
                    // Coroutine cancellation must propagate rather than be reported as an Error
                    // state; the same rule applies in the outer catch.
                    if (ex1 is CancellationException) throw ex1
                    println("ex1: $ex1")
                    State.Error(unknownError.toThrowable())
                }
            }
        } catch (ex2: Throwable) {
            if (ex2 is CancellationException) throw ex2
            println("ex2: $ex2")
            // Covers failures of the request itself and of saveFile.
            when (ex2) {
                is IOException -> State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                is NoTransformationFoundException -> State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                else -> State.Error(unknownError.toThrowable())
            }
        }
        emit(state)
    }.flowOn(DIO)
}
