/*
 * Exposes transfer operations for one business and financial year as flows: a paged list of
 * transfer items, print and Excel exports saved as files, delete, add, edit, and three lookups by
 * transfer id. Every call except the paged list goes through requestFlow, which emits Loading and
 * then exactly one final state, with the work running on DIO. Inside each request, a non-2xx
 * response is turned into an error by HttpResponse.errorState, and anything thrown is mapped by
 * Throwable.errorState. The businessId and financialYearId given at construction are sent with
 * every API call.
 */
package com.garvatia.aino.kmp.data.repository

import androidx.paging.Pager
import androidx.paging.PagingData
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.FileResult
import com.garvatia.aino.data.model.IdResponse
import com.garvatia.aino.data.model.OperationTransferRequest
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.data.model.TransferDetailsDataResponse
import com.garvatia.aino.data.model.TransferIdRequest
import com.garvatia.aino.data.model.TransferItemResponse
import com.garvatia.aino.data.model.TransferListPrintRequest
import com.garvatia.aino.data.model.TransferListRequest
import com.garvatia.aino.data.model.TransferMultiIdRequest
import com.garvatia.aino.data.model.toThrowable
import com.garvatia.aino.data.paging.TransferPagingSource
import com.garvatia.aino.data.remote.api.BusinessApiService
import com.garvatia.aino.extetion.unknownError
import com.garvatia.aino.kmp.extentions.saveFile
import com.garvatia.aino.platform.DIO
import io.ktor.client.call.NoTransformationFoundException
import io.ktor.client.call.body
import io.ktor.client.statement.HttpResponse
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

/**
 * Both ids are read-only, so every request from one instance is scoped to the same business and
 * financial year.
 */
