package com.garvatia.aino.kmp.data.repository

import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.FileResult
import com.garvatia.aino.data.model.InvoiceListPrintRequest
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

class InvoiceRepositoryImpl(
    private val businessId: Long,
    private val financialYearId: Long,
    private val businessApiService: BusinessApiService
) : InvoiceRepository {

    /**
     * Emits Loading, then exactly one Success or Error.
     */
    override fun invoiceListPrint(invoiceListPrintRequest: InvoiceListPrintRequest): Flow<State<FileResult>> = flow {
        emit(State.Loading)

        val result = try {
            val response = businessApiService.getInvoicePrintData(businessId, financialYearId, invoiceListPrintRequest)
            if (response.status.isSuccess()) {
                // Only 200 is saved as a file; any other 2xx status, such as 204, becomes an
                // unknown error.
                when (response.status) {
                    HttpStatusCode.OK -> response.saveFile("invoice", "pdf", "documents")
                    else -> State.Error(unknownError.toThrowable())
                }
            } else {
                // This inner catch turns any failure while reading the error body into an unknown
                // error, so an IOException here never reaches the network-error mapping below.
                try {
                    println("response: $response")
                    // Without a content type the body cannot be parsed as ErrorResponse.
                    if (response.contentType() == null) {
                        State.Error(unknownError.toThrowable())
                    } else {
                        val errorResponse = response.body<ErrorResponse>()
                        State.Error(errorResponse.toThrowable())
                    }
                } catch (ex1: Throwable) {
                    // Cancellation must propagate to the collector
                    if (ex1 is CancellationException) throw ex1
                    println("ex1: $ex1")
                    State.Error(unknownError.toThrowable())
                }
            }
        } catch (ex2: Throwable) {
            if (ex2 is CancellationException) throw ex2
            println("ex2: $ex2")
            // NoTransformationFoundException means the body could not be converted to the
            // requested type.
            when (ex2) {
                is IOException -> {
                    val errorResponse = ErrorResponse(StatusResponse.NetworkConnectionFiled)
                    State.Error(errorResponse.toThrowable())
                }
                is NoTransformationFoundException -> {
                    val errorResponse = ErrorResponse(StatusResponse.ReceivedDataNotValid)
                    State.Error(errorResponse.toThrowable())
                }
                else -> State.Error(unknownError.toThrowable())
            }
        }
        // Emitting outside the try keeps exceptions thrown downstream from being caught and
        // reported as request errors.
        emit(result)
    }.flowOn(DIO)
}
