/*
 * Implements the contact repository by turning each operation into either a Paging stream or a
 * cold Flow of State values, all backed by calls on businessApiService scoped by businessId and
 * financialYearId. List screens get a Pager whose factory builds a fresh paging source bound to
 * the two ids and the caller's request. Every other operation emits State.Loading, makes one API
 * call and then emits one final State. That final state is chosen the same way in each method: a
 * 200 OK gives a success value or a saved file, any other 2xx or an unreadable failure body gives
 * the generic unknown error, a failure with a typed body gives the server's ErrorResponse, and a
 * thrown IOException or NoTransformationFoundException maps to its own status. Cancellation is
 * rethrown in every catch so collectors stop cleanly, and each state flow runs its upstream on DIO
 * through flowOn.
 */
package com.garvatia.aino.kmp.data.repository

import androidx.paging.Pager
import androidx.paging.PagingData
import com.garvatia.aino.data.model.ContactItemResponse
import com.garvatia.aino.data.model.ContactListRequest
import com.garvatia.aino.data.model.ContactOperationRequest
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.IdResponse
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.data.model.toThrowable
import com.garvatia.aino.data.paging.ContactPagingSource
import com.garvatia.aino.data.remote.api.BusinessApiService
import com.garvatia.aino.extetion.unknownError
import com.garvatia.aino.platform.DIO
import io.ktor.client.call.NoTransformationFoundException
import io.ktor.client.call.body
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import java.io.IOException
import java.util.concurrent.CancellationException
import com.garvatia.aino.data.model.ContactIdRequest
import com.garvatia.aino.data.model.ContactOperationDataResponse
import io.ktor.client.statement.HttpResponse
import com.garvatia.aino.data.model.ContactTransactionItemResponse
import com.garvatia.aino.data.model.ContactTransactionListRequest
import com.garvatia.aino.data.paging.ContactTransactionPagingSource
import io.github.kormium.decimal.Decimal
import com.garvatia.aino.data.model.ContactTransactionListPrintRequest
import com.garvatia.aino.data.model.FileResult
import com.garvatia.aino.kmp.extentions.saveFile
import com.garvatia.aino.data.model.ContactTransactionDetailsItemResponse
import com.garvatia.aino.data.paging.ContactTransactionDetailsPagingSource
import com.garvatia.aino.data.model.ContactProductTradeItemResponse
import com.garvatia.aino.data.model.ContactProductTradeListRequest
import com.garvatia.aino.data.paging.ContactProductTradePagingSource
import com.garvatia.aino.data.model.ContactProductTradeListPrintRequest
import com.garvatia.aino.data.model.ContactDraftItemResponse
import com.garvatia.aino.data.model.ContactDraftListRequest
import com.garvatia.aino.data.paging.ContactDraftPagingSource
import com.garvatia.aino.data.model.ContactDraftListPrintRequest
import androidx.compose.runtime.internal.StabilityInferred
import com.garvatia.aino.data.model.ContactOtherAccountItemResponse
import com.garvatia.aino.data.model.ContactOtherAccountListDataResponse
import com.garvatia.aino.data.model.ContactOtherAccountListRequest
import com.garvatia.aino.data.model.ContactOtherItemResponse
import com.garvatia.aino.data.model.ContactOtherListPrintRequest
import com.garvatia.aino.data.model.ContactOtherListRequest
import com.garvatia.aino.data.paging.ContactOtherPagingSource
import com.garvatia.aino.data.model.ContactViewExportExcelRequest
import com.garvatia.aino.data.model.ContactListPrintRequest
import com.garvatia.aino.data.model.ContactMultiIdRequest
import com.garvatia.aino.data.model.ContactMergeTransactionsRequest
import com.garvatia.aino.data.model.ProductPriceListDataResponse
import com.garvatia.aino.data.model.ProductPriceListRequest

/**
 * Holds the two ids that scope every request; each API call and each paging source below receives
 * both of them. The properties are immutable vals, so one instance stays bound to a single
 * business id and financial year id for its whole lifetime.
 */
