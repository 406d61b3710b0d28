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
    private val businessApiService: BusinessApiService,
) : InvoiceRepository {

    /**
     * Requests the invoice list as an Excel export, saves the returned file,
     * and maps failures to error states.
     */
    override fun invoiceListExportExcel(
        invoiceListPrintRequest: InvoiceListPrintRequest
    ): Flow<State<FileResult>> = flow {
        // The flow runs on DIO, emits Loading first, then exactly one final state.
        emit(State.Loading)
        val state: State<FileResult> = try {
            val response = businessApiService.getInvoiceExportExcelData(businessId, financialYearId, invoiceListPrintRequest)
            if (response.status.isSuccess()) {
                // Only 200 saves a file. Any other 2xx status, such as 204, becomes an unknown
                // error.
                if (response.status == HttpStatusCode.OK) {
                    response.saveFile(
                        fileName = "invoice",
                        extension = "xlsx",
                        directory = "documents",
                        isShared = false
                    )
                } else {
                    State.Error(unknownError.toThrowable())
                }
            } else {
                println("response: $response")
                // A failing read of the error body ends here as an unknown error, so it never
                // reaches the outer network or invalid-data mapping.
                try {
                    // With no content type the body cannot be read as ErrorResponse, so the
                    // generic error is used.
                    if (response.contentType() == null){
                        State.Error(unknownError.toThrowable())
                    } else {
                        State.Error(response.body<ErrorResponse>().toThrowable())
                    }
                } catch (ex: Throwable) {
                    // Rethrowing cancellation lets the collecting coroutine stop; otherwise it
                    // would be turned into an error state.
                    if (ex is CancellationException) throw ex else {
                        println("ex1: $ex")
                        State.Error(unknownError.toThrowable())
                    }
                }
            }
        } catch (ex: Throwable) {
            if (ex is CancellationException) throw ex else {
                println("ex2: $ex")
                when(ex) {
                    is IOException -> State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                    is NoTransformationFoundException -> State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                    else -> State.Error(unknownError.toThrowable())
                }
            }
        }
        emit(state)
    }.flowOn(DIO)
}
