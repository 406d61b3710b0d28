/*
 * Implements the invoice repository on top of BusinessApiService, tying every call to the
 * businessId and financialYearId given at construction. List screens get paged data through Pager
 * flows, whose factories build a new paging source for each generation. Every other operation is a
 * cold flow that emits State.Loading, makes one HTTP call and emits one final State. A 200 OK body
 * becomes Success, or a file saved through saveFile for print and export calls. Other 2xx codes
 * and unreadable error bodies become unknownError, non-2xx replies with a content type are decoded
 * as ErrorResponse, and thrown IOException or NoTransformationFoundException map to network or
 * invalid-data errors. Cancellation is rethrown at every catch, and all upstream work runs in the
 * DIO context through flowOn.
 */
package com.garvatia.aino.kmp.data.repository

import androidx.paging.Pager
import androidx.paging.PagingData
import com.garvatia.aino.data.model.ContactProductInvoiceItemResponse
import com.garvatia.aino.data.model.ContactProductInvoiceListRequest
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.InvoiceDetailResponse
import com.garvatia.aino.data.model.InvoiceIdRequest
import com.garvatia.aino.data.model.InvoiceItemResponse
import com.garvatia.aino.data.model.InvoiceListRequest
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.data.model.toThrowable
import com.garvatia.aino.data.paging.ContactProductInvoicePagingSource
import com.garvatia.aino.data.paging.InvoicePagingSource
import com.garvatia.aino.data.remote.api.BusinessApiService
import com.garvatia.aino.extetion.unknownError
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
import com.garvatia.aino.data.model.InvoiceOperationDataResponse
import com.garvatia.aino.data.model.InvoiceProductItemResponse
import com.garvatia.aino.data.model.InvoiceProductListRequest
import com.garvatia.aino.data.model.PreferenceListResponse
import com.garvatia.aino.data.paging.InvoiceProductPagingSource
import com.garvatia.aino.data.model.InvoiceProductListDataResponse
import com.garvatia.aino.data.model.InvoiceTransactionSummaryResponse
import com.garvatia.aino.data.model.AddInvoiceRequest
import com.garvatia.aino.data.model.IdResponse
import com.garvatia.aino.data.model.EditInvoiceRequest
import com.garvatia.aino.data.model.FileResult
import com.garvatia.aino.data.model.InvoiceListPrintRequest
import com.garvatia.aino.kmp.extentions.saveFile
import com.garvatia.aino.data.model.FileType
import com.garvatia.aino.data.model.PrintInvoiceRequest
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import com.garvatia.aino.data.model.PrintInvoiceAddressLabelRequest
import com.garvatia.aino.data.model.InvoiceMultiIdRequest
import com.garvatia.aino.data.model.InvoiceMultiIdBooleanRequest

/**
 * Holds no mutable state: the two ids and the API service are fixed at construction, so one
 * instance serves one business and financial year, and another year needs another instance.
 */
