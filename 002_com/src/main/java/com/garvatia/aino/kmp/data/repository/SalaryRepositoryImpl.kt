/*
 * Implements the salary repository by turning calls on the business API service into Kotlin flows,
 * with every request carrying the business id and financial-year id given to the constructor. The
 * salary list is served through a Paging Pager backed by SalaryPagingSource. Every other method
 * builds a cold flow that first emits State.Loading and then exactly one final state. A successful
 * reply (only 200 for the salary methods, any 2xx for the settings methods) is decoded or saved to
 * a file, a failed reply is decoded as ErrorResponse when it declares a content type, and thrown
 * exceptions become network, invalid-data or unknown errors. Coroutine cancellation is always
 * rethrown rather than mapped, and each non-paged flow is moved onto the DIO context with flowOn,
 * so collectors may collect from any dispatcher.
 */
package com.garvatia.aino.kmp.data.repository

import androidx.paging.Pager
import androidx.paging.PagingData
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.FileResult
import com.garvatia.aino.data.model.PrintSalaryRequest
import com.garvatia.aino.data.model.SalaryItemResponse
import com.garvatia.aino.data.model.SalaryListRequest
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.data.model.toThrowable
import com.garvatia.aino.data.paging.SalaryPagingSource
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
import com.garvatia.aino.data.model.SalaryListPrintRequest
import io.ktor.client.statement.HttpResponse
import com.garvatia.aino.data.model.SalaryMultiIdRequest
import com.garvatia.aino.data.model.IdResponse
import com.garvatia.aino.data.model.OperationSalaryRequest
import com.garvatia.aino.data.model.SalaryIdRequest
import com.garvatia.aino.data.model.SalaryDetailsDataResponse
import com.garvatia.aino.data.model.SalarySettingsResponse

/**
 * Holds the two ids sent with every request and the API service that performs them; all three are
 * read-only, so one instance always addresses the same business and financial year.
 */
