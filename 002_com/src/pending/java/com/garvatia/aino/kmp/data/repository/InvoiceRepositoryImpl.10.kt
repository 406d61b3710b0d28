package com.garvatia.aino.kmp.data.repository

import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.FileResult
import com.garvatia.aino.data.model.PrintInvoiceAddressLabelRequest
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

    // Emits a loading state, requests the address label file and maps the outcome to a state.
    override fun printInvoiceAddressLabels(
        request: PrintInvoiceAddressLabelRequest
    ): Flow<State<FileResult>> = flow {
        // Collectors see Loading first, then exactly one result state.
        emit(State.Loading)

        val state = try {
            val response = businessApiService.getPrintInvoiceAddressLabelsData(
                businessId,
                financialYearId,
                request
            )
            if (response.status.isSuccess()) {
                // Only 200 is saved as a file. Any other 2xx status, such as 204, becomes an
                // unknown error.
                if (response.status == HttpStatusCode.OK) {
                    // A non-null thermal setting always produces a "prn" file, whatever fileType
                    // says.
                    val extension = if (request.thermal == null) request.fileType.fileExtension() else "prn"
                    response.saveFile("invoice_address_label", extension, "documents")
                } else {
                    State.Error(unknownError.toThrowable())
                }
            } else {
                try {
                    println("response: $response")
                    val contentType = response.contentType()
                    // The body is read as ErrorResponse only when a content type is present. A
                    // failed parse falls to the catch below.
                    if (contentType != null) {
                        val errorResponse = response.body<ErrorResponse>()
                        State.Error(errorResponse.toThrowable())
                    } else {
                        State.Error(unknownError.toThrowable())
                    }
                } catch (ex1: Throwable) {
                    // Cancellation is rethrown so a cancelled collector stops instead of receiving
                    // an error state.
                    if (ex1 is CancellationException) throw ex1
                    println("ex1: $ex1")
                    State.Error(unknownError.toThrowable())
                }
            }
        } catch (ex: Throwable) {
            // Same rule here: cancellation must propagate and never become State.Error.
            if (ex is CancellationException) throw ex
            println("ex2: $ex")
            // Transport failures map to a network error, and undecodable bodies map to invalid
            // data.
            when (ex) {
                is IOException -> State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                is NoTransformationFoundException -> State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                else -> State.Error(unknownError.toThrowable())
            }
        }
        emit(state)
    }.flowOn(DIO)
}
