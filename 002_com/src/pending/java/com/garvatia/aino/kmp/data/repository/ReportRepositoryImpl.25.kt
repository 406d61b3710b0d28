package com.garvatia.aino.kmp.data.repository

import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.FileResult
import com.garvatia.aino.data.model.InvoiceSummaryByContactPrintRequest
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

class ReportRepositoryImpl(
    private val businessId: Long,
    private val financialYearId: Long,
    private val businessApiService: BusinessApiService,
) : ReportRepository {
    override fun invoiceSummaryByContactPrint(request: InvoiceSummaryByContactPrintRequest): Flow<State<FileResult>> {
        return flow {
            emit(State.Loading)
            // The flow always emits Loading first and then exactly one result state.
            val state: State<FileResult> = try {
                val invoiceResponse =
                    businessApiService.getInvoiceSummaryByContactPrintData(
                        businessId = businessId,
                        financialYearId = financialYearId,
                        request = request
                    )

                if (invoiceResponse.status.isSuccess()){
                    when (invoiceResponse.status){
                        // Only 200 is saved as a file; any other 2xx status, such as 204, is
                        // reported as an unknown error.
                        HttpStatusCode.OK->{
                            invoiceResponse.saveFile("invoice-summary-by-contact","pdf","documents")
                        }
                        else -> {
                            State.Error(unknownError.toThrowable())
                        }
                    }
                }else{
                    println("response: $invoiceResponse")
                    // With no content type the body is not parsed as ErrorResponse.
                    if (invoiceResponse.contentType() == null) State.Error(unknownError.toThrowable())
                    else {
                        try {
                            val invoiceErrorResponse = invoiceResponse.body<ErrorResponse>()
                            State.Error(invoiceErrorResponse.toThrowable())
                        } catch (ex1: Throwable) {
                            // Rethrow cancellation so stopping the collecting coroutine ends the
                            // flow instead of being reported as an Error state.
                            if (ex1 is CancellationException) throw ex1
                            else {
                                println("ex1: $ex1")
                                State.Error(unknownError.toThrowable())
                            }
                        }
                    }

                }
            } catch (ex2: Throwable) {
                // Cancellation must propagate here too; every other failure becomes a single Error
                // emission.
                if (ex2 is CancellationException) throw ex2
                else {
                    println("ex2: $ex2")
                    // Transport failures map to a network error, and a body that cannot be
                    // converted maps to invalid data.
                    if (ex2 is IOException) State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                    else if (ex2 is NoTransformationFoundException) State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                    else State.Error(unknownError.toThrowable())
                }
            }
            emit(state)
        }.flowOn(DIO)
    }
}
