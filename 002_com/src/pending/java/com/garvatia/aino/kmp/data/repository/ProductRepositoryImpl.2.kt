package com.garvatia.aino.kmp.data.repository

import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.FileResult
import com.garvatia.aino.data.model.ProductListPrintRequest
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
): ProductRepository {

    /**
     * Requests the product list as an Excel file, saves it and emits the result;
     * failures are mapped to State.Error.
     */
    override fun productListExportExcel(productListPrintRequest: ProductListPrintRequest): Flow<State<FileResult>> = flow {
        emit(State.Loading)
        emit(try {
            val response = businessApiService.getProductExportExcelData(businessId , financialYearId , productListPrintRequest)
            if (response.status.isSuccess()){
                // Only 200 saves the file; any other 2xx status, such as 204, is reported as an
                // unknown error.
                when (response.status){
                    HttpStatusCode.OK -> {
                        response.saveFile(
                            prefix = "product",
                            extension = "xlsx",
                            directory = "documents"
                        )
                    }

                    else -> {
                        State.Error(unknownError.toThrowable())
                    }
                }
            } else {
                try {
                    println("response: $response")
                    when (response.contentType()) {
                        // Without a content type the body cannot be read as ErrorResponse, so a
                        // generic error is used.
                        null -> State.Error(unknownError.toThrowable())
                        else -> {
                            val errorResponse = response.body<ErrorResponse>()
                            State.Error(errorResponse.toThrowable())
                        }
                    }
                } catch (ex1 : Throwable){
                    // Rethrowing keeps coroutine cancellation from being reported as a
                    // State.Error; the flow stops instead.
                    if (ex1 is CancellationException) throw ex1
                    println("ex1: $ex1")
                    State.Error(unknownError.toThrowable())
                }
            }
        } catch (ex2: Throwable) {
            // Cancellation must propagate here too, or a cancelled collector would receive an
            // error state.
            if (ex2 is CancellationException) throw ex2
            println("ex2: $ex2")
            when (ex2){
                is IOException -> {
                    State.Error(
                        ErrorResponse(
                            StatusResponse.NetworkConnectionFiled
                        ).toThrowable()
                    )
                }
                is NoTransformationFoundException -> {
                    State.Error(
                        ErrorResponse(
                            StatusResponse.ReceivedDataNotValid
                        ).toThrowable()
                    )
                }
                else -> {
                    State.Error(unknownError.toThrowable())
                }
            }
        })
    }.flowOn(DIO)
}