class SalaryRepositoryImpl(
    private val businessId: Long,
    private val financialYearId: Long,
    private val businessApiService: BusinessApiService
) : SalaryRepository {
    /**
     * Returns the Pager's flow without wrapping it in State, so loading and failures for the list
     * surface through the Paging library's own load states rather than through Loading or Error.
     */
    override fun getSalaryData(salaryListRequest: SalaryListRequest): Flow<PagingData<SalaryItemResponse>> {
        // The factory lambda creates a fresh SalaryPagingSource whenever the Pager asks for one,
        // as it does after each invalidation, because a PagingSource instance cannot be reused;
        // every source gets the same request object. With initialKey null, the first load is
        // requested with a null key.
        return Pager(
            config = serverPagingConfig(),
            initialKey = null,
            pagingSourceFactory = {
                SalaryPagingSource(
                    businessApiService = businessApiService,
                    businessId = businessId,
                    financialYearId = financialYearId,
                    salaryListRequest = salaryListRequest
                )
            }
        ).flow
    }

    /**
     * On a 200 reply the response is saved as a pdf with the salary prefix under documents, and
     * the state returned by saveFile is emitted as the final state.
     */
    override fun printSalaries(request: PrintSalaryRequest): Flow<State<FileResult>> {
        return flow {
            // Loading is emitted before the request starts, so the collector sees it even when the
            // call fails at once.
            emit(State.Loading)
            // The whole mapping is one try expression whose value is the final state; every
            // branch, including both catches, yields a State instead of throwing, except for
            // cancellation.
            val states = try {
                val result = businessApiService.printSalaries(
                    businessId = businessId,
                    financialYearId = financialYearId,
                    request = request
                )
                // isSuccess covers 200 through 299, but only 200 is saved; a 204 reply, for
                // example, reaches the else branch of the when and becomes the unknown error.
                if (result.status.isSuccess()) {
                    when (result.status) {
                        HttpStatusCode.OK -> {
                            // saveFile runs inside the outer try, so any exception it throws is
                            // classified by the outer catch in the same way as a failure of the
                            // request itself.
                            result.saveFile(
                                filePrefix = "salary",
                                fileExtension = "pdf",
                                directory = "documents"
                            )
                        }
                        else -> State.Error(unknownError.toThrowable())
                    }
                } else {
                    try {
                        // Logs the failed response to standard output before its body is read; the
                        // ex1 and ex2 prefixes below tell the inner and outer catch apart in that
                        // log.
                        println("response: $result")
                        // The body is decoded only when the reply declares a content type. A 400
                        // reply marked as JSON, for example, is read as ErrorResponse, while a
                        // reply with no content type is reported as unknown without its body being
                        // read.
                        if (result.contentType() != null) {
                            val errorResponse = result.body<ErrorResponse>()
                            State.Error(errorResponse.toThrowable())
                        } else {
                            State.Error(unknownError.toThrowable())
                        }
                    } catch (ex1: Throwable) {
                        // Cancellation must propagate to the collector
                        if (ex1 is CancellationException) throw ex1
                        // Any failure while decoding the error body, such as a malformed payload,
                        // stays in this inner catch and becomes the unknown error instead of
                        // reaching the outer classification.
                        println("ex1: $ex1")
                        State.Error(unknownError.toThrowable())
                    }
                }
            } catch (ex2: Throwable) {
                // Rethrown before anything else, because catching Throwable would otherwise turn a
                // cancelled collection into an emitted Error state.
                if (ex2 is CancellationException) throw ex2
                println("ex2: $ex2")
                // Outer failures are classified by exception type. An IOException from the
                // transport gives the network-connection status, NoTransformationFoundException
                // (Ktor found no conversion for the requested body type) gives the invalid-data
                // status, and anything else gives the unknown error.
                if (ex2 is IOException) {
                    State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                } else if (ex2 is NoTransformationFoundException) {
                    State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                } else {
                    State.Error(unknownError.toThrowable())
                }
            }
            // Exactly one terminal state follows Loading, after which the flow completes.
            emit(states)
        }.flowOn(DIO)
    }

    // Emits a loading state, requests the print data, saves the returned file or maps
    // the failure to an error state, and runs the whole flow on the DIO dispatcher.
    override fun salaryListPrint(salaryListPrintRequest: SalaryListPrintRequest): Flow<State<FileResult>> =
        flow {
            emit(State.Loading)
            val result = try {
                // Arguments are positional and must stay in the order business id, financial year
                // id, request.
                val response = businessApiService.getSalaryPrintData(
                    businessId,
                    financialYearId,
                    salaryListPrintRequest
                )
                if (response.status.isSuccess()) {
                    when (response.status) {
                        // Only a 200 reply is saved, again as a pdf under documents; other 2xx
                        // codes map to the unknown error.
                        HttpStatusCode.OK ->
                            response.saveFile(
                                filePrefix = "salary",
                                fileExtension = "pdf",
                                directory = "documents"
                            )

                        else -> State.Error(unknownError.toThrowable())
                    }
                } else {
                    try {
                        println("response: $response")
                        // A null content type means the body is not read and the error is unknown;
                        // any other type leads to decoding the body as ErrorResponse.
                        when (response.contentType()) {
                            null -> State.Error(unknownError.toThrowable())
                            else -> {
                                // The declared ErrorResponse type selects the decoding target for
                                // body(); a decoding failure lands in the inner catch just below.
                                val errorResponse: ErrorResponse = response.body()
                                State.Error(errorResponse.toThrowable())
                            }
                        }
                    } catch (ex: Throwable) {
                        if (ex is CancellationException) throw ex
                        println("ex1: $ex")
                        State.Error(unknownError.toThrowable())
                    }
                }
            } catch (ex: Throwable) {
                // Rethrown before logging, so a cancelled flow neither logs nor emits a final
                // state.
                if (ex is CancellationException) throw ex
                println("ex2: $ex")
                // The when is the value of the catch block, so the Error it picks becomes result
                // and is emitted below.
                when (ex) {
                    is IOException -> State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                    is NoTransformationFoundException -> State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                    else -> State.Error(unknownError.toThrowable())
                }
            }
            emit(result)
        }.flowOn(DIO)

    /**
     * Salary list Excel export: emits a loading state, requests the exported file
     * and maps the outcome to a single State.
     */
    override fun salaryListExportExcel(salaryListPrintRequest: SalaryListPrintRequest): Flow<State<FileResult>> =
        flow {
            emit(State.Loading)
            val state = try {
                // Uses the same request type as salaryListPrint but asks the export endpoint,
                // whose reply is saved as a spreadsheet instead of a pdf.
                val response = businessApiService.getSalaryExportExcelData(
                    businessId,
                    financialYearId,
                    salaryListPrintRequest
                )

                if (response.status.isSuccess()) {
                    // Only 200 is saved; the positional arguments are prefix, extension and
                    // directory, here giving an xlsx file under documents.
                    if (response.status == HttpStatusCode.OK) {
                        response.saveFile("salary", "xlsx", "documents")
                    } else {
                        State.Error(unknownError.toThrowable())
                    }
                } else {
                    try {
                        println("response: $response")

                        // Both branches yield an error object that is converted to a throwable
                        // once below; with no content type, unknownError itself is used, which
                        // matches the unknown error of the other methods.
                        val errorResponse =
                            if (response.contentType() == null) unknownError
                            else response.body<ErrorResponse>()

                        State.Error(errorResponse.toThrowable())
                    } catch (ex1: Throwable) {
                        // A failure while decoding the error body is rethrown only for
                        // cancellation and otherwise becomes the unknown error.
                        if (ex1 is CancellationException) throw ex1
                        println("ex1: $ex1")
                        State.Error(unknownError.toThrowable())
                    }
                }

            } catch (ex: Throwable) {
                if (ex is CancellationException) throw ex
                println("ex2: $ex")

                // The exception is first mapped to an error object and then wrapped once, giving
                // the same three outcomes as the other methods: network connection, invalid data
                // or unknown.
                val errorResponse = when (ex) {
                    is IOException -> ErrorResponse(StatusResponse.NetworkConnectionFiled)
                    is NoTransformationFoundException -> ErrorResponse(StatusResponse.ReceivedDataNotValid)
                    else -> unknownError
                }

                State.Error(errorResponse.toThrowable())
            }

            emit(state)
        }.flowOn(DIO)

    // Emits a loading state, calls the API and maps the response or any
    // failure into a single final State.
    override fun deleteSalary(salaryMultiIdRequest: SalaryMultiIdRequest): Flow<State<String>> = flow {
        emit(State.Loading)
        // The explicit State<String> type lets the Success and Error branches share one declared
        // type.
        val state: State<String> = try {
            val response = businessApiService.deleteSalary(
                businessId,
                financialYearId,
                salaryMultiIdRequest,
            )
            if (response.status.isSuccess()) {
                when (response.status) {
                    // On 200 the reply body is read as plain text and paired with the status code;
                    // if reading it throws, the outer catch handles it, not the inner one.
                    HttpStatusCode.OK -> State.Success(
                        response.body<String>(),
                        response.status
                    )

                    else -> State.Error(
                        unknownError.toThrowable()
                    )
                }
            } else {
                try {
                    println("response: $response")
                    // With no content type the body is never read; otherwise it is decoded as
                    // ErrorResponse, and a decoding failure falls to the catch below.
                    if (response.contentType() == null) State.Error(unknownError.toThrowable())
                    else
                        State.Error(
                            response.body<ErrorResponse>().toThrowable()
                        )
                } catch (ex: Throwable) {
                    if (ex is CancellationException) throw ex
                    println("ex1: $ex")
                    State.Error(
                        unknownError.toThrowable()
                    )
                }
            }
        } catch (ex: Throwable) {
            if (ex is CancellationException) throw ex
            println("ex2: $ex")
            // The when's result is the catch block's value and therefore the emitted state.
            when (ex) {
                is IOException -> State.Error(
                    ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable()
                )

                is NoTransformationFoundException -> State.Error(
                    ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable()
                )

                else -> State.Error(
                    unknownError.toThrowable()
                )
            }
        }
        emit(state)
    }.flowOn(DIO)

    // Sends the salary request and emits Loading, then a Success or Error state.
    override fun addSalary(operationSalaryRequest: OperationSalaryRequest): Flow<State<IdResponse>> {
        return flow {

            emit(State.Loading)

            // The try expression is passed straight to emit, so whichever branch completes is the
            // final state, with no intermediate variable.
            emit(
                try {
                    val response = businessApiService.addSalary(
                        businessId,
                        financialYearId,
                        operationSalaryRequest
                    )

                    if (response.status.isSuccess()) {
                        when (response.status) {
                            HttpStatusCode.OK -> {
                                // An IdResponse is decoded only for 200; if no conversion exists
                                // for the reply's content, the NoTransformationFoundException
                                // reaches the outer catch and yields the invalid-data status.
                                val data: IdResponse = response.body()
                                State.Success(data, response.status)
                            }

                            else -> State.Error(unknownError.toThrowable())
                        }
                    } else {
                        try {
                            println("response: $response")
                            if (response.contentType() == null) {
                                State.Error(unknownError.toThrowable())
                            } else {
                                // Decoding the error body here is guarded by the inner try, so a
                                // malformed error payload becomes the unknown error.
                                val data: ErrorResponse = response.body()
                                State.Error(data.toThrowable())
                            }
                        } catch (ex: Throwable) {
                            if (ex is CancellationException) throw ex
                            println("ex1: $ex")
                            State.Error(unknownError.toThrowable())
                        }
                    }
                } catch (ex: Throwable) {
                    if (ex is CancellationException) throw ex
                    println("ex2: $ex")
                    when (ex) {
                        is IOException -> State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                        is NoTransformationFoundException -> State.Error(
                            ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable()
                        )

                        else -> State.Error(unknownError.toThrowable())
                    }
                }
            )
        }.flowOn(DIO)
    }

    // Emits a loading state, calls the API and maps the response or any failure
    // to a state, then runs on the IO dispatcher.
    override fun editSalary(operationSalaryRequest: OperationSalaryRequest): Flow<State<IdResponse>> = flow {
        emit(State.Loading)
        // The explicit State<IdResponse> type gives every branch a common declared type before the
        // single emit at the end.
        val state: State<IdResponse> = try {
            val response = businessApiService.editSalary(
                businessId,
                financialYearId,
                operationSalaryRequest
            )
            if (response.status.isSuccess()) {
                when (response.status) {
                    // Same rule as addSalary: only 200 is decoded as IdResponse, and any other 2xx
                    // code becomes the unknown error.
                    HttpStatusCode.OK -> State.Success(response.body<IdResponse>(), response.status)
                    else -> State.Error(unknownError.toThrowable())
                }
            } else {
                try {
                    println("response: $response")
                    if (response.contentType() == null) {
                        State.Error(unknownError.toThrowable())
                    } else {
                        // The error body is decoded and converted in one step; a failure here is
                        // caught just below.
                        State.Error(response.body<ErrorResponse>().toThrowable())
                    }
                } catch (ex: Throwable) {
                    if (ex is CancellationException) throw ex
                    println("ex1: $ex")
                    State.Error(unknownError.toThrowable())
                }
            }
        } catch (ex: Throwable) {
            if (ex is CancellationException) throw ex
            println("ex2: $ex")
            when (ex) {
                is IOException -> State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                is NoTransformationFoundException -> State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                else -> State.Error(unknownError.toThrowable())
            }
        }
        emit(state)
    }.flowOn(DIO)

    /**
     * Wraps the id in SalaryIdRequest and emits Loading, then one of Success, Empty or Error.
     */
    override fun getSalaryDetail(salaryId: Long): Flow<State<OperationSalaryRequest>> = flow {
        emit(State.Loading)
        val data = try {
            val response = businessApiService.getSalaryDetail(
                businessId = businessId,
                financialYearId = financialYearId,
                salaryIdRequest = SalaryIdRequest(salaryId)
            )
            // 404 is let into this branch although isSuccess is false for it, so a missing salary
            // becomes State.Empty rather than an error. For example, 200 gives Success with the
            // decoded request, 404 gives Empty, 201 gives the unknown error, and 500 goes to the
            // error-body branch.
            if (response.status.isSuccess() || response.status == HttpStatusCode.NotFound) {
                when (response.status) {
                    HttpStatusCode.OK -> {
                        val data: OperationSalaryRequest = response.body()
                        State.Success(data = data, status = response.status)
                    }

                    // Empty carries no data and no error, so collectors must handle it separately
                    // from Success and Error.
                    HttpStatusCode.NotFound -> {
                        State.Empty
                    }

                    else -> {
                        State.Error(
                            error = unknownError.toThrowable()
                        )
                    }
                }
            } else {
                // Failures while reading the error body fall back to the unknown error.
                try {
                    println("response: $response")
                    if (response.contentType() == null) {
                        State.Error(
                            error = unknownError.toThrowable()
                        )
                    } else {
                        // Decoded only when a content type is present; a failure here is handled
                        // by the catch below, as the comment above states.
                        val error: ErrorResponse = response.body()
                        State.Error(
                            error = error.toThrowable()
                        )
                    }
                } catch (ex: Throwable) {
                    if (ex is CancellationException) {
                        throw ex
                    }
                    println("ex1: $ex")
                    State.Error(
                        error = unknownError.toThrowable()
                    )
                }
            }
        } catch (ex: Throwable) {
            // Cancellation is rethrown here as in the inner catch, so neither catch turns it into
            // a state.
            if (ex is CancellationException) {
                throw ex
            }
            println("ex2: $ex")
            when (ex) {
                is IOException -> {
                    State.Error(
                        error = (ErrorResponse(
                                status = StatusResponse.NetworkConnectionFiled
                            )).toThrowable()
                    )
                }

                is NoTransformationFoundException -> {
                    State.Error(
                        error = (ErrorResponse(
                                status = StatusResponse.ReceivedDataNotValid
                            )).toThrowable()
                    )
                }

                else -> {
                    State.Error(
                        error = unknownError.toThrowable()
                    )
                }
            }
        }
        // Emits the single final state, named data, which holds a State rather than the payload
        // itself.
        emit(data)
    }.flowOn(DIO)

    /**
     * Uses the same mapping as getSalaryDetail, including 404 as Empty, but calls the
     * operation-data endpoint; both decode a 200 body as OperationSalaryRequest.
     */
    override fun getSalaryOperationData(salaryId: Long): Flow<State<OperationSalaryRequest>> =
        flow {
            emit(State.Loading)
            val state: State<OperationSalaryRequest> = try {
                val response: HttpResponse = businessApiService.getSalaryOperationData(
                    businessId,
                    financialYearId,
                    SalaryIdRequest(salaryId),
                )
                // The extra NotFound check is needed because isSuccess is false for 404; without
                // it a missing record would be decoded as an ErrorResponse instead of becoming
                // Empty.
                if (response.status.isSuccess() || response.status == HttpStatusCode.NotFound) {
                    when (response.status) {
                        HttpStatusCode.OK -> State.Success(response.body<OperationSalaryRequest>(), response.status)
                        HttpStatusCode.NotFound -> State.Empty
                        else -> State.Error(unknownError.toThrowable())
                    }
                } else {
                    // Failed response: try to read the server's error body
                    try {
                        println("response: $response")
                        if (response.contentType() == null) {
                            State.Error(unknownError.toThrowable())
                        } else {
                            State.Error(response.body<ErrorResponse>().toThrowable())
                        }
                    } catch (ex: Throwable) {
                        if (ex is CancellationException) throw ex
                        println("ex1: $ex")
                        State.Error(unknownError.toThrowable())
                    }
                }
            } catch (ex: Throwable) {
                if (ex is CancellationException) throw ex
                println("ex2: $ex")
                when (ex) {
                    is IOException -> State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                    is NoTransformationFoundException -> State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                    else -> State.Error(unknownError.toThrowable())
                }
            }
            emit(state)
        }.flowOn(DIO)

    /**
     * Follows the same Loading, Success, Empty or Error pattern, but decodes the 200 body as
     * SalaryDetailsDataResponse for viewing.
     */
    override fun getSalaryViewDetail(salaryId: Long): Flow<State<SalaryDetailsDataResponse>> =
        flow {
            emit(State.Loading)
            // The try expression is passed directly to emit, so the chosen branch is the final
            // state.
            emit(try {
                val response = businessApiService.getSalaryViewDetail(
                    businessId = businessId,
                    financialYearId = financialYearId,
                    salaryIdRequest = SalaryIdRequest(
                        salaryId = salaryId
                    )
                )
                // As with the other detail methods, 404 is admitted so it maps to State.Empty;
                // other 2xx codes besides 200 give the unknown error.
                if (response.status.isSuccess() || response.status == HttpStatusCode.NotFound) {
                    when (response.status) {
                        HttpStatusCode.OK -> {
                            val data: SalaryDetailsDataResponse = response.body()
                            State.Success(data, response.status)
                        }

                        HttpStatusCode.NotFound -> {
                            State.Empty
                        }

                        else -> {
                            State.Error(unknownError.toThrowable())
                        }
                    }
                } else {
                    try {
                        println("response: $response")
                        if (response.contentType() == null) {
                            State.Error(unknownError.toThrowable())
                        } else {
                            // The declared ErrorResponse type selects the decoding target; a
                            // decoding failure goes to the ex1 catch below.
                            val errorData: ErrorResponse =
                                response.body()
                            State.Error(errorData.toThrowable())
                        }
                    } catch (ex1: Throwable) {
                        if (ex1 is CancellationException) throw ex1
                        println("ex1: $ex1")
                        State.Error(unknownError.toThrowable())
                    }
                }
            } catch (ex2: Throwable) {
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
                        State.Error(unknownError.toThrowable())
                    }
                }
            })
        }.flowOn(DIO)

    // Emits a loading state, then the fetched salary settings or a mapped error.
    override fun getSalarySettings(): Flow<State<SalarySettingsResponse>> = flow {
        emit(State.Loading)
        emit(
            try {
                // Only the two ids are sent; no request body is built for this call.
                val response =
                    businessApiService.getSalarySettings(businessId, financialYearId)
                // Unlike the salary methods, any 2xx status is decoded as settings, so a 201 reply
                // also yields Success; the else branch is itself a try expression.
                if (response.status.isSuccess()) {
                    State.Success(response.body<SalarySettingsResponse>(), response.status)
                } else try {
                    println("response: $response")
                    if (response.contentType() == null) {
                        State.Error(unknownError.toThrowable())
                    } else {
                        State.Error(response.body<ErrorResponse>().toThrowable())
                    }
                } catch (ex: Throwable) {
                    if (ex is CancellationException) throw ex
                    println("ex1: $ex")
                    State.Error(unknownError.toThrowable())
                }
            } catch (ex: Throwable) {
                // Cancellation is rethrown before any logging, as in every other method.
                if (ex is CancellationException) throw ex
                println("ex2: $ex")
                when (ex) {
                    is IOException ->
                        State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())

                    is NoTransformationFoundException ->
                        State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())

                    else -> State.Error(unknownError.toThrowable())
                }
            }
        )
    }.flowOn(DIO)

    /**
     * Loads the default salary settings: emits a loading state first, then the fetched
     * result or an error state.
     */
    override fun getDefaultSalarySettings(): Flow<State<SalarySettingsResponse>> = flow {
        emit(State.Loading)
        val state = try {
            // Calls the same service method name as getSalarySettings with an extra true argument;
            // the handling of the reply is otherwise identical.
            val res = businessApiService.getSalarySettings(businessId, financialYearId, true)
            // Any 2xx status counts as success here; a body that cannot be converted throws into
            // the outer catch and yields the invalid-data status.
            if (res.status.isSuccess()) {
                val result = res.body<SalarySettingsResponse>()
                State.Success(result, res.status)
            } else {
                try {
                    println("response: $res")
                    // A reply without a content type is reported as unknown without reading the
                    // body.
                    if(res.contentType() == null)
                        State.Error(unknownError.toThrowable())
                    else {
                        val result = res.body<ErrorResponse>()
                        State.Error(result.toThrowable())
                    }
                } catch (ex: Throwable) {
                    if (ex is CancellationException) throw ex
                    println("ex1: $ex")
                    State.Error(unknownError.toThrowable())
                }
            }
        } catch (ex: Throwable) {
            if (ex is CancellationException) throw ex
            println("ex2: $ex")
            when (ex) {
                is IOException -> State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                is NoTransformationFoundException -> State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                else -> State.Error(unknownError.toThrowable())
            }
        }
        emit(state)
    }.flowOn(DIO)

    // Posts the salary settings to the business API and emits a loading state
    // followed by a success or error state, running on the IO dispatcher.
    override fun saveSalarySettings(settings : SalarySettingsResponse): Flow<State<SalarySettingsResponse>> {
        return flow {
            emit(State.Loading)
            val state: State<SalarySettingsResponse> = try {
                // Sends the given settings object and, on success, decodes the reply as the saved
                // settings.
                val response = businessApiService.saveSalarySettings(businessId, financialYearId ,settings)
                // Any 2xx status is accepted, so the emitted Success carries the settings as
                // returned by the server rather than the object that was passed in.
                if (response.status.isSuccess()) {
                    State.Success(response.body<SalarySettingsResponse>(), response.status)
                }else{
                    try {
                        println("response: ${response}")
                        if (response.contentType() == null) State.Error(unknownError.toThrowable())
                        else State.Error(response.body<ErrorResponse>().toThrowable())
                    } catch (ex: Throwable) {
                        if (ex is CancellationException) throw ex
                        println("ex1: $ex")
                        State.Error(unknownError.toThrowable())
                    }
                }
            } catch (ex: Throwable) {
                if (ex is CancellationException) throw ex
                println("ex2: $ex")
                when (ex) {
                    is IOException -> {
                        State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                    }
                    is NoTransformationFoundException -> {
                        State.Error(
                            ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable()
                        )
                    }
                    else -> {
                        State.Error(unknownError.toThrowable())
                    }
                }
            }
            // Exactly one final state follows Loading, after which the flow completes on the DIO
            // context.
            emit(state)
        }.flowOn(DIO)
    }
}