class TransferRepositoryImpl(
    private val businessId: Long,
    private val financialYearId: Long,
    private val businessApiService: BusinessApiService
) : TransferRepository {
    override fun getTransferData(
        transferListRequest: TransferListRequest
    ): Flow<PagingData<TransferItemResponse>> {
        // Pager calls pagingSourceFactory whenever it needs a fresh source, for example after
        // invalidation. Each new TransferPagingSource reuses the transferListRequest captured
        // here, so changing filters means calling getTransferData again.
        return Pager(
            config = serverPagingConfig(),
            pagingSourceFactory = {
                TransferPagingSource(
                    businessApiService = businessApiService,
                    businessId = businessId,
                    financialYearId = financialYearId,
                    transferListRequest = transferListRequest
                )
            }
        ).flow
    }

    override fun transferListPrint(
        transferListPrintRequest: TransferListPrintRequest
    ): Flow<State<FileResult>> = requestFlow {
        val response = businessApiService.getTransferPrintData(
            businessId,
            financialYearId,
            transferListPrintRequest
        )
        // isSuccess is true for the whole 2xx range, so statuses such as 201 or 204 pass this
        // check. They then reach the inner test below.
        if (response.status.isSuccess()) {
            // Only 200 writes the body to a "documents" file named with the "transfer" prefix. Any
            // other 2xx status yields the unknown error. The state returned by saveFile becomes
            // the flow's final emission.
            if (response.status == HttpStatusCode.OK) {
                response.saveFile(
                    filePrefix = "transfer",
                    fileExtension = "pdf",
                    directory = "documents"
                )
            } else {
                State.Error(unknownError.toThrowable())
            }
        } else {
            // A non-2xx response is converted by trying to read its body as an ErrorResponse.
            response.errorState()
        }
    }

    override fun transferListExportExcel(
        transferListPrintRequest: TransferListPrintRequest
    ): Flow<State<FileResult>> = requestFlow {
        val response = businessApiService.getTransferExportExcelData(
            businessId,
            financialYearId,
            transferListPrintRequest
        )
        // Uses the same status handling as transferListPrint, but saves the body with the xlsx
        // extension.
        if (response.status.isSuccess()) {
            if (response.status == HttpStatusCode.OK) {
                response.saveFile(
                    filePrefix = "transfer",
                    fileExtension = "xlsx",
                    directory = "documents"
                )
            } else {
                State.Error(unknownError.toThrowable())
            }
        } else {
            response.errorState()
        }
    }

    override fun deleteTransfer(
        transferMultiIdRequest: TransferMultiIdRequest
    ): Flow<State<String>> = requestFlow {
        val response = businessApiService.deleteTransfer(
            businessId,
            financialYearId,
            transferMultiIdRequest
        )
        if (response.status.isSuccess()) {
            if (response.status == HttpStatusCode.OK) {
                // On 200 the body is decoded as a plain String. If decoding fails, the exception
                // is caught in requestFlow.
                response.successState<String>()
            } else {
                State.Error(unknownError.toThrowable())
            }
        } else {
            response.errorState()
        }
    }

    override fun addTransfer(
        operationTransferRequest: OperationTransferRequest
    ): Flow<State<IdResponse>> = requestFlow {
        val response = businessApiService.addTransfer(
            businessId,
            financialYearId,
            operationTransferRequest
        )
        if (response.status.isSuccess()) {
            if (response.status == HttpStatusCode.OK) {
                // The decoded IdResponse is wrapped in Success together with the response status.
                response.successState<IdResponse>()
            } else {
                State.Error(unknownError.toThrowable())
            }
        } else {
            response.errorState()
        }
    }

    override fun editTransfer(
        operationTransferRequest: OperationTransferRequest
    ): Flow<State<IdResponse>> = requestFlow {
        val response = businessApiService.editTransfer(
            businessId,
            financialYearId,
            operationTransferRequest
        )
        if (response.status.isSuccess()) {
            if (response.status == HttpStatusCode.OK) {
                response.successState<IdResponse>()
            } else {
                State.Error(unknownError.toThrowable())
            }
        } else {
            response.errorState()
        }
    }

    override fun getTransferDetail(transferId: Long): Flow<State<OperationTransferRequest>> =
        requestFlow {
            val response = businessApiService.getTransferDetail(
                businessId,
                financialYearId,
                TransferIdRequest(
                    transferId = transferId
                )
            )
            // 404 is admitted alongside 2xx so that a missing transfer gives State.Empty rather
            // than an error. For example: 200 gives the decoded data, 404 gives Empty, 204 gives
            // the unknown error, and 500 goes to errorState.
            if (response.status.isSuccess() || response.status == HttpStatusCode.NotFound) {
                when (response.status) {
                    HttpStatusCode.OK -> response.successState<OperationTransferRequest>()
                    HttpStatusCode.NotFound -> State.Empty
                    else -> State.Error(unknownError.toThrowable())
                }
            } else {
                response.errorState()
            }
        }

    override fun getTransferOperationData(transferId: Long): Flow<State<OperationTransferRequest>> =
        requestFlow {
            val response = businessApiService.getTransferOperationData(
                businessId,
                financialYearId,
                TransferIdRequest(
                    transferId = transferId
                )
            )
            // Uses the same 404-to-Empty mapping as getTransferDetail, against the operation-data
            // endpoint.
            if (response.status.isSuccess() || response.status == HttpStatusCode.NotFound) {
                when (response.status) {
                    HttpStatusCode.OK -> response.successState<OperationTransferRequest>()
                    HttpStatusCode.NotFound -> State.Empty
                    else -> State.Error(unknownError.toThrowable())
                }
            } else {
                response.errorState()
            }
        }

    override fun getTransferViewDetail(transferId: Long): Flow<State<TransferDetailsDataResponse>> =
        requestFlow {
            val response = businessApiService.getTransferViewDetail(
                businessId,
                financialYearId,
                TransferIdRequest(
                    transferId = transferId
                )
            )
            // Uses the same status mapping, but decodes a TransferDetailsDataResponse on 200.
            if (response.status.isSuccess() || response.status == HttpStatusCode.NotFound) {
                when (response.status) {
                    HttpStatusCode.OK -> response.successState<TransferDetailsDataResponse>()
                    HttpStatusCode.NotFound -> State.Empty
                    else -> State.Error(unknownError.toThrowable())
                }
            } else {
                response.errorState()
            }
        }

    // Emits Loading, then the request's state, or an error state if the request throws.
    private fun <T : Any> requestFlow(request: suspend () -> State<T>): Flow<State<T>> = flow<State<T>> {
        // Loading goes out before the request starts, so a collector can show progress. The flow
        // is cold, so each new collection repeats the request.
        emit(State.Loading)
        val state = try {
            request()
        } catch (e: Throwable) {
            e.errorState()
        }
        emit(state)
    }.flowOn(DIO)

    /**
     * The reified T lets body pick the matching deserializer. A body that cannot be converted
     * throws, and requestFlow catches it; NoTransformationFoundException, for instance, maps to
     * ReceivedDataNotValid.
     */
    private suspend inline fun <reified T : Any> HttpResponse.successState() = State.Success(
        data = body<T>(),
        status = status
    )

    /**
     * Without a Content-Type there is nothing to parse, so the result is the unknown error.
     * Otherwise the body is read as an ErrorResponse and turned into the error's throwable.
     */
    private suspend fun HttpResponse.errorState() = try {
        // Writes the response to standard output before it is classified.
        println("response: $this")
        if (contentType() == null) {
            State.Error(unknownError.toThrowable())
        } else {
            State.Error(body<ErrorResponse>().toThrowable())
        }
    } catch (e: Throwable) {
        // Rethrowing cancellation keeps the coroutine cancellable. Every other failure while
        // reading the error body falls back to the unknown error.
        if (e is CancellationException) throw e
        println("ex1: $e")
        State.Error(unknownError.toThrowable())
    }

    /**
     * Classifies exceptions into states. IOException becomes NetworkConnectionFiled,
     * NoTransformationFoundException becomes ReceivedDataNotValid, and anything else becomes the
     * unknown error. Its State<Nothing> return type lets the result be returned from requestFlow
     * for any T.
     */
    private fun Throwable.errorState(): State<Nothing> {
        // Cancellation must not be turned into a state. Rethrowing it here lets the enclosing
        // coroutine finish cancelling.
        if (this is CancellationException) throw this
        println("ex2: $this")
        return when (this) {
            is IOException -> State.Error(
                ErrorResponse(
                    status = StatusResponse.NetworkConnectionFiled
                ).toThrowable()
            )

            is NoTransformationFoundException -> State.Error(
                ErrorResponse(
                    status = StatusResponse.ReceivedDataNotValid
                ).toThrowable()
            )

            else -> State.Error(unknownError.toThrowable())
        }
    }
}
