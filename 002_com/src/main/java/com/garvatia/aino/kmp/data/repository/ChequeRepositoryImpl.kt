/*
 * Connects the cheque features to BusinessApiService. List queries become Paging 3 flows, while
 * detail, print, export and the cheque state actions each become a cold Flow that emits
 * State.Loading and then one result State. Every call is scoped by the businessId and
 * financialYearId given at construction, and these are passed ahead of the request object to each
 * API call or paging source. The non-paged methods share one response policy: only HTTP 200 counts
 * as success, other statuses become State.Error from a parsed ErrorResponse or from unknownError,
 * and thrown exceptions are mapped by type, except cancellation, which is rethrown. Their work
 * runs in the DIO context through flowOn.
 */
package com.garvatia.aino.kmp.data.repository

import androidx.paging.Pager
import androidx.paging.PagingData

import com.garvatia.aino.data.model.ChequeDetailRequest
import com.garvatia.aino.data.model.ChequeDetailsDataResponse
import com.garvatia.aino.data.model.ChequeDocumentListRequest
import com.garvatia.aino.data.model.ChequeIdRequest
import com.garvatia.aino.data.model.ChequeItemResponse
import com.garvatia.aino.data.model.ChequeListPrintRequest
import com.garvatia.aino.data.model.ChequeListRequest
import com.garvatia.aino.data.model.DocumentItemResponse
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.FileResult
import com.garvatia.aino.data.model.PassPaidChequeRequest
import com.garvatia.aino.data.model.PassReceivedChequeRequest
import com.garvatia.aino.data.model.PassReceivingChequeRequest
import com.garvatia.aino.data.model.ReceivingChequeRequest
import com.garvatia.aino.data.model.ReturnPaidChequeRequest
import com.garvatia.aino.data.model.ReturnReceivedChequeRequest
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.data.model.toThrowable
import com.garvatia.aino.data.paging.ChequeDocumentPagingSource
import com.garvatia.aino.data.paging.ChequePagingSource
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
 * Holds no mutable state. The two ids and the service are fixed vals for the object's lifetime, so
 * working against another business or financial year needs a new instance.
 */