class InvoiceRepositoryImpl(
    private val businessId: Long,
    private val financialYearId: Long,
    private val businessApiService: BusinessApiService
) : InvoiceRepository {
    /**
     * Pager calls the factory again for each new generation, for example after a refresh
     * invalidates the source. Each call builds a new InvoicePagingSource around the same captured
     * invoiceListRequest, so changing the filters means calling this method again to get a new
     * flow.
     */
    override fun getInvoiceData(invoiceListRequest: InvoiceListRequest): Flow<PagingData<InvoiceItemResponse>> = Pager(
        config = serverPagingConfig(),
        pagingSourceFactory = {
            InvoicePagingSource(
                businessApiService = businessApiService,
                businessId = businessId,
                financialYearId = financialYearId,
                invoiceListRequest = invoiceListRequest,
            )
        },
    ).flow

    /**
     * Same paging setup as getInvoiceData, but with ContactProductInvoicePagingSource. The request
     * is captured once, so every page and every regenerated source uses the same filter.
     */
    override fun getContactProductInvoiceList(request: ContactProductInvoiceListRequest): Flow<PagingData<ContactProductInvoiceItemResponse>> = Pager(
        config = serverPagingConfig(),
        pagingSourceFactory = {
            ContactProductInvoicePagingSource(
                businessApiService = businessApiService,
                businessId = businessId,
                financialYearId = financialYearId,
                request = request,
            )
        },
    ).flow

    /**
     * Nothing is sent until the flow is collected, and each collection sends a new request. Each
     * collection emits two values: Loading, then one final State.
     */
    override fun getInvoiceDetail(request: InvoiceIdRequest): Flow<State<InvoiceDetailResponse>> = flow {
        // Loading goes out before the request starts, so a collector sees it even when the call
        // then fails at once.
        emit(State.Loading)
        val state: State<InvoiceDetailResponse> = try {
            // Exceptions from the call itself, such as an IOException on a dropped connection,
            // skip the status checks and land in the outer catch.
            val response = businessApiService.getInvoiceDetailData(
                businessId = businessId,
                financialYearId = financialYearId,
                invoiceIdRequest = request,
            )
            // Branch order matters: the non-2xx check comes first, so the OK check below only sees
            // 2xx codes. For example, 204 No Content passes isSuccess but becomes unknownError,
            // while 404 lands in the first branch.
            when {
                // A non-2xx status such as 404 or 500 lands here. The error body is decoded only
                // when a Content-Type header is present; a reply without one maps straight to
                // unknownError.
                !response.status.isSuccess() -> {
                    try {
                        println("response: $response")
                        if (response.contentType() == null)
                            State.Error(unknownError.toThrowable())
                        else
                            State.Error(response.body<ErrorResponse>().toThrowable())
                    } catch (ex1: Throwable) {
                        // Rethrowing lets coroutine cancellation stop the flow instead of turning
                        // it into an error state. On the JVM, the kotlinx coroutines
                        // CancellationException is this same class.
                        if (ex1 is CancellationException) throw ex1
                        println("ex1: $ex1")
                        // Any failure while reading the error body, including a body that does not
                        // fit ErrorResponse, is reported here as unknownError and not as
                        // ReceivedDataNotValid, because this inner catch handles it before the
                        // outer one can.
                        State.Error(unknownError.toThrowable())
                    }
                }

                // Only a 200 OK response carries the invoice detail body
                response.status != HttpStatusCode.OK -> State.Error(unknownError.toThrowable())

                else -> State.Success(response.body<InvoiceDetailResponse>(), response.status)
            }
        } catch (ex2: Throwable) {
            // This outer catch also receives failures from decoding the 200 OK body. A reply with
            // no matching converter therefore surfaces as NoTransformationFoundException and is
            // reported as ReceivedDataNotValid.
            if (ex2 is CancellationException) throw ex2
            println("ex2: $ex2")
            // IOException maps to NetworkConnectionFiled, NoTransformationFoundException to
            // ReceivedDataNotValid, and any other Throwable to unknownError.
            when (ex2) {
                is IOException -> State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                is NoTransformationFoundException -> State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                else -> State.Error(unknownError.toThrowable())
            }
        }
        // Emitting here from the DIO context is allowed because flowOn changes the upstream
        // context itself, rather than the builder switching context internally.
        emit(state)
    }.flowOn(DIO)

    // Emits a loading state, then the success or error state of the request, on the DIO dispatcher.
    override fun getInvoiceOperationData(
        request: InvoiceIdRequest
    ): Flow<State<InvoiceOperationDataResponse>> = flow {
        emit(State.Loading)
        // The try is an expression evaluated before emit is called, so emit sits outside the try
        // and the flow still emits one final state.
        emit(
            try {
                val response = businessApiService.getInvoiceOperationData(businessId, financialYearId, request)
                // Same three-way split as getInvoiceDetail, written as if/else: non-2xx decodes an
                // error body, 200 OK decodes the data, and any other 2xx code such as 201 Created
                // falls to the last else as unknownError.
                if (!response.status.isSuccess()) {
                    try {
                        println("response: $response")
                        if (response.contentType() == null) State.Error(unknownError.toThrowable())
                        else State.Error(response.body<ErrorResponse>().toThrowable())
                    } catch (ex: Throwable) {
                        if (ex is CancellationException) throw ex
                        println("ex1: $ex")
                        State.Error(unknownError.toThrowable())
                    }
                } else if (response.status == HttpStatusCode.OK) {
                    State.Success(response.body<InvoiceOperationDataResponse>(), response.status)
                } else State.Error(unknownError.toThrowable())
            } catch (ex: Throwable) {
                if (ex is CancellationException) throw ex
                println("ex2: $ex")
                when (ex) {
                    is IOException -> State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                    is NoTransformationFoundException -> State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                    else -> State.Error(unknownError.toThrowable())
                }
            }
        )
    }.flowOn(DIO)

    /**
     * Takes no request argument: the preferences are scoped only by the business and financial
     * year ids held by the repository.
     */
    override fun getInvoiceOperationPreferences(): Flow<State<PreferenceListResponse>> = flow {
        emit(State.Loading)

        // The result is built first and emitted once, so failures downstream of emit are not caught here
        val state: State<PreferenceListResponse> = try {
            val response = businessApiService.getInvoiceOperationPreferences(businessId, financialYearId)
            // Success is checked first here, the reverse of getInvoiceDetail, but the outcomes
            // match: only HttpStatusCode.OK decodes PreferenceListResponse.
            if (response.status.isSuccess()) {
                when (response.status) {
                    HttpStatusCode.OK -> {
                        val data = response.body<PreferenceListResponse>()

                        // The status stored with Success is the response status, which on this
                        // path is always HttpStatusCode.OK.
                        State.Success(data, response.status)
                    }

                    else -> {
                        State.Error(unknownError.toThrowable())
                    }
                }
            } else {
                // Logged before the inner try; a failure while reading the error body below still
                // goes to the inner catch and becomes unknownError.
                println("response: $response")
                try {
                    if (response.contentType() == null) {
                        State.Error(unknownError.toThrowable())
                    } else {
                        State.Error(response.body<ErrorResponse>().toThrowable())
                    }
                } catch (e: Throwable) {
                    if (e is CancellationException) throw e
                    println("ex1: $e")
                    State.Error(unknownError.toThrowable())
                }
            }
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            println("ex2: $e")
            when (e) {
                is IOException -> State.Error(
                    ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable()
                )

                is NoTransformationFoundException -> State.Error(
                    ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable()
                )

                else -> {
                    State.Error(unknownError.toThrowable())
                }
            }
        }
        emit(state)
    }.flowOn(DIO)

    /**
     * The same InvoiceProductListRequest type also feeds getInvoiceProductListForOperation, which
     * fetches the list in one call instead of in pages.
     */
    override fun getInvoiceProductList(request: InvoiceProductListRequest): Flow<PagingData<InvoiceProductItemResponse>> {
        return Pager(
            config = serverPagingConfig(),
            pagingSourceFactory = {
                InvoiceProductPagingSource(
                    businessApiService = businessApiService,
                    businessId = businessId,
                    financialYearId = financialYearId,
                    request = request
                )
            }
        ).flow
    }

    // Provides the invoice product list for an operation as a flow: it emits a loading
    // state, then either the fetched list or an error state, on the IO dispatcher.
    override fun getInvoiceProductListForOperation(request: InvoiceProductListRequest): Flow<State<InvoiceProductListDataResponse>> =
        flow {
            emit(State.Loading)
            val state: State<InvoiceProductListDataResponse> = try {
                // getInvoiceProductListData is called once with the request as given; this method
                // passes no page key, and the whole decoded reply becomes the Success data.
                val response =
                    businessApiService.getInvoiceProductListData(
                        businessId,
                        financialYearId,
                        request
                    )
                if (response.status.isSuccess()) {
                    if (response.status == HttpStatusCode.OK) {
                        State.Success(response.body<InvoiceProductListDataResponse>(), response.status)
                    } else {
                        State.Error(unknownError.toThrowable())
                    }
                } else {
                    try {
                        println("response: $response")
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
                // Besides network errors, this also catches a failed decode of
                // InvoiceProductListDataResponse from a 200 OK reply, which becomes
                // ReceivedDataNotValid.
                when (ex) {
                    is IOException -> State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                    is NoTransformationFoundException -> State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                    else -> State.Error(unknownError.toThrowable())
                }
            }
            emit(state)
        }.flowOn(DIO)

    // Emits Loading, then the summary as Success or the failure mapped to an Error state.
    override fun getInvoiceTransactionSummary(request: InvoiceIdRequest): Flow<State<InvoiceTransactionSummaryResponse>> =
        flow {
            emit(State.Loading)
            emit(
                try {
                    // The summary is scoped by the invoice id in the request plus the repository's
                    // business and financial year ids.
                    val response = businessApiService.getInvoiceTransactionSummaryData(businessId, financialYearId, request)
                    if (response.status.isSuccess()) {
                        when (response.status) {
                            HttpStatusCode.OK -> {
                                // The body is decoded before Success is built, so a body that
                                // cannot be converted throws to the outer catch instead of
                                // yielding a Success.
                                val body = response.body<InvoiceTransactionSummaryResponse>()
                                State.Success(body, response.status)
                            }

                            else -> State.Error(unknownError.toThrowable())
                        }
                    } else {
                        try {
                            println("response: $response")
                            when (response.contentType()) {
                                null -> State.Error(unknownError.toThrowable())
                                else -> State.Error(response.body<ErrorResponse>().toThrowable())
                            }
                        } catch (ex1: CancellationException) {
                            // Catch clauses are tried in order, so the CancellationException
                            // clause must stay before the Throwable clause; swapped, cancellation
                            // would be turned into an error state.
                            throw ex1
                        } catch (ex1: Throwable) {
                            println("ex1: $ex1")
                            State.Error(unknownError.toThrowable())
                        }
                    }
                } catch (ex2: CancellationException) {
                    // Same ordering rule for the outer handler: a cancelled collection rethrows
                    // here instead of emitting an error.
                    throw ex2
                } catch (ex2: Throwable) {
                    println("ex2: $ex2")
                    when (ex2) {
                        is IOException -> State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                        is NoTransformationFoundException -> State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                        else -> State.Error(unknownError.toThrowable())
                    }
                }
            )
        }.flowOn(DIO)

    // Sends a new invoice to the server and emits a loading state, then a success or error state.
    override fun addInvoice(request: AddInvoiceRequest): Flow<State<IdResponse>> = flow {
        // Declared without an initializer. Every path assigns it before the final emit, which the
        // compiler accepts because also runs its block exactly once.
        var state: State<IdResponse>
        emit(State.Loading)
        try {
            businessApiService.addInvoice(
                businessId = businessId,
                financialYearId = financialYearId,
                request = request
            ).also { response ->
                if (response.status.isSuccess()) {
                    state = if (response.status == HttpStatusCode.OK) {
                        // The IdResponse from a 200 OK reply is passed on as Success. A 201
                        // Created reply, though it counts as success, goes to the else branch as
                        // unknownError.
                        State.Success(data = response.body<IdResponse>(), status = response.status)
                    } else {
                        State.Error(error = unknownError.toThrowable())
                    }
                } else {
                    state = try {
                        println("response: $response")
                        if (response.contentType() == null) {
                            State.Error(error = unknownError.toThrowable())
                        } else {
                            // The declared type ErrorResponse selects what body() decodes, the
                            // same as body<ErrorResponse>() in the other methods.
                            val data: ErrorResponse = response.body()
                            State.Error(error = data.toThrowable())
                        }
                    } catch (ex: Throwable) {
                        if (ex is CancellationException) throw ex
                        println("ex1: $ex")
                        State.Error(error = unknownError.toThrowable())
                    }
                }
            }
        } catch (ex: Throwable) {
            if (ex is CancellationException) throw ex
            println("ex2: $ex")
            // Assigning in the catch as well covers the path where the call or a decode throws
            // before the also block sets state.
            state = when (ex) {
                is IOException -> {
                    State.Error(error = ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                }

                is NoTransformationFoundException -> {
                    State.Error(error = ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                }

                else -> {
                    State.Error(error = unknownError.toThrowable())
                }
            }
        }
        // By this point state has been assigned either in the also block or in the outer catch.
        emit(state)
    }.flowOn(DIO)

    // Emits a loading state, calls the server and emits the resulting state on the IO dispatcher.
    override fun editInvoice(request: EditInvoiceRequest): Flow<State<IdResponse>> {
        return flow {
            emit(State.Loading)
            emit(
                try {
                    // run makes the response the receiver, so status, body and contentType below
                    // all refer to the editInvoice reply.
                    businessApiService.editInvoice(businessId, financialYearId, request).run {
                        // Nested if without braces: the first else belongs to the OK check and the
                        // second to isSuccess. So 204 gives unknownError and 400 goes to the
                        // error-body block.
                        if (status.isSuccess())
                            if (status == HttpStatusCode.OK)
                                State.Success(body<IdResponse>(), status)
                            else
                                State.Error(unknownError.toThrowable())
                        else {
                            try {
                                println("response: $this")
                                if (contentType() == null)
                                    State.Error(unknownError.toThrowable())
                                else
                                    State.Error(body<ErrorResponse>().toThrowable())
                            } catch (ex1: Throwable) {
                                if (ex1 is CancellationException) throw ex1
                                println("ex1: $ex1")
                                State.Error(unknownError.toThrowable())
                            }
                        }
                    }
                } catch (ex2: Throwable) {
                    if (ex2 is CancellationException) throw ex2
                    println("ex2: $ex2")
                    when (ex2) {
                        is IOException -> State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                        is NoTransformationFoundException -> State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                        else -> State.Error(unknownError.toThrowable())
                    }
                }
            )
        }.flowOn(DIO)
    }

    /**
     * On 200 OK, the body goes to saveFile with prefix invoice, extension pdf and directory
     * documents, and the State that saveFile returns is emitted as the result.
     */
    override fun invoiceListPrint(invoiceListPrintRequest: InvoiceListPrintRequest): Flow<State<FileResult>> = flow {
        emit(State.Loading)

        val result = try {
            val response = businessApiService.getInvoicePrintData(businessId, financialYearId, invoiceListPrintRequest)
            if (response.status.isSuccess()) {
                when (response.status) {
                    // The extension is always pdf here, and unlike printInvoices there is no check
                    // on the returned content type.
                    HttpStatusCode.OK -> response.saveFile("invoice", "pdf", "documents")
                    else -> State.Error(unknownError.toThrowable())
                }
            } else {
                try {
                    println("response: $response")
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
        emit(result)
    }.flowOn(DIO)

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
                    if (res.status == HttpStatusCode.OK) {
                        // For TEXT output the reply must be text/plain. withoutParameters drops
                        // parameters such as charset=UTF-8 before comparing. A missing
                        // Content-Type gives null and is also rejected as ReceivedDataNotValid.
                        // For other file types the check is skipped.
                        val isTextFile = request.fileType == FileType.TEXT
                        if (isTextFile && res.contentType()?.withoutParameters() != ContentType.Text.Plain) {
                            State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                        } else {
                            val prefix = "invoice"
                            // A non-null thermal value overrides the file type: PDF with thermal
                            // set is saved with extension prn, while IMAGE with thermal null is
                            // saved as jpg through fileExtension.
                            val extension = if (request.thermal != null) {
                                "prn"
                            } else {
                                request.fileType.fileExtension()
                            }
                            val folderName = "documents"
                            // An exception thrown by saveFile is not caught in this branch and
                            // reaches the outer catch, where it is mapped by its type like any
                            // other failure.
                            res.saveFile(
                                filePrefix = prefix,
                                fileExtension = extension,
                                directory = folderName,
                            )
                        }
                    } else {
                        State.Error(unknownError.toThrowable())
                    }
                } else {
                    try {
                        println("response: $res")
                        if (res.contentType() == null) {
                            State.Error(unknownError.toThrowable())
                        } else {
                            val errorResponse: ErrorResponse = res.body()
                            State.Error(errorResponse.toThrowable())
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
            }
            emit(state)
        }.flowOn(DIO)
    }

    // Emits a loading state, requests the address label file and maps the outcome to a state.
    override fun printInvoiceAddressLabels(
        request: PrintInvoiceAddressLabelRequest
    ): Flow<State<FileResult>> = flow {
        emit(State.Loading)

        val state = try {
            val response = businessApiService.getPrintInvoiceAddressLabelsData(
                businessId,
                financialYearId,
                request
            )
            if (response.status.isSuccess()) {
                if (response.status == HttpStatusCode.OK) {
                    // Same extension rule as printInvoices with the condition inverted: thermal
                    // null uses the file type's extension, otherwise prn. No content-type check is
                    // made for TEXT here.
                    val extension = if (request.thermal == null) request.fileType.fileExtension() else "prn"
                    // Files from this call use the prefix invoice_address_label, which keeps them
                    // apart from the invoice prints saved in the same documents directory.
                    response.saveFile("invoice_address_label", extension, "documents")
                } else {
                    State.Error(unknownError.toThrowable())
                }
            } else {
                try {
                    println("response: $response")
                    // Read once into a local: a non-null type leads to ErrorResponse decoding and
                    // null to unknownError, the same outcome as the other methods with the
                    // branches swapped.
                    val contentType = response.contentType()
                    if (contentType != null) {
                        val errorResponse = response.body<ErrorResponse>()
                        State.Error(errorResponse.toThrowable())
                    } else {
                        State.Error(unknownError.toThrowable())
                    }
                } catch (ex1: Throwable) {
                    if (ex1 is CancellationException) throw ex1
                    println("ex1: $ex1")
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
     * Requests the invoice list as an Excel export, saves the returned file,
     * and maps failures to error states.
     */
    override fun invoiceListExportExcel(
        invoiceListPrintRequest: InvoiceListPrintRequest
    ): Flow<State<FileResult>> = flow {
        emit(State.Loading)
        val state: State<FileResult> = try {
            // Takes the same InvoiceListPrintRequest as invoiceListPrint, so the same filters give
            // either a pdf or an xlsx file depending on which method is called.
            val response = businessApiService.getInvoiceExportExcelData(businessId, financialYearId, invoiceListPrintRequest)
            if (response.status.isSuccess()) {
                if (response.status == HttpStatusCode.OK) {
                    // Always saved as xlsx under documents with prefix invoice, whatever content
                    // type the server reports.
                    response.saveFile(
                        filePrefix = "invoice",
                        fileExtension = "xlsx",
                        directory = "documents",
                    )
                } else {
                    State.Error(unknownError.toThrowable())
                }
            } else {
                println("response: $response")
                try {
                    if (response.contentType() == null){
                        State.Error(unknownError.toThrowable())
                    } else {
                        State.Error(response.body<ErrorResponse>().toThrowable())
                    }
                } catch (ex: Throwable) {
                    // For a cancellation the throw leaves before the else; every other Throwable
                    // is logged and mapped to unknownError.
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

    // Emits a loading state, calls the API and maps the response or any
    // failure to a single final state.
    override fun deleteInvoice(invoiceMultiIdRequest: InvoiceMultiIdRequest): Flow<State<String>> =
        flow {
            emit(State.Loading)
            val state: State<String> = try {
                // All ids in invoiceMultiIdRequest go out in one call, so the flow reports one
                // state for the whole batch, not one per id.
                val response = businessApiService.deleteInvoice(
                    businessId,
                    financialYearId,
                    invoiceMultiIdRequest
                )
                if (response.status.isSuccess()) {
                    when (response.status) {
                        HttpStatusCode.OK -> {
                            // The 200 OK body is read as a plain String and passed on without
                            // parsing.
                            val data = response.body<String>()
                            State.Success(
                                data,
                                response.status
                            )
                        }

                        else -> {
                            State.Error(
                                unknownError.toThrowable()
                            )
                        }
                    }
                } else {
                    try {
                        println("response: $response")
                        if (response.contentType() == null) {
                            State.Error(
                                unknownError.toThrowable()
                            )
                        } else {
                            val data = response.body<ErrorResponse>()
                            State.Error(data.toThrowable())
                        }
                    } catch (ex: Throwable) {
                        if (ex is CancellationException) {
                            throw ex
                        }
                        println("ex1: $ex")
                        State.Error(
                            unknownError.toThrowable()
                        )
                    }
                }
            } catch (ex: Throwable) {
                if (ex is CancellationException) {
                    throw ex
                }
                println("ex2: $ex")
                when (ex) {
                    is IOException -> {
                        State.Error(
                            ErrorResponse(StatusResponse.NetworkConnectionFiled)
                                .toThrowable()
                        )
                    }

                    is NoTransformationFoundException -> {
                        State.Error(
                            ErrorResponse(StatusResponse.ReceivedDataNotValid)
                                .toThrowable()
                        )
                    }

                    else -> {
                        State.Error(
                            unknownError.toThrowable()
                        )
                    }
                }
            }
            emit(state)
        }.flowOn(DIO)

    // Emits a loading state, calls the business API and then emits the resulting
    // success or error state.
    override fun changeInvoiceCheckout(
        invoiceMultiIdBooleanRequest: InvoiceMultiIdBooleanRequest
    ): Flow<State<String>> {
        return flow {
            emit(State.Loading)
            val state: State<String> = try {
                // The request is sent unchanged in one call, and the status mapping matches
                // deleteInvoice, down to returning the raw String body on 200 OK.
                val response = businessApiService.changeInvoiceCheckout(businessId, financialYearId,invoiceMultiIdBooleanRequest)
                if (response.status.isSuccess()) {
                    if (response.status == HttpStatusCode.OK) {
                        State.Success(response.body<String>(), response.status)
                    } else {
                        State.Error(unknownError.toThrowable())

                    }
                } else {
                    try {
                        println("response: $response")
                        // when on the nullable content type: null matches the first branch, and
                        // any actual type, even text/plain, is decoded as ErrorResponse, with a
                        // decode failure falling to the catch below.
                        when (response.contentType()) {
                            null -> State.Error(unknownError.toThrowable())
                            else -> {
                                val errorResult = response.body<ErrorResponse>()
                                State.Error(errorResult.toThrowable())
                            }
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
    }

    // Sends the request to the business API and emits Loading, then a Success or Error state.
    override fun changeInvoiceReturn(invoiceMultiIdBooleanRequest: InvoiceMultiIdBooleanRequest): Flow<State<String>> =
        flow {
            emit(State.Loading)

            val state: State<String> = try {
                val response: HttpResponse =
                    businessApiService.changeInvoiceReturn(
                        businessId,
                        financialYearId,
                        invoiceMultiIdBooleanRequest
                    )
                // A when with no subject takes the first true branch, so the inner when runs only
                // for 2xx codes: 200 gives Success and 202 Accepted gives unknownError.
                when {
                    response.status.isSuccess() -> when (response.status) {
                        HttpStatusCode.OK -> State.Success(
                            response.body<String>(),
                            response.status
                        )

                        else -> State.Error(unknownError.toThrowable())
                    }

                    else -> try {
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
                    is IOException ->
                        State.Error(
                            ErrorResponse(
                                StatusResponse.NetworkConnectionFiled
                            ).toThrowable()
                        )

                    is NoTransformationFoundException ->
                        State.Error(
                            ErrorResponse(
                                StatusResponse.ReceivedDataNotValid
                            ).toThrowable()
                        )

                    else -> State.Error(unknownError.toThrowable())
                }
            }

            // The named arguments value and context only spell out the parameters; the effect
            // equals the positional emit and flowOn calls elsewhere.
            emit(value = state)
        }.flowOn(context = DIO)
}

private const val OPERATION_INVOICE_PRODUCT_PAGE_SIZE = 200

/**
 * Maps each FileType to the extension passed to saveFile. The when has no else, so a new FileType
 * constant will not compile until it gets a branch here.
 */
private fun FileType.fileExtension(): String = when (this) {
    FileType.PDF -> "pdf"
    // IMAGE output is always saved with extension jpg, whatever image format the reply holds.
    FileType.IMAGE -> "jpg"
    FileType.TEXT -> "txt"
}
