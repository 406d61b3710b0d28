package com.garvatia.aino.kmp.data.repository

import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.FileResult
import com.garvatia.aino.data.model.FileType
import com.garvatia.aino.data.model.PrintInvoiceRequest
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.data.model.toThrowable
import com.garvatia.aino.data.remote.api.BusinessApiService
import com.garvatia.aino.extetion.getUnknownError
import com.garvatia.aino.kmp.extentions.saveFile
import com.garvatia.aino.platform.getDIO
import io.ktor.client.call.NoTransformationFoundException
import io.ktor.client.call.body
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import java.io.IOException
import java.util.concurrent.CancellationException

class InvoiceRepositoryImpl(
    private val businessId: Long,
    private val financialYearId: Long,
    private val businessApiService: BusinessApiService
) : InvoiceRepository {

    /**
     * Requests the print data for the given invoices from the server, saves the reply as a file
     * and emits the result, or an error state when the request or the reply is not usable.
     */
    override fun printInvoices(request: PrintInvoiceRequest): Flow<State<FileResult>> {
        return flow {
            emit(State.Loading)
            val state: State<FileResult> = try {
                val res =
                    businessApiService.getPrintInvoicesData(businessId, financialYearId, request)

                if (res.status.isSuccess()) {
                    // Only 200 is saved as a file; any other 2xx status is reported as an unknown
                    // error.
                    if (res.status == HttpStatusCode.OK) {
                        val isTextFile = request.fileType == FileType.TEXT
                        // Parameters such as charset are ignored, so "text/plain; charset=utf-8"
                        // still passes.
                        if (isTextFile && res.contentType()?.withoutParameters() != ContentType.Text.Plain) {
                            State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                        } else {
                            val prefix = "invoice"
                            // A thermal request always gets a .prn file, whatever file type was
                            // asked for.
                            val extension = if (request.thermal != null) {
                                "prn"
                            } else {
                                fileExtension(request.fileType)
                            }
                            val folderName = "documents"
                            res.saveFile(
                                prefix = prefix,
                                extension = extension,
                                folderName = folderName,
                                isBinary = !isTextFile
                            )
                        }
                    } else {
                        State.Error(getUnknownError().toThrowable())
                    }
                } else {
                    try {
                        println("response: $res")
                        // Without a content type the body cannot be decoded as an ErrorResponse.
                        if (res.contentType() == null) {
                            State.Error(getUnknownError().toThrowable())
                        } else {
                            // A body that fails to decode is caught below and reported as an
                            // unknown error.
                            val errorResponse: ErrorResponse = res.body()
                            State.Error(errorResponse.toThrowable())
                        }
                    } catch (ex1: Throwable) {
                        // Rethrown for the same reason as the outer handler, since this catch
                        // would otherwise swallow cancellation.
                        if (ex1 is CancellationException) throw ex1
                        println("ex1: $ex1")
                        State.Error(getUnknownError().toThrowable())
                    }
                }
            } catch (ex2: Throwable) {
                // Cancellation is rethrown so a cancelled collector stops the flow instead of
                // receiving an error state.
                if (ex2 is CancellationException) throw ex2
                println("ex2: $ex2")
                when (ex2) {
                    is IOException -> {
                        State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                    }

                    is NoTransformationFoundException -> {
                        State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                    }

                    else -> {
                        State.Error(getUnknownError().toThrowable())
                    }
                }
            }
            // Emitted outside the try so a failure thrown by the collector is not caught here and
            // turned into an error state.
            emit(state)
        }.flowOn(getDIO())
    }

}