class ChequeRepositoryImpl(
    private val businessId: Long,
    private val financialYearId: Long,
    private val businessApiService: BusinessApiService
) : ChequeRepository {
    /**
     * The factory lambda builds a new ChequePagingSource each time Paging asks for one, as it does
     * after an invalidation or refresh, because an invalidated PagingSource cannot be reused. The
     * same chequeListRequest is captured for every such source, so changed filters need a new call
     * to this method and a new flow to collect.
     */
    override fun getChequeData(chequeListRequest: ChequeListRequest): Flow<PagingData<ChequeItemResponse>> =
        Pager(
            config = serverPagingConfig(), pagingSourceFactory = {
                ChequePagingSource(
                    businessApiService = businessApiService,
                    businessId = businessId,
                    financialYearId = financialYearId,
                    chequeListRequest = chequeListRequest
                )
            }
        ).flow

    /**
     * Differs from getChequeData only by passing useContactAccountCardEndpoint = true to
     * ChequePagingSource. What that flag selects is decided inside the paging source, and the ids
     * and request are forwarded unchanged.
     */
    override fun getContactChequeData(chequeListRequest: ChequeListRequest): Flow<PagingData<ChequeItemResponse>> =
        Pager(
            config = serverPagingConfig(), pagingSourceFactory = {
                ChequePagingSource(
                    businessApiService = businessApiService,
                    businessId = businessId,
                    financialYearId = financialYearId,
                    chequeListRequest = chequeListRequest,
                    useContactAccountCardEndpoint = true
                )
            }
        ).flow

    /**
     * The flow is cold: nothing is requested until it is collected, and each collection sends a
     * fresh request. A collector sees exactly two values, Loading and then one Success or Error,
     * unless the collection is cancelled. flowOn(DIO) runs the request and parsing in DIO, while
     * values still reach the collector in its own context.
     */
    override fun getChequeDetail(request: ChequeDetailRequest): Flow<State<ChequeDetailsDataResponse>> =
        flow {
            // Loading is emitted before the request starts, so a collector can show progress even
            // when the call fails at once.
            emit(State.Loading)
            // The whole try expression evaluates to a single State that is emitted once. Failures
            // become values here instead of being thrown out of the flow, so collectors need no
            // catch of their own for network or parsing errors.
            emit(try {
                // This suspends on the network call. An IOException thrown here lands in the outer
                // catch and becomes NetworkConnectionFiled.
                val response = businessApiService.getChequeDetailData(
                    businessId,
                    financialYearId,
                    request
                )
                // isSuccess covers the whole 2xx range, but only 200 is accepted below. For
                // example, a 204 passes this check yet ends as the unknownError state, and its
                // body is never read.
                if (response.status.isSuccess()) {
                    if (response.status == HttpStatusCode.OK) {
                        // body<ChequeDetailsDataResponse>() deserializes the payload. If no
                        // converter fits the content, Ktor throws NoTransformationFoundException,
                        // which the outer catch maps to ReceivedDataNotValid. The status travels
                        // with the value in the Success.
                        State.Success(response.body<ChequeDetailsDataResponse>(), response.status)
                    } else {
                        // Reached for 2xx codes other than 200, with the body left unread.
                        State.Error(unknownError.toThrowable())
                    }
                } else {
                    // The inner try isolates failures while reading an error body, so a bad error
                    // payload becomes unknownError instead of reaching the outer catch's type
                    // mapping. For example, a 400 with a readable ErrorResponse yields that error,
                    // while a 400 whose body cannot be parsed yields unknownError.
                    try {
                        // Diagnostic output only: println writes to standard output and does not
                        // change the emitted state.
                        println("response: $response")
                        // The error body is parsed only when the response declares a Content-Type.
                        // For example, a 500 without that header yields unknownError with no
                        // attempt to read the body.
                        if (response.contentType() != null) {
                            State.Error(response.body<ErrorResponse>().toThrowable())
                        } else {
                            State.Error(unknownError.toThrowable())
                        }
                    } catch (ex: Throwable) {
                        // Rethrowing CancellationException keeps coroutine cancellation working.
                        // Catching it here would turn a cancelled collection into an Error value
                        // instead of stopping the flow. On the JVM, the coroutines
                        // CancellationException is this same java.util.concurrent type.
                        if (ex is CancellationException) throw ex
                        println("ex1: $ex")
                        State.Error(unknownError.toThrowable())
                    }
                }
            } catch (e: Throwable) {
                // The same rethrow rule applies in the outer catch, which sees exceptions from the
                // request itself and from reading the success body.
                if (e is CancellationException) throw e
                // The exception is printed before mapping, because the emitted State keeps only a
                // status and not the original exception.
                println("ex2: $e")
                // Each exception type maps to a fixed status: any IOException becomes
                // NetworkConnectionFiled, NoTransformationFoundException becomes
                // ReceivedDataNotValid, and everything else becomes unknownError.
                when (e) {
                    is IOException -> State.Error(
                        ErrorResponse(
                            StatusResponse.NetworkConnectionFiled
                        ).toThrowable()
                    )

                    is NoTransformationFoundException -> State.Error(
                        ErrorResponse(
                            StatusResponse.ReceivedDataNotValid
                        ).toThrowable()
                    )

                    else -> State.Error(unknownError.toThrowable())
                }
            })
        }.flowOn(DIO)

    /**
     * Document list paging follows the same pattern as getChequeData. A fresh
     * ChequeDocumentPagingSource is built per factory call over the captured request and the two
     * ids.
     */
    override fun getChequeDocumentData(request: ChequeDocumentListRequest): Flow<PagingData<DocumentItemResponse>> =
        Pager(
            config = serverPagingConfig(), pagingSourceFactory = {
                ChequeDocumentPagingSource(
                    businessApiService = businessApiService,
                    businessId = businessId,
                    financialYearId = financialYearId,
                    request = request
                )
            }
        ).flow


    /**
     * Fetches a file instead of JSON. On a 200 response the response is handed to saveFile with
     * base name "cheque", extension "pdf" and folder "documents", and whatever State saveFile
     * returns is emitted as the terminal value. Error statuses and exceptions follow the same
     * mapping as getChequeDetail.
     */
    override fun chequeListPrint(chequeListPrintRequest: ChequeListPrintRequest): Flow<State<FileResult>> =
        flow {
            emit(State.Loading)
            emit(try {
                val response = businessApiService.getChequePrintData(
                    businessId, financialYearId, chequeListPrintRequest
                )
                if (response.status.isSuccess()) {
                    if (response.status == HttpStatusCode.OK) {
                        // saveFile receives the raw response, so the body is consumed there rather
                        // than through body<T>(). Any exception it throws reaches the outer catch,
                        // where an IOException, including one raised while writing, is reported as
                        // NetworkConnectionFiled.
                        response.saveFile("cheque", "pdf", "documents")
                    } else {
                        State.Error(unknownError.toThrowable())
                    }
                } else {
                    try {
                        println("response: $response")
                        // As in getChequeDetail, a declared Content-Type is the only condition for
                        // attempting to parse an ErrorResponse from a failed print request.
                        if (response.contentType() != null) {
                            State.Error(response.body<ErrorResponse>().toThrowable())
                        } else {
                            State.Error(unknownError.toThrowable())
                        }
                    } catch (ex: Throwable) {
                        // Cancellation while reading an error body is rethrown, so it stops the
                        // flow instead of emitting unknownError.
                        if (ex is CancellationException) throw ex
                        println("ex1: $ex")
                        State.Error(unknownError.toThrowable())
                    }
                }
            } catch (e: Throwable) {
                if (e is CancellationException) throw e
                println("ex2: $e")
                when (e) {
                    is IOException -> State.Error(
                        ErrorResponse(
                            StatusResponse.NetworkConnectionFiled
                        ).toThrowable()
                    )

                    is NoTransformationFoundException -> State.Error(
                        ErrorResponse(
                            StatusResponse.ReceivedDataNotValid
                        ).toThrowable()
                    )

                    else -> State.Error(unknownError.toThrowable())
                }
            })
        }.flowOn(DIO)

    /**
     * Same flow as chequeListPrint, but it calls getChequeExportExcelData and passes the same
     * ChequeListPrintRequest type. Both methods save under base name "cheque" in "documents", so
     * whether a later file replaces an earlier one depends on saveFile.
     */
    override fun chequeListExportExcel(chequeListPrintRequest: ChequeListPrintRequest): Flow<State<FileResult>> =
        flow {
            emit(State.Loading)
            emit(try {
                val response = businessApiService.getChequeExportExcelData(
                    businessId, financialYearId, chequeListPrintRequest
                )
                if (response.status.isSuccess()) {
                    if (response.status == HttpStatusCode.OK) {
                        // Only the extension differs from chequeListPrint's call; "xlsx" is passed
                        // here.
                        response.saveFile("cheque", "xlsx", "documents")
                    } else {
                        State.Error(unknownError.toThrowable())
                    }
                } else {
                    try {
                        println("response: $response")
                        if (response.contentType() != null) {
                            State.Error(response.body<ErrorResponse>().toThrowable())
                        } else {
                            State.Error(unknownError.toThrowable())
                        }
                    } catch (ex: Throwable) {
                        if (ex is CancellationException) throw ex
                        println("ex1: $ex")
                        State.Error(unknownError.toThrowable())
                    }
                }
            } catch (e: Throwable) {
                if (e is CancellationException) throw e
                println("ex2: $e")
                when (e) {
                    is IOException -> State.Error(
                        ErrorResponse(
                            StatusResponse.NetworkConnectionFiled
                        ).toThrowable()
                    )

                    is NoTransformationFoundException -> State.Error(
                        ErrorResponse(
                            StatusResponse.ReceivedDataNotValid
                        ).toThrowable()
                    )

                    else -> State.Error(unknownError.toThrowable())
                }
            })
        }.flowOn(DIO)

    // Receive
    override fun passReceivedCheque(request: PassReceivedChequeRequest): Flow<State<String>> =
        flow {
            // Action methods return State<String>. The server's success body is never read, so the
            // Success value carries no data from the response. Callers should rely on the state
            // type and the status passed with it. Each collection posts the action again, so
            // collecting this flow twice submits the request twice.
            emit(State.Loading)
            emit(try {
                // businessId and financialYearId go first, as in every call of this class, and the
                // request is forwarded as given.
                val response = businessApiService.passReceivedCheque(
                    businessId,
                    financialYearId,
                    request
                )

                if (response.status.isSuccess()) {
                    if (response.status == HttpStatusCode.OK) {
                        // A 200 status alone signals completion. For example, a 201 from this
                        // endpoint yields the unknownError state even though isSuccess was true.
                        State.Success("", response.status)
                    } else {
                        State.Error(unknownError.toThrowable())
                    }
                } else {
                    // Error body handling matches getChequeDetail: an ErrorResponse is parsed when
                    // a Content-Type is present, and a missing header or any parse failure yields
                    // unknownError.
                    try {
                        println("response: $response")
                        if (response.contentType() != null) {
                            State.Error(response.body<ErrorResponse>().toThrowable())
                        } else {
                            State.Error(unknownError.toThrowable())
                        }
                    } catch (ex: Throwable) {
                        if (ex is CancellationException) throw ex
                        println("ex1: $ex")
                        State.Error(unknownError.toThrowable())
                    }
                }
            } catch (e: Throwable) {
                if (e is CancellationException) throw e
                println("ex2: $e")
                // A failure before any response, such as an IOException while sending, ends here.
                // The action's outcome on the server is then not known from the emitted state
                // alone.
                when (e) {
                    is IOException -> State.Error(
                        ErrorResponse(
                            StatusResponse.NetworkConnectionFiled
                        ).toThrowable()
                    )

                    is NoTransformationFoundException -> State.Error(
                        ErrorResponse(
                            StatusResponse.ReceivedDataNotValid
                        ).toThrowable()
                    )

                    else -> State.Error(unknownError.toThrowable())
                }
            })
        }.flowOn(DIO)

    // Receive
    override fun normalReceivedCheque(request: ChequeIdRequest): Flow<State<String>> =
        flow {
            // Sends a ChequeIdRequest to the normalReceivedCheque endpoint. Loading is emitted
            // first, and the outcome mapping is identical to passReceivedCheque.
            emit(State.Loading)
            emit(try {
                val response = businessApiService.normalReceivedCheque(
                    businessId,
                    financialYearId,
                    request
                )
                if (response.status.isSuccess()) {
                    if (response.status == HttpStatusCode.OK) {
                        // The Success value ignores the response body, so nothing returned by this
                        // endpoint reaches the caller.
                        State.Success("", response.status)
                    } else {
                        State.Error(unknownError.toThrowable())
                    }
                } else {
                    try {
                        println("response: $response")
                        if (response.contentType() != null) {
                            State.Error(response.body<ErrorResponse>().toThrowable())
                        } else {
                            State.Error(unknownError.toThrowable())
                        }
                    } catch (ex: Throwable) {
                        if (ex is CancellationException) throw ex
                        println("ex1: $ex")
                        State.Error(unknownError.toThrowable())
                    }
                }
            } catch (e: Throwable) {
                if (e is CancellationException) throw e
                println("ex2: $e")
                when (e) {
                    is IOException -> State.Error(
                        ErrorResponse(
                            StatusResponse.NetworkConnectionFiled
                        ).toThrowable()
                    )

                    is NoTransformationFoundException -> State.Error(
                        ErrorResponse(
                            StatusResponse.ReceivedDataNotValid
                        ).toThrowable()
                    )

                    else -> State.Error(unknownError.toThrowable())
                }
            })
        }.flowOn(DIO)

    // Receive
    override fun returnReceivedCheque(request: ReturnReceivedChequeRequest): Flow<State<String>> =
        flow {
            emit(State.Loading)
            emit(try {
                // Forwards a ReturnReceivedChequeRequest. Status and exception handling match the
                // other received-cheque actions, and the state shapes are the same.
                val response = businessApiService.returnReceivedCheque(
                    businessId,
                    financialYearId,
                    request
                )
                if (response.status.isSuccess()) {
                    if (response.status == HttpStatusCode.OK) {
                        State.Success("", response.status)
                    } else {
                        State.Error(unknownError.toThrowable())
                    }
                } else {
                    try {
                        println("response: $response")
                        // A non-2xx reply with a Content-Type is decoded as ErrorResponse, whose
                        // own toThrowable supplies the error carried by State.Error.
                        if (response.contentType() != null) {
                            State.Error(response.body<ErrorResponse>().toThrowable())
                        } else {
                            State.Error(unknownError.toThrowable())
                        }
                    } catch (ex: Throwable) {
                        if (ex is CancellationException) throw ex
                        println("ex1: $ex")
                        State.Error(unknownError.toThrowable())
                    }
                }
            } catch (e: Throwable) {
                if (e is CancellationException) throw e
                println("ex2: $e")
                when (e) {
                    is IOException -> State.Error(
                        ErrorResponse(
                            StatusResponse.NetworkConnectionFiled
                        ).toThrowable()
                    )

                    is NoTransformationFoundException -> State.Error(
                        ErrorResponse(
                            StatusResponse.ReceivedDataNotValid
                        ).toThrowable()
                    )

                    else -> State.Error(unknownError.toThrowable())
                }
            })
        }.flowOn(DIO)

    // Receiving
    override fun setReceivingCheque(request: ReceivingChequeRequest): Flow<State<String>> =
        flow {
            // setReceivingCheque posts a ReceivingChequeRequest. Like the other actions, it emits
            // Loading and then one State, with success limited to status 200.
            emit(State.Loading)
            emit(try {
                val response = businessApiService.setReceivingCheque(
                    businessId,
                    financialYearId,
                    request
                )

                if (response.status.isSuccess()) {
                    if (response.status == HttpStatusCode.OK) {
                        // Success pairs no data with the status, matching every other action
                        // method, so callers can handle all actions with one code path.
                        State.Success("", response.status)
                    } else {
                        State.Error(unknownError.toThrowable())
                    }
                } else {
                    try {
                        println("response: $response")
                        if (response.contentType() != null) {
                            State.Error(response.body<ErrorResponse>().toThrowable())
                        } else {
                            State.Error(unknownError.toThrowable())
                        }
                    } catch (ex: Throwable) {
                        if (ex is CancellationException) throw ex
                        println("ex1: $ex")
                        State.Error(unknownError.toThrowable())
                    }
                }
            } catch (e: Throwable) {
                if (e is CancellationException) throw e
                println("ex2: $e")
                when (e) {
                    is IOException -> State.Error(
                        ErrorResponse(
                            StatusResponse.NetworkConnectionFiled
                        ).toThrowable()
                    )

                    is NoTransformationFoundException -> State.Error(
                        ErrorResponse(
                            StatusResponse.ReceivedDataNotValid
                        ).toThrowable()
                    )

                    else -> State.Error(unknownError.toThrowable())
                }
            })
        }.flowOn(DIO)

    // Receiving
    override fun passReceivingCheque(request: PassReceivingChequeRequest): Flow<State<String>> =
        flow {
            emit(State.Loading)
            emit(try {
                // Forwards a PassReceivingChequeRequest to passReceivingCheque. Each collection
                // repeats the request, so callers should collect once per intended action.
                val response = businessApiService.passReceivingCheque(
                    businessId,
                    financialYearId,
                    request
                )

                if (response.status.isSuccess()) {
                    if (response.status == HttpStatusCode.OK) {
                        State.Success("", response.status)
                    } else {
                        State.Error(unknownError.toThrowable())
                    }
                } else {
                    try {
                        println("response: $response")
                        if (response.contentType() != null) {
                            State.Error(response.body<ErrorResponse>().toThrowable())
                        } else {
                            State.Error(unknownError.toThrowable())
                        }
                    } catch (ex: Throwable) {
                        if (ex is CancellationException) throw ex
                        println("ex1: $ex")
                        State.Error(unknownError.toThrowable())
                    }
                }
            } catch (e: Throwable) {
                if (e is CancellationException) throw e
                println("ex2: $e")
                // The same three-way mapping by exception type, with IOException reported as
                // NetworkConnectionFiled and NoTransformationFoundException reported as
                // ReceivedDataNotValid.
                when (e) {
                    is IOException -> State.Error(
                        ErrorResponse(
                            StatusResponse.NetworkConnectionFiled
                        ).toThrowable()
                    )

                    is NoTransformationFoundException -> State.Error(
                        ErrorResponse(
                            StatusResponse.ReceivedDataNotValid
                        ).toThrowable()
                    )

                    else -> State.Error(unknownError.toThrowable())
                }
            })
        }.flowOn(DIO)

    // Pay
    override fun passPaidCheque(request: PassPaidChequeRequest): Flow<State<String>> =
        flow {
            emit(State.Loading)
            emit(try {
                // The first of the pay-side actions, taking a PassPaidChequeRequest. Its response
                // policy is the same as the received and receiving actions.
                val response = businessApiService.passPaidCheque(
                    businessId,
                    financialYearId,
                    request
                )

                if (response.status.isSuccess()) {
                    if (response.status == HttpStatusCode.OK) {
                        State.Success("", response.status)
                    } else {
                        State.Error(unknownError.toThrowable())
                    }
                } else {
                    try {
                        println("response: $response")
                        if (response.contentType() != null) {
                            State.Error(response.body<ErrorResponse>().toThrowable())
                        } else {
                            State.Error(unknownError.toThrowable())
                        }
                    } catch (ex: Throwable) {
                        if (ex is CancellationException) throw ex
                        println("ex1: $ex")
                        State.Error(unknownError.toThrowable())
                    }
                }
            } catch (e: Throwable) {
                if (e is CancellationException) throw e
                println("ex2: $e")
                when (e) {
                    is IOException -> State.Error(
                        ErrorResponse(
                            StatusResponse.NetworkConnectionFiled
                        ).toThrowable()
                    )

                    is NoTransformationFoundException -> State.Error(
                        ErrorResponse(
                            StatusResponse.ReceivedDataNotValid
                        ).toThrowable()
                    )

                    else -> State.Error(unknownError.toThrowable())
                }
            })
        }.flowOn(DIO)

    // Pay
    override fun normalPaidCheque(request: ChequeIdRequest): Flow<State<String>> =
        flow {
            emit(State.Loading)
            emit(try {
                // Posts a ChequeIdRequest to normalPaidCheque. This mirrors normalReceivedCheque
                // on the pay side, and a 200 status is the only successful outcome.
                val response = businessApiService.normalPaidCheque(
                    businessId,
                    financialYearId,
                    request
                )

                if (response.status.isSuccess()) {
                    if (response.status == HttpStatusCode.OK) {
                        State.Success("", response.status)
                    } else {
                        State.Error(unknownError.toThrowable())
                    }
                } else {
                    try {
                        println("response: $response")
                        if (response.contentType() != null) {
                            State.Error(response.body<ErrorResponse>().toThrowable())
                        } else {
                            State.Error(unknownError.toThrowable())
                        }
                    } catch (ex: Throwable) {
                        if (ex is CancellationException) throw ex
                        println("ex1: $ex")
                        State.Error(unknownError.toThrowable())
                    }
                }
            } catch (e: Throwable) {
                if (e is CancellationException) throw e
                println("ex2: $e")
                when (e) {
                    is IOException -> State.Error(
                        ErrorResponse(
                            StatusResponse.NetworkConnectionFiled
                        ).toThrowable()
                    )

                    is NoTransformationFoundException -> State.Error(
                        ErrorResponse(
                            StatusResponse.ReceivedDataNotValid
                        ).toThrowable()
                    )

                    else -> State.Error(unknownError.toThrowable())
                }
            })
        }.flowOn(DIO)

    // Pay
    override fun returnPaidCheque(request: ReturnPaidChequeRequest): Flow<State<String>> =
        flow {
            emit(State.Loading)
            emit(try {
                // Forwards a ReturnPaidChequeRequest to returnPaidCheque. The outcome is Success
                // with the status on 200, and otherwise an Error chosen as in getChequeDetail.
                val response = businessApiService.returnPaidCheque(
                    businessId,
                    financialYearId,
                    request
                )
                if (response.status.isSuccess()) {
                    if (response.status == HttpStatusCode.OK) {
                        State.Success("", response.status)
                    } else {
                        State.Error(unknownError.toThrowable())
                    }
                } else {
                    try {
                        println("response: $response")
                        // The error body is parsed inside the inner try, so a malformed payload
                        // here yields unknownError, not ReceivedDataNotValid.
                        if (response.contentType() != null) {
                            State.Error(response.body<ErrorResponse>().toThrowable())
                        } else {
                            State.Error(unknownError.toThrowable())
                        }
                    } catch (ex: Throwable) {
                        if (ex is CancellationException) throw ex
                        println("ex1: $ex")
                        State.Error(unknownError.toThrowable())
                    }
                }
            } catch (e: Throwable) {
                // Cancellation is rethrown before mapping, so the flow ends without emitting a
                // final State when its collector is cancelled.
                if (e is CancellationException) throw e
                println("ex2: $e")
                when (e) {
                    is IOException -> State.Error(
                        ErrorResponse(
                            StatusResponse.NetworkConnectionFiled
                        ).toThrowable()
                    )

                    is NoTransformationFoundException -> State.Error(
                        ErrorResponse(
                            StatusResponse.ReceivedDataNotValid
                        ).toThrowable()
                    )

                    else -> State.Error(unknownError.toThrowable())
                }
            })
        }.flowOn(DIO)

}