class ContactRepositoryImpl(
    internal val businessId: Long,
    internal val financialYearId: Long,
    internal val businessApiService: BusinessApiService,
) : ContactRepository {
    /**
     * Returns a lazy paging stream: nothing is fetched until the returned flow is collected and
     * Paging asks the source for its first page.
     */
    override fun getContactData(
        contactListRequest: ContactListRequest
    ): Flow<PagingData<ContactItemResponse>> {
        // Paging throws away an invalidated source and calls the factory again, so the lambda
        // builds a new ContactPagingSource on every call rather than reusing one. The request is
        // captured once, so a different filter needs a new call to this method and a new Pager.
        return Pager(
            config = serverPagingConfig(),
            pagingSourceFactory = {
                ContactPagingSource(
                    businessApiService,
                    businessId,
                    financialYearId,
                    contactListRequest
                )
            }
        ).flow
    }

    /**
     * Emits loading, then the outcome of the add-contact request.
     */
    override fun addContact(
        contactData: ContactOperationRequest
    ): Flow<State<IdResponse>> {
        // flow is cold: the add request is sent again for each collector, and nothing is sent
        // before collection starts.
        return flow {
            emit(State.Loading)
            // The outcome is computed into state first and emitted after the try. This keeps emit
            // outside the catch-all block, so an exception thrown downstream of emit is never
            // swallowed and mapped to an error state, which would break flow exception
            // transparency.
            val state: State<IdResponse> = try {
                val response = businessApiService.addContact(
                    businessId,
                    financialYearId,
                    contactData
                )
                // isSuccess accepts the whole 2xx range, but only 200 counts as success. For
                // example, a 201 or 204 passes this check, fails the next one and becomes the
                // unknown error without its body being read.
                if (response.status.isSuccess()) {
                    if (response.status == HttpStatusCode.OK) {
                        State.Success(response.body<IdResponse>(), response.status)
                    } else State.Error(unknownError.toThrowable())
                } else {
                    // Prints the failed response to standard output before its body is inspected.
                    println("response: $response")
                    try {
                        // A failed response without a content type is not parsed. Otherwise the
                        // body is decoded as ErrorResponse, and any decoding failure, including
                        // NoTransformationFoundException, lands in the inner catch and becomes the
                        // unknown error rather than ReceivedDataNotValid.
                        if (response.contentType() != null)
                            State.Error(
                                response.body<ErrorResponse>().toThrowable()
                            )
                        else State.Error(unknownError.toThrowable())
                    } catch (ex: Throwable) {
                        // Cancellation is rethrown before any mapping, so a cancelled collector
                        // stops instead of receiving an error state. On the JVM, coroutine
                        // cancellation uses this java.util.concurrent.CancellationException type.
                        if (ex is CancellationException) throw ex
                        println("ex1: $ex")
                        State.Error(unknownError.toThrowable())
                    }
                }
            } catch (ex: Throwable) {
                // Only exceptions from the API call itself, or from decoding a 200 body, reach
                // this outer catch; failures while reading an error body were already handled by
                // the inner catch.
                if (ex is CancellationException) throw ex
                println("ex2: $ex")
                // The mapping goes as follows. An IOException from transport becomes
                // NetworkConnectionFiled. A 200 body that Ktor has no converter for throws
                // NoTransformationFoundException and becomes ReceivedDataNotValid. Anything else
                // becomes the unknown error.
                val error = when (ex) {
                    is IOException ->
                        ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable()

                    is NoTransformationFoundException ->
                        ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable()

                    else -> unknownError.toThrowable()
                }
                // Both the try and the catch evaluate to a State, so state is always assigned
                // before the emit below.
                State.Error(error)
            }
            emit(state)
        }.flowOn(DIO)
    }

    // ── Edit Contact ───────────────────────────────────────────────────────────
    override fun editContact(contactData: ContactOperationRequest): Flow<State<IdResponse>> = flow {
        // Loading is emitted first, so a collector can show progress before the network call
        // starts.
        emit(State.Loading)
        val state: State<IdResponse> = try {
            // Sends the same ContactOperationRequest type that addContact sends, and a 200 body is
            // decoded as the same IdResponse.
            val response = businessApiService.editContact(
                businessId,
                financialYearId,
                contactData
            )
            // A 202 Accepted, for instance, is still reported as the unknown error here, because
            // only HttpStatusCode.OK produces State.Success.
            if (response.status.isSuccess()) {
                if (response.status == HttpStatusCode.OK) {
                    State.Success(response.body<IdResponse>(), response.status)
                } else {
                    State.Error(unknownError.toThrowable())
                }
            } else {
                try {
                    println("response: $response")
                    // The null check comes first because a body without a content type cannot be
                    // matched to a converter, so decoding it as ErrorResponse is not attempted.
                    if (response.contentType() == null) {
                        State.Error(unknownError.toThrowable())
                    } else {
                        State.Error(response.body<ErrorResponse>().toThrowable())
                    }
                } catch (ex: Throwable) {
                    // This check must stay ahead of the error mapping. Without it, a cancellation
                    // raised while reading the error body would be turned into an unknown-error
                    // state.
                    if (ex is CancellationException) throw ex
                    println("ex1: $ex")
                    State.Error(unknownError.toThrowable())
                }
            }
        } catch (ex: Throwable) {
            // A cancellation thrown by the API call itself is rethrown here as well, so the outer
            // catch never reports it as an error.
            if (ex is CancellationException) throw ex
            println("ex2: $ex")
            // The when is the last expression of the catch block, so its value becomes state.
            when (ex) {
                is IOException -> State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                is NoTransformationFoundException -> State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                else -> State.Error(unknownError.toThrowable())
            }
        }
        emit(state)
    }.flowOn(DIO)

    // ── Get Contact Detail ─────────────────────────────────────────────────────
    override fun getContactDetail(contactId: Long): Flow<State<ContactOperationRequest>> = flow {
        // Emitted before the request, so collectors see Loading even when the call fails at once.
        emit(State.Loading)
        // Outer catch handles transport failures; inner catch handles failures while reading an error body
        val state: State<ContactOperationRequest> = try {
            // Builds the ContactIdRequest from the raw id. A 200 body is decoded straight into
            // ContactOperationRequest, the same type editContact accepts.
            val response = businessApiService.getContactDetail(
                businessId,
                financialYearId,
                ContactIdRequest(contactId)
            )
            // Only 200 leads to decoding the body; any other 2xx becomes the unknown error.
            if (response.status.isSuccess()) {
                if (response.status == HttpStatusCode.OK) {
                    State.Success(response.body<ContactOperationRequest>(), response.status)
                } else {
                    State.Error(unknownError.toThrowable())
                }
            } else {
                try {
                    println("response: $response")
                    // A missing content type means there is no typed error body to read, so the
                    // generic error is used.
                    if (response.contentType() == null) {
                        State.Error(unknownError.toThrowable())
                    } else {
                        State.Error(response.body<ErrorResponse>().toThrowable())
                    }
                } catch (ex: Throwable) {
                    // Keeps cancellation out of the error mapping while the error body is read.
                    if (ex is CancellationException) throw ex
                    println("ex1: $ex")
                    State.Error(unknownError.toThrowable())
                }
            }
        } catch (ex: Throwable) {
            // Also rethrows cancellation that happens during the call or during body decoding.
            if (ex is CancellationException) throw ex
            println("ex2: $ex")
            when (ex) {
                is IOException -> State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                is NoTransformationFoundException -> State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                else -> State.Error(unknownError.toThrowable())
            }
        }
        // Exactly one terminal state follows Loading, unless cancellation ends the flow first.
        emit(state)
    }.flowOn(DIO)

    // Loads the contact's operation data and emits Loading followed by the result state.
    override fun getContactOperationData(
        contactId: Long
    ): Flow<State<ContactOperationDataResponse>> = flow {
        // Signals that the request is in flight before the HTTP call.
        emit(State.Loading)
        // Despite its name, response holds the resulting State; the HTTP response is res.
        val response = try {
            // Named arguments keep the two ids from being swapped, since both are Long.
            val res: HttpResponse = businessApiService.getContactOperationData(
                businessId = businessId,
                financialYearId = financialYearId,
                contactIdRequest = ContactIdRequest(contactId)
            )
            if (res.status.isSuccess()) {
                // A when on the status: only HttpStatusCode.OK matches a branch, and every other
                // 2xx falls to else.
                when (res.status) {
                    HttpStatusCode.OK -> {
                        // The body is decoded only in the OK branch; a decoding failure here
                        // throws NoTransformationFoundException and is mapped by the outer catch.
                        State.Success(res.body<ContactOperationDataResponse>(), res.status)
                    }


                    else -> {
                        State.Error(unknownError.toThrowable())
                    }
                }
            } else {
                try {
                    println("response: $res")
                    // Here the content-type check is a when on the nullable value, and null means
                    // there is no ErrorResponse to decode.
                    when (res.contentType()) {
                        null -> State.Error(unknownError.toThrowable())
                        else -> State.Error(res.body<ErrorResponse>().toThrowable())
                    }
                } catch (ex: Throwable) {
                    // Rethrows cancellation before any error body failure is mapped to a state.
                    if (ex is CancellationException) throw ex
                    println("ex1: $ex")
                    State.Error(unknownError.toThrowable())
                }
            }
        } catch (ex: Throwable) {
            // Rethrows cancellation from the call or from decoding the 200 body.
            if (ex is CancellationException) throw ex
            println("ex2: ${ex}")
            // IOException maps to NetworkConnectionFiled, NoTransformationFoundException to
            // ReceivedDataNotValid, and anything else to the unknown error.
            when (ex) {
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
        // Emitted outside the try, so a downstream exception during emit is not mapped to an error
        // state.
        emit(response)
    }.flowOn(DIO)

    override fun getContactItem(request: ContactIdRequest): Flow<State<ContactItemResponse>> = flow {
        // Loading always precedes the single result.
        emit(State.Loading)
        val state = try {
            // Passes the caller's ContactIdRequest through unchanged, unlike getContactDetail,
            // which builds one from a raw id.
            val response = businessApiService.getContactItem(businessId, financialYearId, request)
            if (response.status.isSuccess()) {
                if (response.status == HttpStatusCode.OK) {
                    // Decoded only after the exact 200 check.
                    val data = response.body<ContactItemResponse>()
                    State.Success(data, response.status)
                } else {
                    State.Error(unknownError.toThrowable())
                }
            } else {
                // Failure responses are parsed separately so a bad error body still yields an error state
                try {
                    // The failed response is printed before the body is inspected.
                    println("response: $response")
                    if (response.contentType() == null) {
                        State.Error(unknownError.toThrowable())
                    } else {
                        val error = response.body<ErrorResponse>()
                        State.Error(error.toThrowable())
                    }
                } catch (ex: Throwable) {
                    // Cancellation while the error body is read must not become an error state.
                    if (ex is CancellationException) throw ex
                    println("ex1: $ex")
                    State.Error(unknownError.toThrowable())
                }
            }
        } catch (ex: Throwable) {
            // Cancellation from the request itself is rethrown as well.
            if (ex is CancellationException) throw ex
            println("ex2: $ex")
            // Picks the error state by exception type; this when is the value of the catch block.
            when (ex) {
                is IOException -> {
                    State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                }

                is NoTransformationFoundException -> {
                    State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                }

                else -> State.Error(unknownError.toThrowable())
            }
        }
        // state is assigned on every non-throwing path, so exactly one result follows Loading.
        emit(state)
    }.flowOn(DIO)

    /**
     * onSummary is passed untouched to every ContactTransactionPagingSource the factory builds, so
     * sources created on refresh share the same callback. When and how it is called is up to the
     * paging source.
     */
    override fun getContactTransactionList(
        request: ContactTransactionListRequest,
        onSummary: (Decimal, Decimal) -> Unit
    ): Flow<PagingData<ContactTransactionItemResponse>> = Pager(
        config = serverPagingConfig(),
        pagingSourceFactory = {
            ContactTransactionPagingSource(
                businessApiService,
                businessId,
                financialYearId,
                request,
                onSummary
            )
        }
    ).flow

    /**
     * Builds a print flow: Loading, then the saved PDF or an error state.
     */
    override fun contactTransactionListPrint(request: ContactTransactionListPrintRequest): Flow<State<FileResult>> {
        return flow {
            // Loading is emitted before the print data is requested.
            emit(State.Loading)
            // The whole try evaluates to a State<FileResult>; the success branch returns
            // saveFile's result directly.
            val state: State<FileResult> = try {
                // The request goes to the transaction print endpoint, scoped by the two ids.
                val response =
                    businessApiService.getContactTransactionPrintData(
                        businessId,
                        financialYearId,
                        request
                    )
                // Non-200 2xx codes are not treated as a file download and become the unknown
                // error.
                if (response.status.isSuccess()) {
                    when (response.status) {
                        // On 200 the response is handed to saveFile with prefix
                        // contact_transaction, extension pdf and directory documents. The State it
                        // returns is emitted unchanged, and anything it throws goes to the outer
                        // catch.
                        HttpStatusCode.OK -> response.saveFile(
                            "contact_transaction",
                            "pdf",
                            "documents"
                        )

                        else -> State.Error(
                            unknownError.toThrowable()
                        )
                    }
                } else {
                    // Reading the error body is wrapped separately, so a broken body still yields
                    // an error state instead of reaching the outer mapping.
                    try {
                        println("response: $response")
                        if (response.contentType() == null) {
                            State.Error(
                                unknownError.toThrowable()
                            )
                        } else {
                            State.Error(
                                response.body<ErrorResponse>()
                                    .toThrowable()
                            )
                        }
                    } catch (ex1: Throwable) {
                        // Rethrows cancellation before the decode failure is mapped.
                        if (ex1 is CancellationException) throw ex1
                        println("ex1: $ex1")
                        State.Error(
                            unknownError.toThrowable()
                        )
                    }
                }
            } catch (ex2: Throwable) {
                // Cancellation from the request or from saveFile is rethrown rather than reported.
                if (ex2 is CancellationException) throw ex2
                println("ex2: $ex2")
                // An IOException, such as one raised while fetching or saving, maps to
                // NetworkConnectionFiled.
                when (ex2) {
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

                    else -> State.Error(
                        unknownError.toThrowable()
                    )
                }
            }
            // Emitted after the try, outside the catch-all block.
            emit(state)
        }.flowOn(DIO)
    }

    /**
     * Takes the list request rather than a print request, and saves the result as xlsx under the
     * same contact_transaction prefix as the PDF print.
     */
    override fun contactTransactionListExportExcel(request: ContactTransactionListRequest): Flow<State<FileResult>> {
        return flow {
            // Loading comes first, as in every state flow here.
            emit(
                State.Loading
            )

            // The outer response holds the resulting State; the inner val of the same name, inside
            // the try, is the HTTP response and shadows it.
            val response = try {
                // Same scoping ids as the print call, but the endpoint returns Excel data.
                val response =
                    businessApiService.getContactTransactionExportExcelData(
                        businessId,
                        financialYearId,
                        request
                    )

                // The exact 200 check gates the file save; other 2xx codes yield the unknown
                // error.
                if (response.status.isSuccess()) {
                    if (response.status == HttpStatusCode.OK) {
                        // Stores the Excel body as a file and yields its state
                        response.saveFile(
                            filePrefix = "contact_transaction",
                            fileExtension = "xlsx",
                            directory = "documents"
                        )
                    } else {
                        State.Error(unknownError.toThrowable())
                    }

                } else {
                    // The inner try only guards the error-body read and its logging.
                    try {
                        println("response: $response")
                        // Only a typed body can be read as an ErrorResponse
                        if (response.contentType() != null) {
                            val error = response.body<ErrorResponse>()
                            State.Error(error.toThrowable())
                        } else {
                            State.Error(unknownError.toThrowable())
                        }
                    } catch (e: CancellationException) {
                        throw e
                    } catch (e: Throwable) {
                        // Any non-cancellation failure while reading the error body gives the
                        // generic error.
                        println("ex1: $e")
                        State.Error(unknownError.toThrowable())
                    }
                }

            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                // Only non-cancellation failures from the call, the body decode or the save reach
                // this point.
                println("ex2: $e")
                when (e) {
                    is IOException -> {
                        State.Error(
                            ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable()
                        )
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

            // The State chosen above is emitted once, after Loading.
            emit(response)
        }.flowOn(
            DIO
        )

    }

    /**
     * Returns a lazy paging stream of transaction detail rows for the given request.
     */
    override fun getContactTransactionDetailsList(request: ContactTransactionListRequest): Flow<PagingData<ContactTransactionDetailsItemResponse>> {
        // Kept as a val so Pager can call it again after each invalidation; every call builds a
        // new ContactTransactionDetailsPagingSource over the same request.
        val pagingSourceFactory =
            {
                ContactTransactionDetailsPagingSource(
                    businessApiService,
                    businessId,
                    financialYearId,
                    request
                )
            }

        // Unlike the transaction list, no summary callback is passed to this paging source.
        return Pager(
            config = serverPagingConfig(),
            pagingSourceFactory = pagingSourceFactory
        ).flow
    }

    /**
     * Requests the contact transaction details PDF from the business API, saves it
     * and maps the outcome to a [State].
     */
    override fun contactTransactionDetailsListPrint(request: com.garvatia.aino.data.model.ContactTransactionListPrintRequest): Flow<State<com.garvatia.aino.data.model.FileResult>> =
        flow {
            // Loading is emitted before the details print data is requested.
            emit(State.Loading)
            // The fully qualified names here refer to the same types that are imported at the top
            // of the file.
            val state: State<com.garvatia.aino.data.model.FileResult> = try {
                // Uses the details print endpoint with the same print request type as the
                // transaction list print.
                val response = businessApiService
                    .getContactTransactionDetailsPrintData(businessId, financialYearId, request)
                // Only a 2xx status moves on to the exact 200 check.
                if (response.status.isSuccess()) {
                    if (response.status == HttpStatusCode.OK) {
                        // Saved with prefix contact_transaction_details as a pdf in documents, and
                        // saveFile's State is returned unchanged.
                        response.saveFile(
                            "contact_transaction_details",
                            "pdf",
                            "documents"
                        )
                    } else {
                        // A non-200 2xx status gives the unknown error without reading the body.
                        com.garvatia.aino.data.model.State.Error(com.garvatia.aino.extetion.unknownError.toThrowable())
                    }
                } else {
                    // Logging happens before the inner try here.
                    println("response: $response")
                    // The inner try is the argument to State.Error, so it only chooses which
                    // throwable to wrap; every failure response still produces an error state.
                    com.garvatia.aino.data.model.State.Error(
                        try {
                            // A missing content type gives the generic throwable; otherwise the
                            // decoded ErrorResponse supplies it.
                            if (response.contentType() == null) com.garvatia.aino.extetion.unknownError.toThrowable()
                            else response.body<com.garvatia.aino.data.model.ErrorResponse>().toThrowable()
                        } catch (ex: Throwable) {
                            // Cancellation during the error decode is rethrown instead of wrapped.
                            if (ex is CancellationException) throw ex
                            println("ex1: $ex")
                            com.garvatia.aino.extetion.unknownError.toThrowable()
                        }
                    )
                }
            } catch (ex: Throwable) {
                // Cancellation from the request or the save is rethrown, not mapped.
                if (ex is CancellationException) throw ex
                println("ex2: $ex")
                // IOException and NoTransformationFoundException keep their dedicated statuses;
                // other exceptions fall to the unknown error.
                when (ex) {
                    is IOException -> {
                        com.garvatia.aino.data.model.State.Error(
                            com.garvatia.aino.data.model.ErrorResponse(
                                com.garvatia.aino.data.model.StatusResponse.NetworkConnectionFiled
                            ).toThrowable()
                        )
                    }

                    is NoTransformationFoundException -> {
                        com.garvatia.aino.data.model.State.Error(
                            com.garvatia.aino.data.model.ErrorResponse(com.garvatia.aino.data.model.StatusResponse.ReceivedDataNotValid)
                                .toThrowable()
                        )
                    }

                    else -> com.garvatia.aino.data.model.State.Error(com.garvatia.aino.extetion.unknownError.toThrowable())
                }

            }
            // A single result follows Loading.
            emit(state)
        }.flowOn(DIO)

    /**
     * Exports transaction details as xlsx, using the list request rather than a print request.
     */
    override fun contactTransactionDetailsListExportExcel(request: ContactTransactionListRequest): Flow<State<FileResult>> {
        // The explicit type argument fixes the flow's element type as State<FileResult>.
        return flow<State<FileResult>> {
            // Loading is emitted before the export call.
            emit(State.Loading)
            // res is the final State; the HTTP response lives only inside the try.
            val res = try {
                // The request is passed by name; the ids are passed by position.
                val response =
                    businessApiService.getContactTransactionDetailsExportExcelData(
                        businessId,
                        financialYearId,
                        request = request
                    )
                // Without braces, the inner if/else decides between 200 and other 2xx codes, and
                // the last else pairs with the outer isSuccess check. For example, 404 reaches
                // that last else, while 204 reaches the inner else.
                if (response.status.isSuccess()) if (response.status == HttpStatusCode.OK) {
                    // On 200 the bytes are saved under the contact_transaction_details prefix as
                    // xlsx in documents.
                    response.saveFile(
                        filePrefix = "contact_transaction_details",
                        fileExtension = "xlsx",
                        directory = "documents"
                    )
                } else {
                    // Any 2xx other than 200 becomes the unknown error.
                    State.Error(unknownError.toThrowable())
                } else {
                    // Failed responses carry an ErrorResponse body only when a content type is set
                    try {
                        // The failed response is printed inside the guarded block.
                        println("response: $response")
                        if (response.contentType() == null)
                            State.Error(unknownError.toThrowable())
                        else {
                            val errorRes = response.body<ErrorResponse>()
                            State.Error(errorRes.toThrowable())
                        }
                    } catch (ex1: Throwable) {
                        // Cancellation while the error body is decoded is rethrown.
                        if (ex1 is CancellationException) throw ex1
                        println("ex1: $ex1")
                        State.Error(unknownError.toThrowable())
                    }
                }
            } catch (ex2: Throwable) {
                // Cancellation from the call or the save is rethrown.
                if (ex2 is CancellationException) throw ex2
                println("ex2: $ex2")
                // Maps the remaining exceptions to their error states.
                when (ex2) {
                    is IOException -> State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                    is NoTransformationFoundException -> State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                    else -> {
                        State.Error(unknownError.toThrowable())
                    }
                }
            }
            // The single result is emitted after Loading.
            emit(res)
        }.flowOn(DIO)
    }

    /**
     * The names in the onSummary type are labels only; any (Decimal, Decimal) -> Unit can be
     * passed, and it is forwarded unchanged to each paging source.
     */
    override fun getContactProductTradeList(
        request: ContactProductTradeListRequest,
        onSummary: (
            totalTurnover: Decimal,
            totalTurnoverAi: Decimal
        ) -> Unit
    ): Flow<PagingData<ContactProductTradeItemResponse>> {
        // Uses Pager's trailing-lambda form: the lambda is the pagingSourceFactory, so initialKey
        // keeps its default.
        return Pager(
            config = serverPagingConfig(),
        ) {
            // A new ContactProductTradePagingSource is built on each factory call, which Paging
            // needs after invalidation.
            ContactProductTradePagingSource(
                businessApiService = businessApiService,
                businessId = businessId,
                financialYearId = financialYearId,
                request = request,
                onSummary = onSummary
            )
        }.flow
    }

    // Fetches the contact product trade list as a PDF, saves it and maps failures to error states.
    override fun contactProductTradeListPrint(request: ContactProductTradeListPrintRequest): Flow<State<FileResult>> = flow {
        // Loading is emitted before the product trade print request.
        emit(State.Loading)
        // result receives the State produced by whichever branch completes.
        val result = try {
            // Named arguments bind the ids and the print request to the endpoint's parameters.
            val response =
                businessApiService.getContactProductTradePrintData(
                    businessId = businessId,
                    financialYearId = financialYearId,
                    request = request,
                )
            // Only 2xx statuses continue to the 200 check.
            if (response.status.isSuccess()) {
                if (response.status == HttpStatusCode.OK) {
                    // Saved as contact_product_trade.pdf-style output in documents through
                    // saveFile, whose State is returned as is.
                    response.saveFile(
                        filePrefix = "contact_product_trade",
                        fileExtension = "pdf",
                        directory = "documents",
                    )
                } else {
                    // A 2xx status other than 200 becomes the unknown error.
                    State.Error(unknownError.toThrowable())
                }
            } else {
                // Decoding the error body is guarded so that a malformed body still produces an
                // error state.
                try {
                    println("response: $response")
                    if (response.contentType() == null) {
                        State.Error(unknownError.toThrowable())
                    } else {
                        // The declared ErrorResponse type drives the reified body() call.
                        val data: ErrorResponse = response.body()
                        State.Error(data.toThrowable())
                    }
                } catch (ex: Throwable) {
                    // Cancellation during the error read is rethrown.
                    if (ex is CancellationException) throw ex
                    println("ex1: $ex")
                    State.Error(unknownError.toThrowable())
                }
            }
        } catch (ex: Throwable) {
            // Cancellation from the call or the save is rethrown.
            if (ex is CancellationException) throw ex
            println("ex2: $ex")
            // The status is passed by name to ErrorResponse here; the mapping is the same as in
            // the other methods.
            when (ex) {
                is IOException -> State.Error(ErrorResponse(status = StatusResponse.NetworkConnectionFiled).toThrowable())
                is NoTransformationFoundException -> State.Error(ErrorResponse(status = StatusResponse.ReceivedDataNotValid).toThrowable())
                else -> State.Error(unknownError.toThrowable())
            }
        }
        // One result follows Loading.
        emit(result)
    }.flowOn(DIO)

    /**
     * Exports the product trade list as xlsx from the list request.
     */
    override fun contactProductTradeListExportExcel(request: ContactProductTradeListRequest): Flow<State<FileResult>> {
            // The explicit element type lets state below be declared as State<FileResult>.
            return flow<State<FileResult>> {
                // Loading first, as elsewhere.
                emit(State.Loading)
                // Declared without an initializer and assigned in each branch: the if/else
                // expression, both error-body branches, the inner catch and the outer catch. The
                // compiler's definite-assignment check fails if a new path skips it.
                var state: State<FileResult>
                // This try is a statement rather than an expression, so each branch assigns state
                // itself.
                try {
                    // Ids and request are passed positionally in the endpoint's order.
                    val response = businessApiService.getContactProductTradeExportExcelData(
                        businessId, financialYearId, request
                    )
                    // For a non-2xx status, the else branch below reads the error body instead.
                    if (response.status.isSuccess()) {
                        // The 200 check decides between the saved file and the unknown error in
                        // one assignment.
                        state = if (response.status == HttpStatusCode.OK) {
                            // Saved with prefix contact_product_trade as xlsx in documents.
                            response.saveFile(
                                "contact_product_trade",
                                "xlsx",
                                "documents"
                            )

                        } else {

                            // Reached for 2xx codes other than 200.
                            State.Error(unknownError.toThrowable())
                        }
                    } else {
                        // Assignments inside this try are replaced by the catch's assignment if
                        // the decode fails.
                        try {
                            println("response: $response")
                            // Without a content type the error body cannot be parsed
                            if (response.contentType() == null) {
                                // With no content type, the generic error is assigned without
                                // touching the body.
                                state = State.Error(unknownError.toThrowable())
                            } else {
                                // The declared type tells the reified body() call to decode an
                                // ErrorResponse.
                                val data: ErrorResponse =
                                    response.body()
                                state = State.Error(data.toThrowable())
                            }
                        } catch (ex: Throwable) {
                            // Cancellation must escape before state is set to an error.
                            if (ex is CancellationException) throw ex
                            println("ex1: $ex")
                            state = State.Error(unknownError.toThrowable())
                        }
                    }
                } catch (ex: Throwable) {
                    // Cancellation from the request or the save is rethrown.
                    if (ex is CancellationException) throw ex
                    println("ex2: $ex")
                    // Here the when is used as an expression assigned to state.
                    state = when (ex) {
                        is IOException -> State.Error(
                            ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable()
                        )

                        is NoTransformationFoundException -> State.Error(
                            ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable()
                        )

                        else -> State.Error(unknownError.toThrowable())
                    }
                }
                // state is definitely assigned on every path that reaches this point.
                emit(state);
            }.flowOn(DIO)

    }

    /**
     * Returns a lazy paging stream of contact drafts.
     */
    override fun getContactDraftList(request: ContactDraftListRequest): Flow<PagingData<ContactDraftItemResponse>> {
        // Passing initialKey as null is the same as omitting it; the first load receives a null
        // key, and ContactDraftPagingSource's handling of that decides where the listing starts.
        return Pager(
            config = serverPagingConfig(),
            initialKey = null,
            pagingSourceFactory = {
                ContactDraftPagingSource(businessApiService, businessId, financialYearId, request)
            }).flow
    }

    // Emits Loading, then the saved PDF result or an error state.
    override fun contactDraftListPrint(
        request: ContactDraftListPrintRequest
    ): Flow<State<FileResult>> {
        return flow {
            // Named arguments are used throughout this method; the behaviour matches the
            // positional form used elsewhere.
            emit(value = State.Loading)
            // The try expression yields the final State<FileResult>.
            val state: State<FileResult> = try {
                // Requests the draft print data for the two ids.
                val response =
                    businessApiService.getContactDraftPrintData(
                        businessId = businessId,
                        financialYearId = financialYearId,
                        request = request
                    )

                // A when on the exact status follows the 2xx check.
                if (response.status.isSuccess()) {
                    when (response.status) {
                        HttpStatusCode.OK -> {
                            // The named arguments appear in a different order here; the names, not
                            // the order, set prefix contact_draft, extension pdf and directory
                            // documents.
                            response.saveFile(
                                filePrefix = "contact_draft",
                                directory = "documents",
                                fileExtension = "pdf"
                            )
                        }

                        else -> {
                            // A non-200 2xx status gives the unknown error.
                            State.Error(error = unknownError.toThrowable())
                        }
                    }
                } else {
                    // Logging happens before the content-type check.
                    println("response: $response")
                    // Unlike most methods, the content-type check sits outside the inner try here,
                    // so only decoding the ErrorResponse is guarded.
                    when (response.contentType()) {
                        null -> {
                            State.Error(error = unknownError.toThrowable())
                        }

                        else -> {
                            try {
                                // The error body is read through response.call.body rather than
                                // response.body.
                                val data = response.call.body<ErrorResponse>()
                                State.Error(error = data.toThrowable())
                            } catch (ex1: Throwable) {
                                // Cancellation during that decode is rethrown.
                                if (ex1 is CancellationException) throw ex1
                                println("ex1: $ex1")
                                State.Error(error = unknownError.toThrowable())
                            }
                        }
                    }
                }
            } catch (ex2: Throwable) {
                // Cancellation from the call or the save is rethrown.
                if (ex2 is CancellationException) throw ex2
                println("ex2: $ex2")
                // The remaining exceptions map to the same three error states as in the other
                // methods.
                when (ex2) {
                    is IOException -> {
                        State.Error(error = ErrorResponse(status = StatusResponse.NetworkConnectionFiled).toThrowable())
                    }

                    is NoTransformationFoundException -> {
                        State.Error(error = ErrorResponse(status = StatusResponse.ReceivedDataNotValid).toThrowable())
                    }

                    else -> {
                        State.Error(error = unknownError.toThrowable())
                    }
                }
            }
            // Emitted after the try, once.
            emit(value = state)
        }.flowOn(context = DIO)
    }

    /**
     * Exports drafts as xlsx using the list request.
     */
    override fun contactDraftListExportExcel(request: ContactDraftListRequest): Flow<State<FileResult>> {
        return flow {
            // Loading precedes the export call.
            emit(State.Loading)
            // fileResult holds the final State, not a FileResult.
            val fileResult: State<FileResult> = try {
                // One call returns the Excel data for the two ids and the request.
                val response = businessApiService.getContactDraftExportExcelData(businessId, financialYearId, request)
                // A 2xx status continues to the exact 200 check; anything else reads the error
                // body.
                if (response.status.isSuccess()) {
                    if (response.status == HttpStatusCode.OK) {
                        // Saved under the contact_draft prefix as xlsx in documents.
                        response.saveFile(filePrefix = "contact_draft", fileExtension = "xlsx", directory = "documents")
                    } else
                        State.Error(unknownError.toThrowable())
                } else {
                    // The error-body read is guarded so that failures become the unknown error.
                    try {
                        println("response: $response")
                        if (response.contentType() == null) {
                            State.Error(unknownError.toThrowable())
                        } else {
                            val errorModel = response.body<ErrorResponse>()
                            State.Error(errorModel.toThrowable())
                        }
                    } catch (ex1: Throwable) {
                        // Cancellation during the error read is rethrown.
                        if (ex1 is CancellationException) throw ex1
                        println("ex1: $ex1")
                        State.Error(unknownError.toThrowable())
                    }
                }
            } catch (ex2: Throwable) {
                // Cancellation from the call or the save is rethrown.
                if (ex2 is CancellationException) throw ex2
                println("ex2: $ex2")
                // Exception types map to NetworkConnectionFiled, ReceivedDataNotValid or the
                // unknown error.
                when (ex2) {
                    is IOException -> State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                    is NoTransformationFoundException -> State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                    else -> State.Error(unknownError.toThrowable())
                }
            }
            // A single result follows Loading.
            emit(fileResult)
        }.flowOn(DIO)
    }

    // Emits a loading state, fetches the other-account list for the current business and
    // financial year, and maps the outcome (success, server error, or exception) to a state.
    override fun getContactOtherAccountList(request: ContactOtherAccountListRequest): Flow<State<List<ContactOtherAccountItemResponse>>> {
        // Unlike the list methods above, this returns one non-paged result wrapped in State.
        return flow {
            // Loading is emitted before the request.
            emit(State.Loading)
            // The try expression is evaluated in full before emit is called, so emit still sits
            // outside the catch-all block even though the try is written inside its parentheses.
            emit(
                try {
                    // Ids and request are passed by name.
                    val response = businessApiService.getContactOtherAccountList(
                        businessId = businessId,
                        financialYearId = financialYearId,
                        request = request,
                    )
                    // Only a 2xx status reaches the body decode.
                    if (response.status.isSuccess()) {
                        when (response.status) {
                            HttpStatusCode.OK -> {
                                // The response wrapper is decoded and only its accountList is
                                // emitted as the success data.
                                val data = response.body<ContactOtherAccountListDataResponse>()
                                State.Success(data.accountList, response.status)
                            }

                            else -> State.Error(unknownError.toThrowable())
                        }
                    } else {
                        // Reading a failed body is guarded separately so that a bad body still
                        // gives an error state.
                        try {
                            println("response: ${response}")
                            if (response.contentType() == null) {
                                State.Error(unknownError.toThrowable())
                            } else {
                                val data = response.body<ErrorResponse>()
                                State.Error(data.toThrowable())
                            }
                        } catch (ex1: Throwable) {
                            // Cancellation during the error read is rethrown.
                            if (ex1 is CancellationException) throw ex1
                            println("ex1: $ex1")
                            State.Error(unknownError.toThrowable())
                        }
                    }
                } catch (ex2: Throwable) {
                    // Cancellation from the request or the decode is rethrown.
                    if (ex2 is CancellationException) throw ex2
                    println("ex2: $ex2")
                    // A NoTransformationFoundException here comes from decoding the 200 wrapper.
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
                },
            )
        }.flowOn(DIO)
    }

    /**
     * Returns a lazy paging stream of other-contact rows, with a summary callback.
     */
    override fun getContactOtherList(
        request: ContactOtherListRequest, 
        onSummary: (Decimal, Decimal) -> Unit
    ): Flow<PagingData<ContactOtherItemResponse>> {
        // initialKey is null, and the factory builds a new ContactOtherPagingSource on each call,
        // passing onSummary through unchanged.
        return Pager(
            config = serverPagingConfig(),
            initialKey = null,
            pagingSourceFactory = {
                ContactOtherPagingSource(
                    businessApiService = businessApiService,
                    businessId = businessId,
                    financialYearId = financialYearId,
                    request = request,
                    onSummary = onSummary
                )
            },
        ).flow
    }

    /**
     * Prints the other-contact list to a PDF file.
     */
    override fun contactOtherListPrint(request: ContactOtherListPrintRequest): Flow<State<FileResult>> = flow {
        // Loading is emitted before the request.
        emit(State.Loading)
        // state's type is inferred from the branches as a State over FileResult.
        val state = try {
            // Ids and print request are passed positionally.
            val response = businessApiService.getContactOtherPrintData(businessId, financialYearId, request)
            // Only 2xx statuses reach the status when below.
            if (response.status.isSuccess()) {
                when (response.status) {
                    HttpStatusCode.OK -> {
                        // Saved with prefix contact_other as pdf in documents, and saveFile's
                        // State is used directly.
                        response.saveFile(
                            "contact_other",
                            "pdf",
                            "documents"
                        )
                    }

                    else -> {
                        // A 2xx status other than 200 gives the unknown error.
                        State.Error(unknownError.toThrowable())
                    }
                }
            } else {
                // Logging happens before the inner try, so the print itself is not guarded by it.
                println("response: $response")
                try {
                    if (response.contentType() == null) {
                        State.Error(unknownError.toThrowable())
                    } else {
                        val error = response.body<ErrorResponse>()
                        State.Error(error.toThrowable())
                    }
                } catch (ex: Throwable) {
                    // Cancellation during the error read is rethrown.
                    if (ex is CancellationException) throw ex
                    println("ex1: $ex")
                    State.Error(unknownError.toThrowable())
                }
            }
        } catch (ex: Throwable) {
            // Cancellation from the call or the save is rethrown.
            if (ex is CancellationException) throw ex
            println("ex2: $ex")
            // Maps the remaining exceptions by type.
            when (ex) {
                is IOException -> State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                is NoTransformationFoundException -> State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                else -> State.Error(unknownError.toThrowable())
            }
        }
        // One result follows Loading.
        emit(state)
    }.flowOn(DIO)

    // Exports the other-contact list to an Excel file and emits
    // loading, then the saved file's state or an error state.
    override fun contactOtherListExportExcel(
        request: ContactOtherListRequest
    ): Flow<State<FileResult>> = flow {
        // Loading comes first.
        emit(State.Loading)

        // result becomes the emitted State.
        val result = try {
            // The list request, not a print request, drives the Excel export.
            val response =
                businessApiService.getContactOtherExportExcelData(businessId, financialYearId, request)

            // A 2xx status is required before the 200 check.
            if (response.status.isSuccess()) {
                if (response.status == HttpStatusCode.OK) {
                    // Arguments are positional: prefix contact_other, extension xlsx, directory
                    // documents.
                    response.saveFile("contact_other", "xlsx", "documents")
                } else {
                    // Any 2xx other than 200 becomes the unknown error.
                    State.Error(unknownError.toThrowable())
                }
            } else {
                // Guarded error-body read for failed statuses.
                try {
                    println("response: ${response}")
                    if (response.contentType() == null)
                        State.Error(unknownError.toThrowable())
                    else {
                        val error = response.body<ErrorResponse>()
                        State.Error(error.toThrowable())
                    }
                } catch (ex: Throwable) {
                    // Cancellation while reading the error body is rethrown.
                    if (ex is CancellationException) throw ex
                    println("ex1: $ex")
                    State.Error(unknownError.toThrowable())
                }
            }
        } catch (ex: Throwable) {
            // Cancellation from the call or the save is rethrown.
            if (ex is CancellationException) throw ex
            println("ex2: $ex")

            // The same three-way mapping applies, with block branches.
            when(ex) {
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
        // Emitted once, outside the try.
        emit(result)
    }.flowOn(DIO)

    // Emits a loading state, requests the export, saves the returned file on success,
    // and maps any failure to an error state.
    override fun contactViewExportExcel(
        request: ContactViewExportExcelRequest,
        filePrefix: String,
    ): Flow<State<FileResult>> = flow {
        // Loading precedes the export call.
        emit(State.Loading)
        // response holds the final State; the HTTP response is the long-named val inside the try.
        val response = try {
            // Requests the contact view export for the two ids.
            val contactViewExportExcelDataResponse = businessApiService.getContactViewExportExcelData(
                businessId = businessId,
                financialYearId = financialYearId,
                request = request
            )
            // Only a 2xx status leads to saving.
            if (contactViewExportExcelDataResponse.status.isSuccess()) {
                if (contactViewExportExcelDataResponse.status == HttpStatusCode.OK) {
                    // Unlike every other export here, the file prefix comes from the caller, so
                    // the saved name depends on the filePrefix argument; the extension stays xlsx
                    // in documents.
                    contactViewExportExcelDataResponse.saveFile(filePrefix = filePrefix,
                        fileExtension = "xlsx",
                        directory = "documents"
                    )
                } else {
                    // A non-200 2xx status becomes the unknown error.
                    State.Error(unknownError.toThrowable())
                }
            } else {
                // The error body is decoded inside a guard.
                try {
                    println("response: $contactViewExportExcelDataResponse")
                    if (contactViewExportExcelDataResponse.contentType() == null) {
                        State.Error(unknownError.toThrowable())
                    } else {
                        val errorResponse = contactViewExportExcelDataResponse.body<ErrorResponse>()
                        State.Error(errorResponse.toThrowable())
                    }
                } catch (ex: Throwable) {
                    // Cancellation while reading the error body is rethrown.
                    if (ex is CancellationException) throw ex
                    println("ex1: $ex")
                    State.Error(unknownError.toThrowable())
                }
            }
        } catch (ex: Throwable) {
            // Cancellation from the call or the save is rethrown.
            if (ex is CancellationException) throw ex
            println("ex2: $ex")
            // Maps exceptions to the three error states.
            when (ex) {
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
        // The single result after Loading.
        emit(response)
    }.flowOn(DIO)

    /**
     * Prints the contact list to a PDF file.
     */
    override fun contactListPrint(contactListPrintRequest: ContactListPrintRequest): Flow<State<FileResult>> {
        return flow {
            // Loading first.
            emit(State.Loading)
            // state collects whichever branch's State completes.
            val state = try {
                // All three arguments are passed by name.
                val result = businessApiService.getContactPrintData(businessId = businessId, financialYearId = financialYearId, contactListPrintRequest = contactListPrintRequest)
                // Failed statuses go to the else branch, which reads the error body.
                if (result.status.isSuccess()) {
                    // Only HttpStatusCode.OK leads to saving.
                    when(result.status){
                        HttpStatusCode.OK -> {
                            // Positional arguments: prefix contact, extension pdf, directory
                            // documents.
                            result.saveFile("contact","pdf","documents")
                        }
                        else -> State.Error(unknownError.toThrowable())
                    }
                }
                else{
                    // Guards the error-body read.
                    try{
                        println("response: $result")
                        if(result.contentType()==null){
                            State.Error(unknownError.toThrowable())
                        }
                        else{
                            State.Error(result.body<ErrorResponse>().toThrowable())
                        }
                    }
                    catch (ex1: Throwable){
                        // Cancellation during the error read is rethrown.
                        if (ex1 is CancellationException) throw ex1
                        println("ex1: $ex1")
                        State.Error(unknownError.toThrowable())
                    }
                }
            }
            catch(ex2: Throwable){
                // Cancellation from the request or the save is rethrown.
                if (ex2 is CancellationException) throw ex2
                println("ex2: $ex2")
                // The same exception-to-state mapping applies here.
                when(ex2){
                    is IOException-> State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                    is NoTransformationFoundException -> State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                    else -> State.Error(unknownError.toThrowable())
                }
            }
            // Emitted once after the try.
            emit(state)
        }.flowOn(DIO)
    }

    // Exports the contact list as an Excel file: emits a loading state and then
    // either the saved file or an error state.
    override fun contactListExportExcel(
        contactListPrintRequest: ContactListPrintRequest
    ): Flow<State<FileResult>> = flow {
        // Loading precedes the request.
        emit(State.Loading)

        // The explicit State<FileResult> type covers both the saveFile result and the error
        // branches.
        val state: State<FileResult> = try {
            // Uses the same ContactListPrintRequest as contactListPrint, but requests Excel data.
            val response = businessApiService.getContactExportExcelData(
                businessId,
                financialYearId,
                contactListPrintRequest
            )
            // The 2xx check comes before the exact 200 check.
            if (response.status.isSuccess()) {
                if (response.status == HttpStatusCode.OK) {
                    // Saved with prefix contact as xlsx in documents, sharing the prefix with the
                    // PDF print.
                    response.saveFile("contact", "xlsx", "documents")
                } else {
                    // A 2xx status other than 200 gives the unknown error.
                    State.Error(unknownError.toThrowable())
                }
            } else {
                // The positive content-type test comes first here; the outcome is the same as the
                // null test used elsewhere.
                try {
                    println("response: $response")
                    if (response.contentType() != null) {
                        val error = response.body<ErrorResponse>()
                        State.Error(error.toThrowable())
                    } else {
                        State.Error(unknownError.toThrowable())
                    }
                } catch (ex: Throwable) {
                    // Cancellation during the error read is rethrown.
                    if (ex is CancellationException) throw ex
                    println("ex1: $ex")
                    State.Error(unknownError.toThrowable())
                }
            }
        } catch (ex: Throwable) {
            // Cancellation from the call or the save is rethrown.
            if (ex is CancellationException) throw ex
            println("ex2: $ex")
            // Picks the throwable first and then wraps it once in State.Error below; the result is
            // the same as wrapping in each branch.
            val error = when (ex) {
                is IOException ->
                    ErrorResponse(StatusResponse.NetworkConnectionFiled)
                        .toThrowable()

                is NoTransformationFoundException ->
                    ErrorResponse(StatusResponse.ReceivedDataNotValid)
                        .toThrowable()

                else -> unknownError.toThrowable()
            }
            // This is the value of the catch block, assigned to state.
            State.Error(error)
        }
        // One result follows Loading.
        emit(state)
    }.flowOn(DIO)

    /**
     * Deletes the contacts named in the multi-id request.
     */
    override fun deleteContact(
        contactMultiIdRequest: ContactMultiIdRequest
    ): Flow<State<String>> = flow {
        // Loading is emitted before the delete call.
        emit(State.Loading)
        val state = try {
            // The request follows two named arguments by position, which Kotlin allows because it
            // stays in its declared position.
            val response =
                businessApiService.deleteContact(
                    businessId = businessId,
                    financialYearId = financialYearId,
                    contactMultiIdRequest
                )
            // Only 2xx statuses reach the 200 check.
            if (response.status.isSuccess()) {
                if (response.status == HttpStatusCode.OK) {
                    // A 200 body is decoded as plain String and emitted as the success data.
                    val data: String = response.body()
                    State.Success(data = data, status = response.status)
                } else {
                    // A 2xx status other than 200, such as 204, gives the unknown error.
                    State.Error(unknownError.toThrowable())
                }
            } else {
                // The error body is read inside a guard.
                try {
                    println("response: $response")
                    if (response.contentType() == null) {
                        State.Error(unknownError.toThrowable())
                    } else {
                        // The declared type picks ErrorResponse for the reified body() call.
                        val data: ErrorResponse = response.body()
                        State.Error(data.toThrowable())
                    }
                } catch (ex1: Throwable) {
                    // Cancellation during the error read is rethrown.
                    if (ex1 is CancellationException) throw ex1
                    println("ex1: $ex1")
                    State.Error(unknownError.toThrowable())
                }
            }
        } catch (ex2: Throwable) {
            // Cancellation from the call or the decode is rethrown.
            if (ex2 is CancellationException) throw ex2
            println("ex2: $ex2")
            // IOException, NoTransformationFoundException and everything else map to their states.
            when (ex2) {
                is IOException ->
                    State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())

                is NoTransformationFoundException ->
                    State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())

                else -> State.Error(unknownError.toThrowable())
            }
        }
        // Emitted once after Loading.
        emit(state)
    }.flowOn(DIO)

    /**
     * Sends the merge request and emits the server's String body on 200.
     */
    override fun mergeContactTransactions(request: ContactMergeTransactionsRequest): Flow<State<String>> = flow {
        // Loading comes first.
        emit(State.Loading)
        // state receives the State produced by whichever branch completes.
        val state = try {
            // Ids and request are passed positionally.
            val response = businessApiService.mergeContactTransactions(
                businessId, financialYearId, request
            )
            // The 2xx check comes before the exact 200 check.
            if (response.status.isSuccess()) {
                if (response.status == HttpStatusCode.OK) {
                    // The body is decoded as a plain String only for 200.
                    State.Success(response.body<String>(), response.status)
                } else {
                    // Any other 2xx becomes the unknown error.
                    State.Error(unknownError.toThrowable())
                }
            } else {
                // The error body is read inside a guard.
                try {
                    println("response: $response")
                    // No content type means the generic error is used.
                    if (response.contentType() == null)
                        State.Error(unknownError.toThrowable())
                    else {
                        State.Error(response.body<ErrorResponse>().toThrowable())
                    }
                } catch (ex: Throwable) {
                    // Cancellation must propagate to the collector
                    if (ex is CancellationException) throw ex
                    println("ex1: $ex")
                    State.Error(unknownError.toThrowable())
                }
            }
        } catch (ex: Throwable) {
            // Cancellation from the request or the decode is rethrown.
            if (ex is CancellationException) throw ex
            println("ex2: $ex")
            // An if-else chain stands in place of when, with the same checks in the same order.
            if (ex is IOException)
                State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
            else if (ex is NoTransformationFoundException)
                State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
            else
                State.Error(unknownError.toThrowable())
        }
        // One result follows Loading.
        emit(state)
    }.flowOn(DIO)

    // Emits Loading, then the result of pinning the contact.
    override fun pinContact(
        request: ContactIdRequest
    ): Flow<State<Unit>> {
        // The flow is built lazily and runs once per collector.
        return flow {
            // Loading is emitted before the pin request.
            emit(State.Loading)
            // state is the value of whichever branch completes.
            val state = try {
                // Ids and request are passed positionally.
                val response = businessApiService.pinContact(
                    businessId,
                    financialYearId,
                    request
                )
                // A when without a subject: the first branch handles 2xx statuses, and else covers
                // failures.
                when {
                    response.status.isSuccess() -> {

                        // A nested when on the status separates 200 from other 2xx codes.
                        when (response.status) {
                            HttpStatusCode.OK -> {
                                // No body is read on success; Unit stands for the completed pin.
                                State.Success(Unit, response.status)
                            }

                            else -> {
                                // A 2xx status other than 200 gives the unknown error.
                                State.Error(unknownError.toThrowable())
                            }
                        }
                    }

                    else -> {
                        // The error body is decoded inside a guard.
                        try {
                            println("response: $response")
                            if (response.contentType() == null) {
                                State.Error(unknownError.toThrowable())
                            } else {
                                // The declared type drives the reified decode into ErrorResponse.
                                val data: ErrorResponse = response.body()
                                State.Error(data.toThrowable())
                            }
                        } catch (ex: Throwable) {
                            // Cancellation during the error read is rethrown.
                            if (ex is CancellationException) {
                                throw ex
                            }
                            println("ex1: $ex")
                            State.Error(unknownError.toThrowable())
                        }
                    }
                }
            } catch (ex: Throwable) {
                // Cancellation from the request is rethrown.
                if (ex is CancellationException) {
                    throw ex
                }
                println("ex2: $ex")
                // Exception types map to their error states.
                when (ex) {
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
            // Emitted once, outside the try.
            emit(state)
        }.flowOn(DIO)
    }

    // Emits Loading, then the mapped result of the unpin call; runs on the IO dispatcher.
    override fun unpinContact(
        request: ContactIdRequest
    ): Flow<State<Unit>> {
        // Same shape as pinContact, but for the unpin endpoint.
        return flow {
            emit(State.Loading)
            val state = try {
                // Ids and request are passed positionally.
                val response = businessApiService.unpinContact(businessId, financialYearId, request)
                // A failed status goes to the error-body branch.
                if (response.status.isSuccess()) {
                    // The status when is stored in result and returned as the branch value.
                    val result = when(response.status) {
                        // The body is not read; Unit marks success only for 200.
                        HttpStatusCode.OK -> State.Success(data = Unit, status = response.status)
                        else -> State.Error(unknownError.toThrowable())
                    }
                    result
                } else {
                    // The error-body read is guarded.
                    try {
                        println("response: $response")
                        // A when on the content type: null skips decoding.
                        val result = when (response.contentType()) {
                            null -> {
                                State.Error(unknownError.toThrowable())
                            }

                            else -> {
                                // Decodes the failure body as ErrorResponse.
                                val data = response.body<ErrorResponse>()
                                State.Error(data.toThrowable())
                            }
                        }
                        result
                    } catch (ex: Throwable) {
                        // Cancellation during the error read is rethrown.
                        if (ex is CancellationException) throw ex
                        println("ex1: $ex")
                        State.Error(unknownError.toThrowable())
                    }
                }
            } catch (ex: Throwable) {
                // Cancellation from the request is rethrown.
                if (ex is CancellationException) throw ex
                println("ex2: $ex")
                // Maps the remaining exceptions to their error states.
                when (ex) {
                    is IOException -> {
                        State.Error(
                            ErrorResponse(status = StatusResponse.NetworkConnectionFiled)
                                .toThrowable()
                        )
                    }
                    is NoTransformationFoundException -> {
                        // Handle content-type mismatch
                        State.Error(
                            ErrorResponse(status = StatusResponse.ReceivedDataNotValid)
                                .toThrowable()
                        )
                    }
                    else -> {
                        State.Error(unknownError.toThrowable())
                    }
                }
            }

            // One result follows Loading.
            emit(state)
        }.flowOn(DIO)
    }

    // Emits loading, calls the business API and maps the response or any failure to a State.
    override fun showContacts(request: ContactMultiIdRequest): Flow<State<Unit>> = flow {

        // Loading is emitted before the show call.
        emit(State.Loading)

        // stateN is the final State emitted below.
        val stateN = try {
            // Sends the multi-id request with the two ids.
            val response =
                businessApiService.showContacts(businessId, financialYearId, request)
            // A 2xx status goes on to the exact status check.
            if (response.status.isSuccess()) {
                when (response.status) {

                    // Only 200 yields success, with Unit as data and no body read.
                    HttpStatusCode.OK -> {
                        State.Success(
                            data = Unit,
                            status = response.status
                        )
                    }

                    else -> {
                        // A 2xx status other than 200 becomes the unknown error.
                        State.Error(unknownError.toThrowable())
                    }
                }
            } else {
                // Here the content type is checked outside the try, so only the decode below is
                // guarded.
                println("response: $response")
                // Error responses
                if (response.contentType() != null) {
                    try {
                        // The declared ErrorResponse type drives the reified decode.
                        val errorResponse:ErrorResponse = response.body()
                        State.Error(
                            error = errorResponse.toThrowable()
                        )
                    } catch (ex: Throwable) {
                        // Cancellation during that decode is rethrown.
                        if (ex is CancellationException) throw ex
                        // If deserialization fails, provide a generic error
                        println("ex1: $ex")
                        // A decode failure gives the unknown error rather than
                        // ReceivedDataNotValid.
                        State.Error(unknownError.toThrowable())
                    }
                } else
                    State.Error(unknownError.toThrowable())
            }

        } catch (ex: Throwable) {
            // Cancellation from the call is rethrown.
            if (ex is CancellationException) throw ex
            println("ex2: $ex")
            // Generic Error
            when (ex) {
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

        // Emitted once, after the try.
        emit(stateN)
    }.flowOn(DIO)

    /**
     * Emits a loading state, then the result of hiding the given contacts,
     * mapping failures to error states.
     */
    override fun hideContacts(request: ContactMultiIdRequest): Flow<State<Unit>> = flow {
        // Loading precedes the hide call.
        emit(State.Loading)
        // The explicit State<Unit> type covers the success and error branches.
        val state: State<Unit> = try {
            // Ids and request are passed positionally.
            val response = businessApiService.hideContacts(
                businessId, financialYearId, request
            )
            // A 2xx status is needed before the 200 check.
            if (response.status.isSuccess()) {
                if (response.status == HttpStatusCode.OK) {
                    // Success carries Unit; the response body is not read.
                    State.Success(Unit, response.status)
                } else {
                    // A 2xx status other than 200 becomes the unknown error.
                    State.Error(unknownError.toThrowable())
                }
            } else
                try {
                    // The else above has no braces, so this try/catch expression is its whole
                    // value.
                    println("response: $response")
                    if (response.contentType() == null) {
                        State.Error(unknownError.toThrowable())
                    } else {
                        // The declared type drives the reified decode into ErrorResponse.
                        val error: ErrorResponse = response.body()
                        State.Error(error.toThrowable())
                    }
                } catch (ex: Throwable) {
                    // Cancellation during the error read is rethrown.
                    if (ex is CancellationException) throw ex
                    println("ex1: ${ex}")
                    State.Error(unknownError.toThrowable())
                }
        } catch (ex: Throwable) {
            // Cancellation from the call is rethrown.
            if (ex is CancellationException) throw ex
            println("ex2: ${ex}")
            // Maps exceptions by type, as in the other methods.
            when (ex) {
                is IOException ->
                    State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())

                is NoTransformationFoundException ->
                    State.Error(
                        ErrorResponse(
                            StatusResponse.ReceivedDataNotValid,
                        ).toThrowable()
                    )

                else -> State.Error(unknownError.toThrowable())
            }

        }
        // One result follows Loading.
        emit(state)
    }.flowOn(DIO)

    /**
     * Emits a loading state, then a success or error state built from the product price
     * list request, and runs on the IO context.
     */
    override fun getProductPriceList(): Flow<State<ProductPriceListDataResponse>> =
        flow {
            // Loading is emitted before the price list request.
            emit(State.Loading)
            // The try expression is evaluated before emit is called, so emit stays outside the
            // catch-all block.
            emit(
                try {
                    // Builds its own request for page 1 with pageSize 5000 and makes only this
                    // single call; no later pages are requested, so the result holds only what the
                    // server returns for that first page.
                    val response = businessApiService.getProductPriceList(
                        businessId = businessId,
                        financialYearId = financialYearId,
                        productPriceListRequest = ProductPriceListRequest(
                            page = 1,
                            pageSize = 5000
                        )
                    )
                    // Only a 2xx status reaches the status when.
                    if (response.status.isSuccess()) {
                        when (response.status) {
                            // For 200 the body is decoded as ProductPriceListDataResponse and
                            // emitted whole.
                            HttpStatusCode.OK -> {
                                State.Success(
                                    data = response.body() as ProductPriceListDataResponse,
                                    status = response.status
                                )
                            }

                            else -> {
                                // Any other 2xx gives the unknown error.
                                State.Error(unknownError.toThrowable())
                            }
                        }
                    } else {
                        // The error-body read is guarded so that a malformed body still gives an
                        // error state.
                        try {
                            println("response: $response")
                            // With no content type the body is not decoded.
                            if (response.contentType() == null)
                                State.Error(unknownError.toThrowable())
                            else {
                                // The failure body is read as ErrorResponse before being turned
                                // into a throwable.
                                val error = response.body() as ErrorResponse
                                State.Error(error.toThrowable())
                            }
                        } catch (ex1: Throwable) {
                            // Cancellation during the error read is rethrown.
                            if (ex1 is CancellationException) throw ex1
                            println("ex1: $ex1")
                            State.Error(unknownError.toThrowable())
                        }
                    }
                } catch (ex2: Throwable) {
                    // Cancellation from the call or the decode is rethrown.
                    if (ex2 is CancellationException) throw ex2
                    println("ex2: $ex2")
                    // Maps the remaining exceptions to the same three error states as the rest of
                    // the repository.
                    when (ex2) {
                        is IOException -> State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                        is NoTransformationFoundException -> State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                        else -> State.Error(unknownError.toThrowable())
                    }
                }
            )
        }.flowOn(DIO)
}
