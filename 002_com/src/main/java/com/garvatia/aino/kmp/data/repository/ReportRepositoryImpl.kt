/*
 * Implements ReportRepository on top of BusinessApiService for one business and one financial
 * year, which are fixed when the repository is built and sent with every request. Tabular reports
 * are exposed as Paging 3 flows. Each get…Report method builds a Pager whose factory creates a
 * report-specific paging source and hands it the caller's summary or count callback. The print,
 * export and profit-and-loss or balance sheet methods return cold flows. On each collection such a
 * flow emits State.Loading, makes one API call and emits one final state: a saved file or decoded
 * report for a 200 OK, or a State.Error built from the server's ErrorResponse, a network failure,
 * a conversion failure or unknownError. All the work inside these flows runs upstream on DIO
 * through flowOn.
 */
package com.garvatia.aino.kmp.data.repository

import androidx.paging.Pager
import androidx.paging.PagingData
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.FileResult
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.data.model.TrialBalanceItemResponse
import com.garvatia.aino.data.model.TrialBalancePrintRequest
import com.garvatia.aino.data.model.TrialBalanceRequest
import com.garvatia.aino.data.model.TrialBalanceTotalsResponse
import com.garvatia.aino.data.model.toThrowable
import com.garvatia.aino.data.paging.TrialBalancePagingSource
import com.garvatia.aino.data.remote.api.BusinessApiService
import com.garvatia.aino.extetion.unknownError
import com.garvatia.aino.kmp.extentions.saveFile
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
import androidx.compose.runtime.internal.StabilityInferred
import com.garvatia.aino.data.model.AccountReviewItemResponse
import com.garvatia.aino.data.model.AccountReviewRequest
import com.garvatia.aino.data.model.TrialBalanceExportExcelRequest
import com.garvatia.aino.data.paging.AccountReviewPagingSource
import com.garvatia.aino.data.model.AccountReviewPrintRequest
import com.garvatia.aino.data.model.AccountReviewExportExcelRequest
import com.garvatia.aino.data.model.LedgerReportItemResponse
import com.garvatia.aino.data.model.LedgerReportRequest
import com.garvatia.aino.data.paging.TrialBalanceTransactionsPagingSource
import io.github.kormium.decimal.Decimal
import com.garvatia.aino.data.model.LedgerReportPrintRequest
import com.garvatia.aino.data.model.LedgerReportExportExcelRequest
import com.garvatia.aino.data.paging.LedgerReportPagingSource
import com.garvatia.aino.data.model.GeneralLedgerAccountItemResponse
import com.garvatia.aino.data.model.GeneralLedgerAccountListRequest
import com.garvatia.aino.data.paging.GeneralLedgerAccountPagingSource
import com.garvatia.aino.data.model.GeneralLedgerReportPrintRequest
import com.garvatia.aino.data.model.GeneralLedgerReportRequest
import com.garvatia.aino.data.paging.GeneralLedgerReportPagingSource
import com.garvatia.aino.data.model.DetailAccountReviewAccountItemResponse
import com.garvatia.aino.data.model.DetailAccountReviewAccountListRequest
import com.garvatia.aino.data.model.GeneralLedgerReportExportExcelRequest
import com.garvatia.aino.data.paging.DetailAccountReviewAccountPagingSource
import com.garvatia.aino.data.paging.DetailAccountReviewPagingSource
import io.ktor.client.statement.HttpResponse
import com.garvatia.aino.data.model.JournalReportItemResponse
import com.garvatia.aino.data.model.JournalReportRequest
import com.garvatia.aino.data.paging.JournalReportPagingSource
import com.garvatia.aino.data.model.JournalReportPrintRequest
import com.garvatia.aino.data.model.CapitalStatementReportItemResponse
import com.garvatia.aino.data.model.CapitalStatementReportRequest
import com.garvatia.aino.data.model.JournalReportExportExcelRequest
import com.garvatia.aino.data.paging.CapitalStatementReportPagingSource
import com.garvatia.aino.data.model.CapitalStatementReportPrintRequest
import com.garvatia.aino.data.model.CapitalStatementReportExportExcelRequest
import com.garvatia.aino.data.model.DebtorCreditorReportItemResponse
import com.garvatia.aino.data.model.DebtorCreditorReportRequest
import com.garvatia.aino.data.paging.DebtorCreditorReportPagingSource
import com.garvatia.aino.data.model.DebtorCreditorReportPrintRequest
import com.garvatia.aino.data.model.DebtorCreditorReportExportExcelRequest
import com.garvatia.aino.data.model.InventoryReportItemResponse
import com.garvatia.aino.data.model.InventoryReportRequest
import com.garvatia.aino.data.paging.InventoryReportPagingSource
import com.garvatia.aino.data.model.InventoryReportPrintRequest
import com.garvatia.aino.data.model.InventoryReportExportExcelRequest
import com.garvatia.aino.data.model.ProductTradeReportItemResponse
import com.garvatia.aino.data.model.ProductTradeReportRequest
import com.garvatia.aino.data.model.ProductTradeReportType
import com.garvatia.aino.data.paging.ProductTradeReportPagingSource
import com.garvatia.aino.data.model.ProductTradeReportPrintRequest
import com.garvatia.aino.data.model.ProductTradeReportExportExcelRequest
import com.garvatia.aino.data.model.InvoiceTradeReportItemResponse
import com.garvatia.aino.data.model.InvoiceTradeReportPrintRequest
import com.garvatia.aino.data.model.InvoiceTradeReportRequest
import com.garvatia.aino.data.model.InvoiceTradeReportType
import com.garvatia.aino.data.paging.InvoiceTradeReportPagingSource
import com.garvatia.aino.data.model.InvoiceSummaryByContactItemResponse
import com.garvatia.aino.data.model.InvoiceSummaryByContactRequest
import com.garvatia.aino.data.model.InvoiceTradeReportExportExcelRequest
import com.garvatia.aino.data.paging.InvoiceSummaryByContactPagingSource
import com.garvatia.aino.data.model.InvoiceSummaryByContactPrintRequest
import com.garvatia.aino.data.model.InvoiceSummaryByContactExportExcelRequest
import com.garvatia.aino.data.model.ProfitLossReportRequest
import com.garvatia.aino.data.model.ProfitLossReportResponse
import com.garvatia.aino.data.model.ProfitLossReportPrintRequest
import com.garvatia.aino.data.model.ProfitLossReportExportExcelRequest
import com.garvatia.aino.data.model.BalanceSheetReportRequest
import com.garvatia.aino.data.model.BalanceSheetReportResponse
import com.garvatia.aino.data.model.BalanceSheetReportPrintRequest
import com.garvatia.aino.data.model.BalanceSheetReportExportExcelRequest

/**
 * Keeps no mutable state. businessId and financialYearId are fixed at construction and passed to
 * every API call and paging source, so one instance always reports on a single business and
 * financial year; reporting on another one takes a new instance.
 */
class ReportRepositoryImpl(
    private val businessId: Long,
    private val financialYearId: Long,
    private val businessApiService: BusinessApiService,
) : ReportRepository {
    /**
     * Pager.flow is cold, and the factory lambda below runs for the first load and again after
     * every invalidation. Each new source therefore gets the same request and onSummary callback,
     * and a different filter means calling this method again to get a new Pager. The callback's
     * totals value is nullable, so the caller has to handle a missing totals object.
     */
    override fun getTrialBalanceReport(
        request: TrialBalanceRequest,
        onSummary: (Int, TrialBalanceTotalsResponse?) -> Unit,
    ): Flow<PagingData<TrialBalanceItemResponse>> = Pager(
        config = serverPagingConfig(),
    ) {
        // A fresh source is created on every call because Paging never reuses a PagingSource once
        // it has been invalidated. The arguments are positional, so their order has to match the
        // source constructor exactly: service, businessId, financialYearId, request, onSummary.
        TrialBalancePagingSource(
            businessApiService,
            businessId,
            financialYearId,
            request,
            onSummary,
        )
    }.flow

    /**
     * Nothing is requested until the flow is collected, and each collection sends a new request
     * and saves a new file. A collector receives at most two values, Loading first and then the
     * final state; it receives fewer only if the flow is cancelled on the way.
     */
    override fun trialBalanceReportPrint(request: TrialBalancePrintRequest): Flow<State<FileResult>> =
        flow {
            // Loading is emitted before the request starts so the collector can show progress
            // while the call runs. Because of flowOn, the value is produced on DIO but delivered
            // to the collector in the collector's own context.
            emit(State.Loading)
            // The resulting state is computed first and emitted once, outside the error handling.
            val state: State<FileResult> = try {
                // Suspends until the response arrives. A connection or read failure throws here
                // and reaches the outer catch, where an IOException becomes
                // NetworkConnectionFiled.
                val response = businessApiService.getTrialBalanceReportPrintData(
                    businessId,
                    financialYearId,
                    request,
                )

                // isSuccess() is true for the whole 2xx range, 200 through 299. Any status outside
                // that range goes to the error-body branch below.
                if (response.status.isSuccess()) {
                    // Only an exact 200 OK is treated as a file. For example, a 204 No Content is
                    // still a success status, but it skips saving and ends as the unknownError
                    // state in the else branch.
                    if (response.status == HttpStatusCode.OK) {
                        // The value that saveFile returns becomes the final state unchanged. Any
                        // exception it throws is outside the inner handler, so the outer catch
                        // maps it by type.
                        response.saveFile(
                            "trial-balance",
                            "pdf",
                            "documents",
                        )
                    } else {
                        // A 2xx status other than 200 carries no usable file for this code, so it
                        // becomes the generic unknownError rather than a success.
                        State.Error(unknownError.toThrowable())
                    }
                } else {
                    // Reading the error body has its own try, so a failure while decoding it gives
                    // unknownError instead of reaching the outer mapping. A garbled error body
                    // therefore never shows up as ReceivedDataNotValid, even if its conversion
                    // throws NoTransformationFoundException.
                    try {
                        // Writes the failed response to standard output before its body is
                        // inspected. The ex1 and ex2 prints below log exceptions the same way.
                        println("response: $response")
                        // contentType() reads the Content-Type header and returns null when the
                        // header is absent. For example, a 500 reply with no such header goes
                        // straight to unknownError without any attempt to decode, while a 400
                        // reply that declares JSON is decoded into ErrorResponse.
                        if (response.contentType() == null) {
                            State.Error(unknownError.toThrowable())
                        } else {
                            // Decodes the server's error payload. Its toThrowable() result goes
                            // into State.Error, so the caller gets an error built from the
                            // server's data instead of the generic unknownError.
                            val errorResponse = response.body<ErrorResponse>()
                            State.Error(errorResponse.toThrowable())
                        }
                    } catch (ex1: Throwable) {
                        // This catch takes every Throwable, so cancellation is rethrown before
                        // anything else. Turning it into an error state would hide the
                        // cancellation from the coroutine and emit an error for work that was
                        // cancelled.
                        if (ex1 is CancellationException) throw ex1
                        println("ex1: $ex1")
                        // Any other failure while reading the error body, such as an unreadable
                        // payload, ends as unknownError.
                        State.Error(unknownError.toThrowable())
                    }
                }
            } catch (ex2: Throwable) {
                // The outer handler receives everything that the request, the status checks and
                // saveFile can throw. The cancellation check has to stay ahead of the mapping
                // below so that cancellation keeps propagating as cancellation.
                if (ex2 is CancellationException) throw ex2
                println("ex2: $ex2")
                // Maps the failure by type. IOException becomes NetworkConnectionFiled.
                // NoTransformationFoundException, which Ktor throws when no installed converter
                // can produce the requested body type, becomes ReceivedDataNotValid. Every other
                // Throwable becomes unknownError.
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
            // Emitting after the try-catch keeps emit out of the catch-all. An exception thrown by
            // the collector while it handles this value then propagates unchanged, as Flow's
            // exception transparency requires, instead of being turned into another error state.
            emit(state)
        }.flowOn(DIO)

    /**
     * Follows the same outcome rules as trialBalanceReportPrint but saves an xlsx file. The state
     * is built inside the emit argument; Kotlin evaluates the whole try expression first, so emit
     * itself still runs outside the catch.
     */
    override fun trialBalanceReportExportExcel(request: TrialBalanceExportExcelRequest): Flow<State<FileResult>> =
        flow {
            emit(State.Loading)
            emit(
                try {
                    // Named arguments bind each value to its parameter, so this call does not
                    // depend on the order of the service method's parameters.
                    val response = businessApiService.getTrialBalanceReportExportExcelData(
                        businessId = businessId,
                        financialYearId = financialYearId,
                        request = request
                    )
                    // The status is checked in two steps: isSuccess() separates 2xx from
                    // everything else, and the when then picks out 200 OK. For example, 206
                    // Partial Content lands in the else branch as unknownError.
                    if (response.status.isSuccess()) {
                        when (response.status) {
                            HttpStatusCode.OK -> {
                                val fileName = "trial-balance"
                                val fileType = "xlsx"
                                // Mixing named and positional arguments compiles only because the
                                // named ones sit in their own positions. Putting fileExtension
                                // before filePrefix would make the positional "documents" illegal.
                                response.saveFile(filePrefix = fileName, fileExtension = fileType, "documents")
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
                                // The declared type ErrorResponse lets body() infer its type
                                // parameter, which is the same as writing body<ErrorResponse>().
                                val error: ErrorResponse = response.body()
                                State.Error(error.toThrowable())
                            }
                        } catch (ex1: Throwable) {
                            // Cancellation leaves this catch first; every other decoding failure
                            // is logged as ex1 and replaced with unknownError.
                            if (ex1 is CancellationException) throw ex1
                            println("ex1: $ex1")
                            State.Error(unknownError.toThrowable())
                        }
                    }
                } catch (ex2: Throwable) {
                    if (ex2 is CancellationException) throw ex2
                    println("ex2: $ex2")
                    // The same three-way mapping: a network IOException, a failed body conversion,
                    // or anything else.
                    when (ex2) {
                        is IOException -> State.Error(
                            ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable()
                        )
                        is NoTransformationFoundException -> State.Error(
                            ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable()
                        )
                        else -> State.Error(unknownError.toThrowable())
                    }
                },
            )
        }.flowOn(DIO)

    /**
     * Unlike the trial balance pager, this one hands its source a callback that takes a single
     * Int. The factory passes every argument by name, so the call is not tied to the constructor's
     * parameter order.
     */
    override fun getAccountReviewReport(
        request: AccountReviewRequest,
        onTotalCount: (Int) -> Unit,
    ): Flow<PagingData<AccountReviewItemResponse>> = Pager(
        config = serverPagingConfig(),
        pagingSourceFactory = {
            AccountReviewPagingSource(
                businessApiService = businessApiService,
                businessId = businessId,
                financialYearId = financialYearId,
                request = request,
                onTotalCount = onTotalCount,
            )
        },
    ).flow

    /**
     * Produces the account review PDF through the same Loading-then-final-state sequence. The file
     * is saved with the prefix "account-review" into the "documents" directory argument.
     */
    override fun accountReviewReportPrint(request: AccountReviewPrintRequest): Flow<State<FileResult>> = flow {
        emit(State.Loading)
        emit(
            value = try {
                // Called with positional arguments; businessId and financialYearId come from the
                // repository's constructor, not from the request.
                val response = businessApiService
                    .getAccountReviewReportPrintData(
                        businessId,
                        financialYearId,
                        request
                    )

                if (response.status.isSuccess()) {
                    when (response.status) {
                        // 200 OK saves the file. The else branch covers the rest of the 2xx range;
                        // a 202 Accepted, for example, has no file to save and becomes
                        // unknownError.
                        HttpStatusCode.OK -> response.saveFile(
                            "account-review",
                            "pdf",
                            "documents"
                        )

                        else -> State.Error(unknownError.toThrowable())
                    }
                } else {
                    try {
                        println("response: $response")

                        // No Content-Type header means there is nothing this code will try to
                        // decode, so the state is unknownError.
                        if (response.contentType() == null) {
                            State.Error(unknownError.toThrowable())
                        } else {
                            val errorResponse = response.body<ErrorResponse>()
                            State.Error(errorResponse.toThrowable())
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

                // The failure is mapped by exception type only; the exception's message is printed
                // but does not reach the resulting state.
                when (ex) {
                    is IOException -> State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                    is NoTransformationFoundException -> State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                    else -> State.Error(unknownError.toThrowable())
                }
            }
        )

    }.flowOn(DIO)

    /**
     * The explicit type argument on flow fixes the element type to State<FileResult>, so both
     * State.Loading and the inferred type of state are checked against it.
     */
    override fun accountReviewReportExportExcel(request: AccountReviewExportExcelRequest): Flow<State<FileResult>> =
        flow<State<FileResult>> {
            emit(State.Loading)
            // The type of state is inferred from every branch of the try and the catch. Each
            // branch yields either a saveFile result or a State.Error.
            val state = try {
                val response =
                    businessApiService.getAccountReviewReportExportExcelData(
                        businessId, financialYearId, request
                    )
                if (response.status.isSuccess()) {
                    if (response.status == HttpStatusCode.OK) {
                        // Saves an xlsx with the same "account-review" prefix that the PDF print
                        // uses, so the two files differ only by extension.
                        response.saveFile("account-review", "xlsx", "documents")
                    } else State.Error(unknownError.toThrowable())
                } else {
                    try {
                        println("response: $response")
                        if (response.contentType() == null) {
                            State.Error(unknownError.toThrowable())
                        } else {
                            val error = response.body<ErrorResponse>()
                            State.Error(error.toThrowable())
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
                    is IOException -> State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                    is NoTransformationFoundException -> State.Error(
                        ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable()
                    )

                    else -> State.Error(unknownError.toThrowable())
                }
            }
            // This is the only emit after Loading, so the collector gets exactly one outcome for
            // the request.
            emit(state)
        }.flowOn(DIO)

    /**
     * initialKey = null is the value Pager uses anyway, so the first load asks for no particular
     * key and leaves the starting position to the paging source. onSummary is passed through
     * unchanged with all six of its values.
     */
    override fun getTrialBalanceTransactions(
        request: LedgerReportRequest,
        onSummary: (totalCount: Int, sumDebitAmount: Decimal, sumCreditAmount: Decimal, totalDebit: Decimal, totalCredit: Decimal, accountId: String) -> Unit
    ): Flow<PagingData<LedgerReportItemResponse>> = Pager(
        config = serverPagingConfig(),
        initialKey = null,
        pagingSourceFactory = {
            TrialBalanceTransactionsPagingSource(
                businessApiService = businessApiService,
                businessId = businessId,
                financialYearId = financialYearId,
                request = request,
                onSummary = onSummary
            )
        }
    ).flow

    /**
     * Requests the trial balance transactions print data, saves the returned
     * PDF or maps the failure to an error state, and runs on the DIO dispatcher.
     */
    override fun trialBalanceTransactionsPrint(request: LedgerReportPrintRequest): Flow<State<FileResult>> =
        flow {
            // The request type is the one used by the ledger print, but this method calls the
            // trial balance transactions endpoint and saves under its own prefix.
            emit(State.Loading)
            val state: State<FileResult> = try {
                val response = businessApiService.getTrialBalanceTransactionsPrintData(
                    businessId,
                    financialYearId,
                    request
                )
                if (response.status.isSuccess()) {
                    if (response.status == HttpStatusCode.OK) {
                        // Saved with the prefix "account-transactions";
                        // trialBalanceTransactionsExportExcel uses the same prefix for its xlsx.
                        response.saveFile("account-transactions", "pdf", "documents")
                    } else {
                        State.Error(unknownError.toThrowable())
                    }
                } else {
                    try {
                        println("response: $response")
                        // The content-type test is inverted compared with the other methods but
                        // gives the same result: a declared type means the body is decoded, and a
                        // missing header means unknownError.
                        if (response.contentType() != null) {
                            State.Error(response.body<ErrorResponse>().toThrowable())
                        } else {
                            State.Error(unknownError.toThrowable())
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
                    is IOException -> State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())

                    is NoTransformationFoundException -> State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())

                    else -> State.Error(unknownError.toThrowable())
                }
            }
            // A 200 response yields the saveFile result; every other path has already been turned
            // into a State.Error by the time this line runs.
            emit(state)
        }.flowOn(DIO)

    /**
     * Handles the failure case first and the success case in the else. Swapping the branches
     * changes nothing: a non-2xx still goes to error-body handling, and only 200 OK saves the
     * xlsx.
     */
    override fun trialBalanceTransactionsExportExcel(request: LedgerReportExportExcelRequest): Flow<State<FileResult>> =
        flow {
            emit(State.Loading)

            // The try below is the emit argument, so it is fully evaluated, including its catch
            // blocks, before emit is called.
            emit(
                try {
                    val response = businessApiService.getTrialBalanceTransactionsExportExcelData(
                        businessId = businessId,
                        financialYearId = financialYearId,
                        request = request,
                    )

                    if (!response.status.isSuccess()) {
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
                    } else {
                        when (response.status) {
                            // Uses the same prefix as trialBalanceTransactionsPrint, so the PDF
                            // and the xlsx of the same transactions differ only by extension.
                            HttpStatusCode.OK -> response.saveFile(
                                filePrefix = "account-transactions",
                                fileExtension = "xlsx",
                                "documents",
                            )

                            else -> State.Error(unknownError.toThrowable())
                        }
                    }
                } catch (ex: Throwable) {
                    // Rethrowing cancellation here also covers a cancellation raised while
                    // saveFile runs.
                    if (ex is CancellationException) throw ex
                    println("ex2: $ex")
                    when (ex) {
                        is IOException -> State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                        is NoTransformationFoundException -> State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                        else -> State.Error(unknownError.toThrowable())
                    }

                }
            )
        }.flowOn(
            DIO
        )

    /**
     * The caller's callback takes a non-null String as its last value, so the lambda below passes
     * the source's last value through orEmpty(). For example, a null from the source reaches the
     * caller as an empty string, any other string arrives unchanged, and the five values before it
     * are forwarded in the same order.
     */
    override fun getLedgerReport(
        request: LedgerReportRequest,
        onSummary: (Int, Decimal, Decimal, Decimal, Decimal, String) -> Unit,
    ): Flow<PagingData<LedgerReportItemResponse>> = Pager(
        config = serverPagingConfig(),
        pagingSourceFactory = {
            LedgerReportPagingSource(
                businessApiService = businessApiService,
                businessId = businessId,
                financialYearId = financialYearId,
                request = request,
                onSummary = { count, debit, credit, balance, accountBalance, type -> onSummary(count, debit, credit, balance, accountBalance, type.orEmpty()) },
            )
        },
    ).flow

    // Emits a loading state, then either the saved ledger PDF or an error state.
    override fun ledgerReportPrint(request: LedgerReportPrintRequest): Flow<State<FileResult>> =
        flow {

            emit(State.Loading)
            emit(
                try {
                    // Goes to the ledger print endpoint, even though trialBalanceTransactionsPrint
                    // takes the same LedgerReportPrintRequest type.
                    val response = businessApiService.getLedgerReportPrintData(
                        businessId,
                        financialYearId,
                        request
                    )
                    if (response.status.isSuccess()) {
                        if (response.status == HttpStatusCode.OK) {
                            // Saved under the "ledger" prefix; ledgerReportExportExcel uses the
                            // same prefix with "xlsx".
                            response.saveFile("ledger", "pdf", "documents")
                        } else {
                            State.Error(unknownError.toThrowable())
                        }
                    } else {
                        try {
                            println("response: ${response}")
                            if (response.contentType() == null) {
                                State.Error(unknownError.toThrowable())
                            } else {
                                // Ktor's response.body is shorthand for response.call.body, so
                                // this decodes the same ErrorResponse as the other methods.
                                val errorResponse = response.call.body<ErrorResponse>()
                                State.Error(errorResponse.toThrowable())
                            }
                        } catch (ex: Throwable) {
                            // The braces around throw make no difference; cancellation still
                            // leaves this catch before anything is logged.
                            if (ex is CancellationException) {
                                throw ex
                            }
                            println("ex1: ${ex}")
                            State.Error(unknownError.toThrowable())
                        }
                    }
                } catch (ex: Throwable) {
                    // Placed before the log line so that a cancelled collection produces no "ex2"
                    // output and no error state.
                    if (ex is CancellationException) {
                        throw ex
                    }
                    println("ex2: ${ex}")
                    when (ex) {
                        is IOException -> State.Error(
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
            )

        }.flowOn(DIO)

    /**
     * Builds the ledger xlsx. The explicit type argument on flow and the typed state both pin the
     * element type to State<FileResult>.
     */
    override fun ledgerReportExportExcel(request: LedgerReportExportExcelRequest): Flow<State<FileResult>> =
        flow<State<FileResult>> {
            emit(State.Loading)
            val state: State<FileResult> = try {
                // All three arguments are positional, in the order businessId, financialYearId,
                // request that the service method expects.
                val response = businessApiService.getLedgerReportExportExcelData(businessId, financialYearId, request)
                if (response.status.isSuccess()) {
                    when (response.status) {
                        HttpStatusCode.OK -> {
                            response.saveFile(
                                "ledger",
                                "xlsx",
                                "documents"
                            )
                        }

                        else -> {
                            // Reached for any 2xx other than 200. For example, 201 Created yields
                            // unknownError and no file is written.
                            State.Error(unknownError.toThrowable())
                        }
                    }
                } else {
                    try {
                        println(("response: $response"))

                        // A response without a Content-Type header is not decoded; it yields
                        // unknownError directly.
                        if (response.contentType() == null) {
                            State.Error(unknownError.toThrowable())
                        } else {
                            State.Error(

                                response.body<ErrorResponse>().toThrowable()
                            )
                        }
                    } catch (ex1: Throwable) {
                        // Cancellation must reach the coroutine machinery
                        if (ex1 is CancellationException) throw ex1
                        println("ex1: $ex1")
                        State.Error(unknownError.toThrowable())
                    }
                }
            } catch (ex2: Throwable) {
                if (ex2 is CancellationException) throw ex2
                println("ex2: $ex2")

                when (ex2) {
                    is IOException -> State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                    is NoTransformationFoundException -> State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                    else -> {
                        State.Error(unknownError.toThrowable())
                    }
                }
            }
            // The single emit after the try-catch delivers whichever state was chosen: the saved
            // file or one of the error states.
            emit(state)
        }.flowOn(DIO)

    /**
     * Pages through the general ledger accounts without any totals. onAvailableAccounts is handed
     * to the paging source, which alone decides when it is called and with which Set<Long>.
     */
    override fun getGeneralLedgerAccounts(
        request: GeneralLedgerAccountListRequest,
        onAvailableAccounts: (Set<Long>) -> Unit,
    ): Flow<PagingData<GeneralLedgerAccountItemResponse>> = Pager(
        config = serverPagingConfig(),
        pagingSourceFactory = {
            GeneralLedgerAccountPagingSource(
                businessApiService = businessApiService,
                businessId = businessId,
                financialYearId = financialYearId,
                request = request,
                onAvailableAccounts = onAvailableAccounts,
            )
        }
    ).flow

    /**
     * Arguments go to GeneralLedgerReportPagingSource positionally, so this line depends on its
     * constructor order: service, businessId, financialYearId, request, onSummary. This callback
     * takes five values, one fewer than the ledger report's.
     */
    override fun getGeneralLedgerReport(
        request: GeneralLedgerReportRequest,
        onSummary: (Int, Decimal, Decimal, Decimal, String) -> Unit,
    ): Flow<PagingData<LedgerReportItemResponse>> =
        Pager(
            config = serverPagingConfig(),
            pagingSourceFactory = {
                GeneralLedgerReportPagingSource(businessApiService, businessId, financialYearId, request, onSummary)
            }
        ).flow

    /**
     * Saves the general ledger as a PDF under the "general-ledger" prefix. Each collection of the
     * flow repeats both the request and the save.
     */
    override fun generalLedgerReportPrint(request: GeneralLedgerReportPrintRequest): Flow<State<FileResult>> =
        flow {
            emit(State.Loading)
            // The resulting state is emitted outside the try so downstream failures are not swallowed
            val state = try {
                // Any failure while sending the request or reading the status is mapped by the
                // outer catch further down.
                val response = businessApiService.getGeneralLedgerReportPrintData(
                    businessId,
                    financialYearId,
                    request
                )
                if (response.status.isSuccess()) {
                    if (response.status == HttpStatusCode.OK) {
                        response.saveFile(
                            "general-ledger",
                            "pdf",
                            "documents"
                        )
                    } else {
                        State.Error(unknownError.toThrowable())
                    }
                } else {
                    try {
                        println("response: $response")
                        // No declared content type means unknownError without reading the body;
                        // otherwise the body is decoded as ErrorResponse.
                        if (response.contentType() == null) {
                            State.Error(unknownError.toThrowable())
                        } else {
                            val errorBody = response.body<ErrorResponse>()
                            State.Error(errorBody.toThrowable())
                        }
                    } catch (ex1: Throwable) {
                        if (ex1 is CancellationException) throw ex1
                        println("ex1: $ex1")
                        State.Error(unknownError.toThrowable())
                    }
                }
            } catch (ex: Throwable) {
                // ex here is the outer exception; the inner handler above uses ex1, so the two
                // logs can be told apart by their prefix.
                if (ex is CancellationException) throw ex
                println("ex2: $ex")
                when (ex) {
                    is IOException -> {
                        State.Error(
                            ErrorResponse(
                                StatusResponse.NetworkConnectionFiled
                            ).toThrowable()
                        )
                    }

                    is NoTransformationFoundException -> {
                        State.Error(
                            ErrorResponse(
                                StatusResponse.ReceivedDataNotValid
                            ).toThrowable()
                        )
                    }

                    else -> {
                        State.Error(unknownError.toThrowable())
                    }
                }
            }
            emit(state)
        }.flowOn(DIO)

    /**
     * Here the content-type check sits outside the inner try, so only decoding the error body is
     * guarded. An exception from println or contentType() itself would instead be mapped by the
     * outer catch.
     */
    override fun generalLedgerReportExportExcel(
        request: GeneralLedgerReportExportExcelRequest,
    ): Flow<State<FileResult>> = flow {
        emit(State.Loading)
        // The resulting state is computed first and emitted once, outside the error handling.
        val state: State<FileResult> = try {
            val response = businessApiService.getGeneralLedgerReportExportExcelData(
                businessId = businessId,
                financialYearId = financialYearId,
                request = request,
            )

            if (response.status.isSuccess()) {
                when (response.status) {
                    HttpStatusCode.OK -> {
                        // Saves the xlsx under the "general-ledger" prefix shared with
                        // generalLedgerReportPrint.
                        response.saveFile("general-ledger", "xlsx", "documents")
                    }

                    else -> {
                        State.Error(unknownError.toThrowable())
                    }
                }
            } else {
                println("response: $response")
                // A declared content type leads to decoding; without one, the else branch below
                // returns unknownError directly.
                if (response.contentType() != null) {
                    try {
                        val errorResponse = response.body<ErrorResponse>()
                        State.Error(errorResponse.toThrowable())
                    } catch (ex1: Throwable) {
                        // A decoding failure, such as a body that is not a valid ErrorResponse,
                        // ends as unknownError rather than ReceivedDataNotValid.
                        if (ex1 is CancellationException) throw ex1
                        println("ex1: $ex1")
                        State.Error(unknownError.toThrowable())
                    }
                } else {
                    State.Error(unknownError.toThrowable())
                }
            }
        } catch (ex2: Throwable) {
            if (ex2 is CancellationException) throw ex2
            println("ex2: $ex2")
            when (ex2) {
                is IOException -> State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                is NoTransformationFoundException ->
                    State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())

                else -> State.Error(unknownError.toThrowable())
            }
        }
        emit(state)
    }.flowOn(DIO)

    /**
     * Pages through the accounts for the detail account review. There is no callback, so this list
     * reports no totals to the caller.
     */
    override fun getDetailAccountReviewAccounts(request: DetailAccountReviewAccountListRequest): Flow<PagingData<DetailAccountReviewAccountItemResponse>> {
        return Pager(
            config = serverPagingConfig(),
            pagingSourceFactory = {
                DetailAccountReviewAccountPagingSource(
                    businessApiService = businessApiService,
                    businessId = businessId,
                    financialYearId = financialYearId,
                    request = request,
                )
            },
        ).flow
    }

    /**
     * Uses LedgerReportRequest and LedgerReportItemResponse like the ledger report but has its own
     * paging source. onSummary is forwarded unchanged, without the orEmpty() adapter that
     * getLedgerReport puts in between.
     */
    override fun getDetailAccountReviewReport(
        request: LedgerReportRequest,
        onSummary: (
            totalRecord: Int,
            totalDebit: Decimal,
            totalCredit: Decimal,
            balance: Decimal,
            accountBalance: Decimal,
            balanceType: String,
        ) -> Unit,
    ): Flow<PagingData<LedgerReportItemResponse>> {
        return Pager(
            config = serverPagingConfig(),
            pagingSourceFactory = {
                DetailAccountReviewPagingSource(
                    businessApiService = businessApiService,
                    businessId = businessId,
                    financialYearId = financialYearId,
                    request = request,
                    onSummary = onSummary,
                )
            },
        ).flow
    }

    // Streams a loading state, then either the saved detail account review report or an error state.
    override fun detailAccountReviewReportPrint(request: LedgerReportPrintRequest): Flow<State<FileResult>> = flow {
        // Loading comes before the request, so a collector sees it even when the call fails
        // immediately.
        emit(State.Loading)
        val state: State<FileResult> = try {
            val response = businessApiService.getDetailAccountReviewReportPrintData(
                businessId,
                financialYearId,
                request
            )

            // isSuccess() separates 2xx from every other status; inside it, only 200 OK saves the
            // "detail-account-review" PDF.
            if (response.status.isSuccess()) {
                when (response.status) {
                    HttpStatusCode.OK -> response.saveFile(
                        "detail-account-review",
                        "pdf",
                        "documents"
                    )

                    else -> State.Error(unknownError.toThrowable())
                }
            } else {
                try {
                    println("response: $response")
                    // A when on the content type with a null branch is the same test as the if
                    // used elsewhere. Any declared type, JSON or not, is attempted as
                    // ErrorResponse; a type the client cannot convert fails inside this try and
                    // yields unknownError.
                    when (response.contentType()) {
                        null -> State.Error(unknownError.toThrowable())

                        else -> State.Error(
                            response.body<ErrorResponse>().toThrowable()
                        )
                    }
                } catch (ex1: Throwable) {
                    if (ex1 is CancellationException) throw ex1
                    println("ex1: $ex1")
                    State.Error(unknownError.toThrowable())
                }
            }
        } catch (ex2: Throwable) {
            // Cancellation is rethrown before the log line and before the mapping.
            if (ex2 is CancellationException) throw ex2
            println("ex2: $ex2")
            when (ex2) {
                is IOException -> State.Error(
                    ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable()
                )

                is NoTransformationFoundException -> State.Error(
                    ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable()
                )

                else -> State.Error(unknownError.toThrowable())
            }
        }
        emit(state)
    }.flowOn(DIO)

    /**
     * Follows the same sequence as the print variant but saves an xlsx, written as a block body
     * that returns the flow.
     */
    override fun detailAccountReviewReportExportExcel(request: LedgerReportExportExcelRequest): Flow<State<FileResult>> {
        return flow {
            emit(State.Loading)
            val state: State<FileResult> = try {
                val response = businessApiService.getDetailAccountReviewReportExportExcelData(
                    businessId,
                    financialYearId,
                    request
                )
                // A 2xx other than 200 falls to the else branch and yields unknownError; only 200
                // OK reaches saveFile.
                if (response.status.isSuccess()) {
                    when (response.status) {
                        HttpStatusCode.OK -> {
                            response.saveFile(
                                "detail-account-review",
                                "xlsx",
                                "documents"
                            )
                        }

                        else -> {
                            State.Error(unknownError.toThrowable())
                        }
                    }
                } else {
                    // Failed request: read the server's error body when one was sent
                    try {
                        println("response: $response")
                        if (response.contentType() == null) {
                            State.Error(unknownError.toThrowable())
                        } else {
                            val data = response.body<ErrorResponse>()
                            State.Error(data.toThrowable())
                        }
                    } catch (ex: Throwable) {
                        if (ex is CancellationException) throw ex
                        println("ex1: $ex")
                        State.Error(unknownError.toThrowable())
                    }
                }
            } catch (ex: Throwable) {
                // Cancellation is matched as the first when branch. It has to stay ahead of the
                // else, which would otherwise log it and convert it into an error state.
                when (ex) {
                    is CancellationException -> throw ex
                    else -> {
                        println("ex2: $ex")
                        when (ex) {
                            is IOException -> State.Error(
                                ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable()
                            )

                            is NoTransformationFoundException -> State.Error(
                                ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable()
                            )

                            else -> State.Error(unknownError.toThrowable())
                        }
                    }
                }
            }
            // Emitted after all error handling; a collector therefore sees Loading and then this
            // state.
            emit(state)
        }.flowOn(DIO)
    }

    /**
     * The summary callback takes one Int and two Decimal values and is handed to
     * JournalReportPagingSource. The factory passes its arguments positionally, in constructor
     * order.
     */
    override fun getJournalReport(
        request: JournalReportRequest,
        onSummary: ((Int, Decimal, Decimal) -> Unit),
    ): Flow<PagingData<JournalReportItemResponse>> = Pager(
        config = serverPagingConfig(),
        pagingSourceFactory = {
            JournalReportPagingSource(
                businessApiService,
                businessId,
                financialYearId,
                request,
                onSummary,
            )
        }
    ).flow

    /**
     * Exports the journal as a PDF. In this method only the decoding of the error body is inside
     * the inner try; the content-type check runs before it.
     */
    override fun journalReportPrint(request: JournalReportPrintRequest): Flow<State<FileResult>> =
        flow {
            emit(State.Loading)
            val state = try {
                val response =
                    businessApiService.getJournalReportPrintData(businessId, financialYearId, request)
                // Any non-2xx status goes to the else branch; within 2xx, only 200 OK produces a
                // file.
                if (response.status.isSuccess()) {
                    when (response.status) {
                        HttpStatusCode.OK -> {
                            response.saveFile(
                                "journal",
                                "pdf",
                                "documents"
                            )
                        }

                        else -> State.Error(unknownError.toThrowable())
                    }
                } else {
                    println("response: $response")
                    // A null content type means there is no body to decode. For example, an error
                    // response without a Content-Type header becomes unknownError without its body
                    // being read.
                    when (response.contentType()) {
                        null -> {


                            State.Error(unknownError.toThrowable())
                        }

                        else -> {
                            try {


                                val error = response.body<ErrorResponse>()
                                State.Error(error.toThrowable())
                            } catch (ex1: Throwable) {
                                // Only the decoding can fail in this try, so any non-cancellation
                                // failure here means the error body was unreadable; it ends as
                                // unknownError.
                                if (ex1 is CancellationException) throw ex1

                                println("ex1: $ex1")
                                State.Error(unknownError.toThrowable())
                            }
                        }
                    }
                }
            } catch (ex2: Throwable) {
                // Covers exceptions from the request, the status checks and saveFile, but not from
                // decoding the error body, which the inner catch has already handled.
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

    /**
     * Exports the journal as an xlsx. The request and status handling are wrapped in kotlin.run,
     * whose value is its last expression, so the run block's result is what the outer try yields.
     */
    override fun journalReportExportExcel(request: JournalReportExportExcelRequest): Flow<State<FileResult>> {
        return flow {
            emit(State.Loading)
            val state = try {
                kotlin.run {
                    // re is the raw HttpResponse; everything below reads its status, headers and
                    // body.
                    val re = businessApiService.getJournalReportExportExcelData(
                        businessId = businessId,
                        financialYearId = financialYearId,
                        request = request,
                    )
                    if (re.status.isSuccess()) {
                        when (re.status) {
                            HttpStatusCode.OK -> {
                                // res is the saveFile result, returned unchanged as the value of
                                // this branch.
                                val res = re.saveFile("journal", "xlsx", "documents")
                                res
                            }

                            else -> State.Error(unknownError.toThrowable())
                        }
                    } else {
                        try {
                            println("response: $re")
                            // Error responses without a content type cannot be parsed
                            if (re.contentType() == null) {
                                State.Error(unknownError.toThrowable())
                            } else {
                                val error = re.body<ErrorResponse>()
                                State.Error(error.toThrowable())
                            }
                        } catch (ex1: Throwable) {
                            if (ex1 is CancellationException) throw ex1
                            println("ex1: $ex1")
                            State.Error(unknownError.toThrowable())
                        }
                    }
                }

            } catch (e: Throwable) {
                // Exceptions thrown anywhere inside the run block, including from saveFile, arrive
                // here.
                if (e is CancellationException) throw e
                println("ex2: $e")
                when (e) {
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
            emit(
                state
            )
        }.flowOn(DIO)
    }

    /**
     * Mixes positional and named arguments. businessApiService, request and onSummary are
     * positional, which compiles only because businessId and financialYearId are named in their
     * own positions. The callback receives a single Int.
     */
    override fun getCapitalStatementReport(
        request: CapitalStatementReportRequest,
        onSummary: (Int) -> Unit,
    ): Flow<PagingData<CapitalStatementReportItemResponse>> {
        return Pager(
            config = serverPagingConfig(),
            pagingSourceFactory = {
                CapitalStatementReportPagingSource(
                    businessApiService,
                    businessId = businessId,
                    financialYearId = financialYearId,
                    request,
                    onSummary
                )
            },
        ).flow
    }

    /**
     * Fetches the capital statement report and saves it as a PDF; failures are
     * turned into error states.
     */
    override fun capitalStatementReportPrint(request: CapitalStatementReportPrintRequest): Flow<State<FileResult>> {
        return flow {
            emit(State.Loading)
            // result is declared as State<FileResult>, so every branch, including saveFile, has to
            // produce that type.
            val result: State<FileResult> = try {
                val response =
                    businessApiService.getCapitalStatementReportPrintData(
                        businessId,
                        financialYearId,
                        request
                    )

                if (response.status.isSuccess()) {
                    when (response.status) {
                        HttpStatusCode.OK -> {
                            // Saved under the "capital-statement" prefix;
                            // capitalStatementReportExportExcel uses the same prefix.
                            response.saveFile("capital-statement", "pdf", "documents")
                        }

                        else -> {
                            State.Error(unknownError.toThrowable())
                        }
                    }
                } else {
                    try {
                        println("response: $response")
                        // Checks for a present content type first; the outcome matches the
                        // null-first checks in the other methods.
                        if (response.contentType() != null) {
                            val errorResponse = response.body<ErrorResponse>()
                            State.Error(errorResponse.toThrowable())
                        } else {
                            State.Error(unknownError.toThrowable())
                        }
                    } catch (ex: Throwable) {
                        if (ex is CancellationException) throw ex
                        println("ex1: $ex")
                        State.Error(unknownError.toThrowable())
                    }
                }
            } catch (ex: Throwable) {
                // Cancellation propagates; any other exception is logged and mapped to one of
                // three error states.
                if (ex is CancellationException) throw ex
                println("ex2: $ex")
                when (ex) {
                    is IOException -> State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                    is NoTransformationFoundException -> State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                    else -> State.Error(unknownError.toThrowable())
                }
            }

            emit(result)
        }.flowOn(DIO)
    }

    /**
     * Exports the capital statement as an xlsx under the "capital-statement" prefix that the PDF
     * print also uses.
     */
    override fun capitalStatementReportExportExcel(request: CapitalStatementReportExportExcelRequest): Flow<State<FileResult>> {
        return flow {
            emit(State.Loading)
            val result = try {
                val response = businessApiService.getCapitalStatementReportExportExcelData(
                    businessId,
                    financialYearId,
                    request
                )
                if (response.status.isSuccess()) {
                    when (response.status) {
                        HttpStatusCode.OK -> {
                            response.saveFile(
                                "capital-statement", "xlsx", "documents"
                            )
                        }

                        else -> State.Error(unknownError.toThrowable())
                    }
                } else {
                    try {
                        println("response: $response")
                        // Missing Content-Type: unknownError. A declared type: an attempt to
                        // decode ErrorResponse.
                        if (response.contentType() == null) {
                            State.Error(unknownError.toThrowable())
                        } else {
                            State.Error(
                                response.body<ErrorResponse>().toThrowable()
                            )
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
                // Builds one State.Error around a when that picks the throwable. The result is the
                // same as wrapping each branch separately, as the other methods do.
                State.Error(
                    when (ex2) {
                        is IOException -> {
                            ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable()
                        }

                        is NoTransformationFoundException -> {
                            ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable()
                        }

                        else -> unknownError.toThrowable()
                    }
                )
            }
            emit(result)
        }.flowOn(DIO)
    }

    /**
     * Pages the debtor and creditor report. onSummary takes an Int, three Decimal values and a
     * String and is forwarded to the source unchanged.
     */
    override fun  getDebtorCreditorReport(
        request: DebtorCreditorReportRequest,
        onSummary: (Int, Decimal, Decimal, Decimal, String) -> Unit
    ): Flow<PagingData<DebtorCreditorReportItemResponse>>{
        return Pager(
            config = serverPagingConfig(),
            pagingSourceFactory = {
                DebtorCreditorReportPagingSource(
                    businessApiService = businessApiService,
                    businessId = businessId,
                    financialYearId = financialYearId,
                    request = request,
                    onSummary=onSummary
                )
            }
        ).flow

    }

    /**
     * Runs the status handling inside run with the response as receiver, so status, saveFile,
     * contentType and body all refer to that response.
     */
    override fun debtorCreditorReportPrint(request: DebtorCreditorReportPrintRequest): Flow<State<FileResult>> =
        flow {
            emit(State.Loading)
            emit(
                try {
                    // Inside run, this is the HttpResponse rather than the flow collector. Moving
                    // this block out of run would require qualifying each unqualified call with
                    // the response.
                    businessApiService.getDebtorCreditorReportPrintData(
                        businessId,
                        financialYearId,
                        request
                    ).run {
                        // The usual two-step check: a 2xx status, then exactly 200 OK for saving
                        // "debtors-creditors" as a PDF.
                        if (status.isSuccess()) {
                            when (status) {
                                HttpStatusCode.OK ->
                                    saveFile("debtors-creditors", "pdf", "documents")
                                else -> State.Error(unknownError.toThrowable())
                            }
                        } else {
                            try {
                                // $this prints the response, because this refers to the run
                                // receiver at this point.
                                println("response: $this")
                                if (contentType() == null) {
                                    State.Error(unknownError.toThrowable())
                                } else {
                                    State.Error(body<ErrorResponse>().toThrowable())
                                }
                            } catch (ex1: Throwable) {
                                if (ex1 is CancellationException) throw ex1
                                println("ex1: $ex1")
                                State.Error(unknownError.toThrowable())
                            }
                        }
                    }
                } catch (ex2: Throwable) {
                    // Exceptions from the service call and from anything inside run arrive here,
                    // except those already handled by the inner catch.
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
            )
        }.flowOn(DIO)

    /**
     * Exports the debtor and creditor report as an xlsx under the "debtors-creditors" prefix
     * shared with the print method.
     */
    override fun debtorCreditorReportExportExcel(
        request: DebtorCreditorReportExportExcelRequest
    ): Flow<State<FileResult>> = flow {
        emit(State.Loading)
        val state: State<FileResult> = try {
            val response = businessApiService.getDebtorCreditorReportExportExcelData(
                businessId, financialYearId, request
            )
            if (response.status.isSuccess()) {
                // The if-else without braces is still an expression, so either branch gives the
                // value of this part of the try.
                if (response.status == HttpStatusCode.OK) {
                    response.saveFile("debtors-creditors", "xlsx", "documents")
                } else State.Error(unknownError.toThrowable())
            } else {
                try {
                    println("response: $response")
                    // When no Content-Type is declared, the body is not read at all.
                    if (response.contentType() == null) {
                        State.Error(unknownError.toThrowable())
                    } else {
                        val errorResponse = response.body<ErrorResponse>()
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
            // Map transport and parsing failures to their status codes
            when (ex2) {
                is IOException -> State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                is NoTransformationFoundException -> State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                else -> State.Error(unknownError.toThrowable())
            }
        }
        // The one final emit after Loading.
        emit(state)
    }.flowOn(DIO)

    /**
     * Pages the inventory report. onSummary receives an Int and one Decimal, and the source gets
     * its arguments positionally.
     */
    override fun getInventoryReport(
        request: InventoryReportRequest,
        onSummary: (Int, Decimal) -> Unit
    ): Flow<PagingData<InventoryReportItemResponse>> = Pager(
        config = serverPagingConfig(),
        pagingSourceFactory = {
            InventoryReportPagingSource(
                businessApiService,
                businessId,
                financialYearId,
                request,
                onSummary,
            )
        }
    ).flow

    // Emits a loading state, requests the inventory report, saves the returned file
    // on success and maps failures to error states.
    override fun inventoryReportPrint(request: InventoryReportPrintRequest): Flow<State<FileResult>> =
        flow {
            emit(State.Loading)

            val state: State<FileResult> = try {
                val response =
                    businessApiService.getInventoryReportPrintData(businessId, financialYearId, request)

                if (response.status.isSuccess()) {
                    if (response.status == HttpStatusCode.OK) {
                        // Named arguments make filePrefix, fileExtension and directory explicit;
                        // the other methods pass the same three values positionally in this order.
                        response.saveFile(
                            filePrefix = "inventory-report",
                            fileExtension = "pdf",
                            directory = "documents"
                        )
                    } else {
                        State.Error(unknownError.toThrowable())
                    }
                } else {
                    try {
                        println("response: $response")
                        // An if-else without braces is still an expression, so whichever
                        // State.Error it picks becomes the try's value.
                        if (response.contentType() == null)
                            State.Error(unknownError.toThrowable())
                        else
                            State.Error(response.body<ErrorResponse>().toThrowable())
                    } catch (ex: Throwable) {
                        if (ex is CancellationException) throw ex
                        println("ex1: $ex")
                        State.Error(unknownError.toThrowable())
                    }
                }
            } catch (ex: Throwable) {
                // Cancellation is rethrown so the collector's coroutine ends as cancelled, not
                // with an error state.
                if (ex is CancellationException) throw ex
                println("ex2: $ex")
                when (ex) {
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

                    else -> State.Error(unknownError.toThrowable())
                }
            }
            emit(state)
        }.flowOn(DIO)

    /**
     * Exports the inventory report as an xlsx. The when without a subject below plays the part of
     * the if-else used in the other methods.
     */
    override fun inventoryReportExportExcel(request: InventoryReportExportExcelRequest): Flow<State<FileResult>> =
        flow {
            emit(State.Loading)
            emit(
                try {
                    val exResult = businessApiService.getInventoryReportExportExcelData(
                        businessId,
                        financialYearId,
                        request
                    )
                    when {
                        // First branch: a 2xx status, narrowed again to 200 OK. A 2xx other than
                        // 200 gives unknownError.
                        exResult.status.isSuccess() -> when (exResult.status) {
                            HttpStatusCode.OK -> {
                                exResult.saveFile(filePrefix = "inventory-report",
                                    fileExtension = "xlsx",
                                    directory = "documents",
                                )
                            }

                            else -> {
                                State.Error(unknownError.toThrowable())
                            }
                        }

                        else -> try {
                            println("response: ${exResult}")
                            // Storing the header in a val changes nothing. It is still read inside
                            // the inner try, so an exception there also yields unknownError.
                            val contentType = exResult.contentType()
                            when (contentType) {
                                null -> State.Error(unknownError.toThrowable())
                                else -> State.Error(
                                    exResult.body<ErrorResponse>().toThrowable()
                                )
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
                        else -> {
                            State.Error(unknownError.toThrowable())
                        }
                    }
                }
            )
        }.flowOn(DIO)

    /**
     * reportType is forwarded to the paging source together with the request, and onSummary is
     * passed on with its three named values. The explicit initialKey = null equals Pager's
     * default.
     */
    override fun getProductTradeReport(
        reportType: ProductTradeReportType,
        request: ProductTradeReportRequest,
        onSummary: (totalProductCount: Int, totalTradeValue: Decimal, totalTradeCount: Decimal) -> Unit,
    ): Flow<PagingData<ProductTradeReportItemResponse>> =
        Pager(
            config = serverPagingConfig(),
            initialKey = null,
            pagingSourceFactory = {
                ProductTradeReportPagingSource(
                    businessApiService = businessApiService,
                    businessId = businessId,
                    financialYearId = financialYearId,
                    reportType = reportType,
                    request = request,
                    onSummary = onSummary,
                )
            }
        ).flow

    // Emits a loading state, then either the saved PDF or an error state.
    override fun productTradeReportPrint(
        reportType: ProductTradeReportType,
        request: ProductTradeReportPrintRequest
    ): Flow<State<FileResult>> = flow {
        // reportType goes both to the API call and to the file name. SALES saves with the
        // "sales-by-product" prefix and PURCHASES with "purchases-by-product".
        emit(State.Loading)
        val state: State<FileResult> = try {
            val response = businessApiService.getProductTradeReportPrintData(
                businessId, financialYearId, reportType, request
            )
            // Same status rules as the other exports: non-2xx means error-body handling, 2xx other
            // than 200 means unknownError, and 200 means saving the file.
            if (response.status.isSuccess()) {
                if (response.status == HttpStatusCode.OK) {
                    response.saveFile(
                        reportType.fileName(),
                        "pdf",
                        "documents",
                    )
                } else {
                    State.Error(unknownError.toThrowable())
                }
            } else {
                try {
                    println("response: $response")
                    if (response.contentType() == null) {
                        State.Error(unknownError.toThrowable())
                    } else {
                        val data = response.body<ErrorResponse>()
                        State.Error(data.toThrowable())
                    }
                } catch (ex1: Throwable) {
                    if (ex1 is CancellationException) throw ex1
                    println("ex1: $ex1")
                    State.Error(unknownError.toThrowable())
                }
            }
        } catch (ex2: Throwable) {
            // The outer mapping also covers a failure inside saveFile or in computing the prefix.
            if (ex2 is CancellationException) throw ex2
            println("ex2: $ex2")
            when (ex2) {
                is IOException -> {
                    State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                }
                is NoTransformationFoundException -> {
                    State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                }
                else -> State.Error(unknownError.toThrowable())
            }
        }
        emit(state)
    }.flowOn(DIO)

    // Exports the product trade report as an Excel file: emits a loading state, requests the
    // file, and maps the response or failure into a single resulting state.
    override fun productTradeReportExportExcel(
        reportType: ProductTradeReportType,
        request: ProductTradeReportExportExcelRequest
    ): Flow<State<FileResult>> = flow<State<FileResult>> {

        emit(State.Loading)
        val state: State<FileResult> = try {

            // The same reportType is sent with the request here and picks the file prefix below,
            // so the saved name always matches the kind of report requested.
            val response = businessApiService.getProductTradeReportExportExcelData(
                businessId = businessId,
                financialYearId = financialYearId,
                reportType = reportType,
                request = request
            )

            if (response.status.isSuccess()) {
                if (response.status == HttpStatusCode.OK) {
                    // Named arguments, with the prefix from reportType.fileName(). For example,
                    // PURCHASES saves as an xlsx with the "purchases-by-product" prefix.
                    response.saveFile(
                        filePrefix = reportType.fileName(),
                        fileExtension = "xlsx",
                        directory = "documents"
                    )
                } else {
                    State.Error(unknownError.toThrowable())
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
                } catch (ex: Throwable) {
                    if (ex is CancellationException) throw ex
                    println("ex1: $ex")
                    State.Error(unknownError.toThrowable())
                }
            }
        } catch (ex: Throwable) {
            // Cancellation is checked before logging so that a cancelled export leaves no "ex2"
            // line.
            if (ex is CancellationException) throw ex
            println("ex2: $ex")
            when (ex) {
                is IOException ->
                    State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())

                is NoTransformationFoundException ->
                    State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())

                else ->
                    State.Error(unknownError.toThrowable())
            }
        }
        emit(state)
    }.flowOn(DIO)

    /**
     * reportType and request go to InvoiceTradeReportPagingSource. onSummary receives an Int count
     * followed by seven Decimal totals, in the order of its named parameters.
     */
    override fun getInvoiceTradeReport(
        reportType: InvoiceTradeReportType,
        request: InvoiceTradeReportRequest,
        onSummary: (
            itemsCount: Int,
            itemsTotalNetAmount: Decimal,
            itemsTotalTax: Decimal,
            itemsTotalProfitLossAmount: Decimal,
            itemsTotalTradeNetAmount: Decimal,
            itemsTotalTradeTax: Decimal,
            itemsTotalTradeCount: Decimal,
            itemsTotalTradeProfitLossAmount: Decimal
        ) -> Unit
    ): Flow<PagingData<InvoiceTradeReportItemResponse>> {
        return Pager(
            config = serverPagingConfig(),
            pagingSourceFactory = {
                InvoiceTradeReportPagingSource(
                    businessApiService = businessApiService,
                    businessId = businessId,
                    financialYearId = financialYearId,
                    reportType = reportType,
                    request = request,
                    onSummary = onSummary
                )
            }
        ).flow
    }

    /*
     * Requests the printable report, saves the returned PDF and maps failures to error states.
     * The resulting state is emitted once, after all error handling.
     */
    override fun invoiceTradeReportPrint(
        reportType: InvoiceTradeReportType,
        request: InvoiceTradeReportPrintRequest
    ): Flow<State<FileResult>> {
        return flow<State<FileResult>> {
            emit(State.Loading)
            val state: State<FileResult> = try {
                val response = businessApiService.getInvoiceTradeReportPrintData(
                    businessId = businessId,
                    financialYearId = financialYearId,
                    reportType = reportType,
                    request = request
                )
                // 2xx alone is not enough; only a 200 OK response is saved.
                if (response.status.isSuccess()) {
                    if (response.status == HttpStatusCode.OK) {
                        // The prefix comes from reportType: SALES gives "sales-by-invoice" and
                        // PURCHASES gives "purchases-by-invoice".
                        response.saveFile(
                            filePrefix = reportType.fileName(),
                            fileExtension = "pdf",
                            directory = "documents"
                        )
                    } else {
                        // State.Error gets its error argument by name here; the value is the same
                        // unknownError throwable that the positional calls use.
                        State.Error(error = unknownError.toThrowable())
                    }
                } else {
                    try {
                        println("response: $response")
                        if (response.contentType() == null) {
                            State.Error(error = unknownError.toThrowable())
                        } else {
                            val errorResponse: ErrorResponse = response.body<ErrorResponse>()

                            State.Error(error = errorResponse.toThrowable())
                        }
                    } catch (ex: Throwable) {
                        if (ex is CancellationException) {
                            throw ex
                        }
                        println("ex1: $ex")
                        State.Error(error = unknownError.toThrowable())
                    }
                }
            } catch (ex: Throwable) {
                if (ex is CancellationException) {
                    throw ex
                }
                println("ex2: $ex")
                // A single State.Error wraps the chosen throwable. For the two known exception
                // types, it is built from an ErrorResponse with the matching StatusResponse.
                State.Error(
                    error = when (ex) {
                        is IOException -> {
                            val errorResponse = ErrorResponse(StatusResponse.NetworkConnectionFiled)
                            errorResponse.toThrowable()
                        }

                        is NoTransformationFoundException -> {
                            val errorResponse = ErrorResponse(StatusResponse.ReceivedDataNotValid)
                            errorResponse.toThrowable()
                        }

                        else -> unknownError.toThrowable()
                    }
                )
            }
            emit(state)
        }.flowOn(DIO)
    }

    /**
     * Exports the invoice trade report as an xlsx. In this method println sits outside the inner
     * try, while the header check and the decoding are inside it.
     */
    override fun invoiceTradeReportExportExcel(
        reportType: InvoiceTradeReportType,
        request: InvoiceTradeReportExportExcelRequest
    ): Flow<State<FileResult>> = flow {
        emit(State.Loading)
        val state: State<FileResult> = try {
            val response = businessApiService.getInvoiceTradeReportExportExcelData(
                businessId = businessId,
                financialYearId = financialYearId,
                reportType = reportType,
                request = request
            )
            if (response.status.isSuccess()) {
                if (response.status == HttpStatusCode.OK) {
                    // Positional saveFile with the reportType prefix; for example, SALES saves an
                    // xlsx with the "sales-by-invoice" prefix.
                    response.saveFile(reportType.fileName(), "xlsx", "documents")
                } else {
                    State.Error(unknownError.toThrowable())
                }
            } else {
                println("response: $response")
                // A failed response carries an ErrorResponse body only when it declares a content type
                try {
                    if (response.contentType() == null) {
                        State.Error(unknownError.toThrowable())
                    } else {
                        val data = response.body<ErrorResponse>()
                        State.Error(data.toThrowable())
                    }
                } catch (ex: Throwable) {
                    if (ex is CancellationException) throw ex
                    println("ex1: $ex")
                    State.Error(unknownError.toThrowable())
                }
            }
        } catch (ex: Throwable) {
            // Everything not handled by the inner catch, from the request to saveFile, ends up
            // here.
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
     * Pages the invoice summary by contact. onSummary receives two Int values and then five
     * Decimal totals, as named in its signature.
     */
    override fun getInvoiceSummaryByContact(
        request: InvoiceSummaryByContactRequest,
        onSummary: (
            totalCount: Int,
            totalItem: Int,
            totalQuantity: Decimal,
            totalPrice: Decimal,
            totalPureProfit: Decimal,
            totalProfitPercentage: Decimal,
            totalCheckoutWallet: Decimal,
        ) -> Unit
    ): Flow<PagingData<InvoiceSummaryByContactItemResponse>> =
        Pager(
            config = serverPagingConfig(),
            pagingSourceFactory = {
                InvoiceSummaryByContactPagingSource(
                    businessApiService = businessApiService,
                    businessId = businessId,
                    financialYearId = financialYearId,
                    request = request,
                    onSummary = onSummary
                )
            }
        ).flow

    /**
     * The header check runs before the inner try, so that try guards only the decoding of the
     * error body.
     */
    override fun invoiceSummaryByContactPrint(request: InvoiceSummaryByContactPrintRequest): Flow<State<FileResult>> {
        return flow {
            emit(State.Loading)
            val state: State<FileResult> = try {
                val invoiceResponse =
                    businessApiService.getInvoiceSummaryByContactPrintData(
                        businessId = businessId,
                        financialYearId = financialYearId,
                        request = request
                    )

                if (invoiceResponse.status.isSuccess()){
                    when (invoiceResponse.status){
                        HttpStatusCode.OK->{
                            // Saved as a PDF under the "invoice-summary-by-contact" prefix.
                            invoiceResponse.saveFile("invoice-summary-by-contact","pdf","documents")
                        }
                        else -> {
                            State.Error(unknownError.toThrowable())
                        }
                    }
                }else{
                    println("response: $invoiceResponse")
                    // No Content-Type header gives unknownError at once. By contrast, a 401 with a
                    // JSON body is decoded and reaches the caller through
                    // ErrorResponse.toThrowable().
                    if (invoiceResponse.contentType() == null) State.Error(unknownError.toThrowable())
                    else {
                        try {
                            val invoiceErrorResponse = invoiceResponse.body<ErrorResponse>()
                            State.Error(invoiceErrorResponse.toThrowable())
                        } catch (ex1: Throwable) {
                            if (ex1 is CancellationException) throw ex1
                            else {
                                println("ex1: $ex1")
                                State.Error(unknownError.toThrowable())
                            }
                        }
                    }

                }
            } catch (ex2: Throwable) {
                if (ex2 is CancellationException) throw ex2
                else {
                    println("ex2: $ex2")
                    // An if-else-if chain takes the place of when: IOException first, then
                    // NoTransformationFoundException, then everything else.
                    if (ex2 is IOException) State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                    else if (ex2 is NoTransformationFoundException) State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                    else State.Error(unknownError.toThrowable())
                }
            }
            emit(state)
        }.flowOn(DIO)
    }

    // Emits loading, then the saved Excel file or an error.
    override fun invoiceSummaryByContactExportExcel(request: InvoiceSummaryByContactExportExcelRequest): Flow<State<FileResult>> =
        flow {
            emit(State.Loading)
            emit(
                try {

                    val response =
                        businessApiService.getInvoiceSummaryByContactExportExcelData(
                            businessId,
                            financialYearId,
                            request
                        )
                    // Only a 200 OK reaches saveFile; for example, a 204 gives unknownError.
                    if (response.status.isSuccess()) {
                        when (response.status) {
                            HttpStatusCode.OK -> {

                                // A named first argument followed by positional ones compiles
                                // because filePrefix is in its own position.
                                response.saveFile(
                                    filePrefix = "invoice-summary-by-contact",
                                    "xlsx",
                                    "documents"
                                )

                            }

                            else -> {
                                State.Error(unknownError.toThrowable())
                            }

                        }
                    } else {
                        println("response: $response")
                        // The parentheses around the first State.Error only group it; both
                        // branches of this if-else give the state.
                        if (response.contentType() == null) (State.Error(unknownError.toThrowable())) else {
                            try {
                                val data = response.body<ErrorResponse>()
                                State.Error(data.toThrowable())
                            } catch (ex: Throwable) {
                                if (ex is CancellationException) throw ex
                                println("ex1: $ex")
                                State.Error(unknownError.toThrowable())
                            }
                        }
                    }

                } catch (ex: Throwable) {
                    if (ex is CancellationException) throw ex
                    println("ex2: $ex")
                    // Both known failure types become an ErrorResponse with a StatusResponse;
                    // anything else becomes unknownError.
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
            )

        }.flowOn(DIO)

    // ----- Profit/ Loss Report --------------------------------------------------------------------
    override fun getProfitLossReport(request: ProfitLossReportRequest): Flow<State<ProfitLossReportResponse>> =
        flow {
            emit(State.Loading)
            val result: State<ProfitLossReportResponse> = try {
                // Unlike the print and export methods, this decodes the 200 OK body into
                // ProfitLossReportResponse and emits it as State.Success together with the status;
                // nothing is saved.
                val response = businessApiService.getProfitLossReport(
                    businessId = businessId,
                    financialYearId = financialYearId,
                    request = request
                )
                // A non-2xx status goes to the error branch; a 2xx other than 200 yields
                // unknownError without the body being read.
                if (response.status.isSuccess()) {
                    when (response.status) {
                        HttpStatusCode.OK -> {
                            // Decoding happens inside the outer try. A body the client cannot
                            // convert throws NoTransformationFoundException and becomes
                            // ReceivedDataNotValid, while other decoding exceptions become
                            // unknownError.
                            State.Success(response.body<ProfitLossReportResponse>(), response.status)
                        }

                        else -> State.Error(unknownError.toThrowable())
                    }
                } else {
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
                    else -> {
                        State.Error(unknownError.toThrowable())
                    }
                }
            }
            // A collector receives Loading and then either the decoded report or an error state.
            emit(result)
        }.flowOn(DIO)

    // Emits a loading state, then the saved profit and loss PDF or an error state.
    override fun profitLossReportPrint(request: ProfitLossReportPrintRequest): Flow<State<FileResult>> {
        return flow {
            emit(State.Loading)
            val result: State<FileResult> = try {
                val response =
                    businessApiService.getProfitLossReportPrintData(businessId, financialYearId, request)
                if (response.status.isSuccess()) {
                    if (response.status == HttpStatusCode.OK) {
                        // Saved under the "profit-loss" prefix that profitLossReportExportExcel
                        // also uses, so the PDF and the xlsx differ only by extension.
                        response.saveFile("profit-loss", "pdf", "documents")
                    } else {
                        State.Error(unknownError.toThrowable())
                    }
                } else {
                    try {
                        println("response: $response")
                        if (response.contentType() == null) {
                            State.Error(unknownError.toThrowable())
                        } else {
                            val errorResult = response.body<ErrorResponse>()
                            State.Error(errorResult.toThrowable())
                        }
                    } catch (ex: Throwable) {
                        // Cancellation is rethrown before the ex1 log line; other decoding
                        // failures become unknownError.
                        if (ex is CancellationException) {
                            throw ex
                        }
                        println("ex1: $ex")
                        State.Error(unknownError.toThrowable())
                    }
                }

            } catch (ex: Throwable) {
                if (ex is CancellationException) {
                    throw ex
                }
                println("ex2: $ex")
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
            emit(result)
        }.flowOn(DIO)
    }

    /**
     * Exports the profit and loss report as an Excel file, emitting a loading state
     * followed by the saved file or an error.
     */
    override fun profitLossReportExportExcel(request: ProfitLossReportExportExcelRequest): Flow<State<FileResult>> = flow {
        emit(State.Loading)
        val state: State<FileResult> = try {
            val response = businessApiService.getProfitLossReportExportExcelData(
                businessId,
                financialYearId,
                request
            )
            if (response.status.isSuccess()) {
                when (response.status) {
                    // 200 OK saves the "profit-loss" xlsx; any other 2xx status gives
                    // unknownError.
                    HttpStatusCode.OK -> response.saveFile("profit-loss", "xlsx", "documents")
                    else -> State.Error(unknownError.toThrowable())
                }
            } else {
                try {
                    println("response: $response")
                    // The if-else without braces is an expression, so either State.Error is the
                    // result of the try.
                    if (response.contentType() == null)
                        State.Error(unknownError.toThrowable())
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
                // This exception is thrown when there is a network issue.
                is IOException -> State.Error(
                    ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable()
                )
                // Thrown when the response body cannot be converted to the expected type.
                is NoTransformationFoundException -> State.Error(
                    ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable()
                )
                // This is a generic exception for any other unknown errors.
                // It acts a fallback to catch anything that was not handled above.
                else -> State.Error(unknownError.toThrowable())
            }
        }
        emit(state)
    }.flowOn(DIO)

    /**
     * Builds the balance sheet report as a flow: it emits a loading state, requests the
     * report from the business API, maps the response or any failure into a state, and
     * emits that state on the IO dispatcher.
     */
    override fun getBalanceSheetReport(request: BalanceSheetReportRequest): Flow<State<BalanceSheetReportResponse>> {
        return flow {
            emit(State.Loading)
            val state = try {
                val response =
                    businessApiService.getBalanceSheetReport(
                        businessId = businessId,
                        financialYearId = financialYearId,
                        request = request,
                    )
                if (response.status.isSuccess()) {
                    if (response.status == HttpStatusCode.OK) {
                        // The body is read into BalanceSheetReportResponse before Success is
                        // built, so a decoding failure is handled by the outer catch, not by the
                        // inner one.
                        val data = response.body<BalanceSheetReportResponse>()
                        // State.Success carries the decoded report and the HTTP status, which is
                        // always 200 OK here because of the check above.
                        State.Success(data, response.status)
                    } else {
                        State.Error(unknownError.toThrowable())
                    }
                } else {
                    // println sits outside the inner try in this method; only the header check and
                    // the decoding are guarded.
                    println("response: $response")
                    try {
                        if (response.contentType() != null) {
                            val errorData = response.body<ErrorResponse>()
                            State.Error(errorData.toThrowable())
                        } else {
                            State.Error(unknownError.toThrowable())
                        }
                    } catch (ex: Throwable) {
                        if (ex is CancellationException) throw ex
                        println("ex1: $ex")
                        State.Error(unknownError.toThrowable())
                    }
                }
            } catch (ex: Throwable) {
                // Covers failures of the request and of decoding a 200 body; the three-way mapping
                // picks the error state.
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

    /**
     * Saves the balance sheet as a PDF under the "balance-sheet" prefix, the same prefix the xlsx
     * export uses.
     */
    override fun balanceSheetReportPrint(request: BalanceSheetReportPrintRequest): Flow<State<FileResult>> =
        flow {
            emit(State.Loading)
            val state = try {
                val response = businessApiService.getBalanceSheetReportPrintData(
                    businessId = businessId,
                    financialYearId = financialYearId,
                    request = request
                )
                if (response.status.isSuccess()) {
                    when (response.status) {
                        // Only 200 OK saves the file; the else branch turns the rest of 2xx into
                        // unknownError.
                        HttpStatusCode.OK -> response.saveFile(
                            "balance-sheet",
                            "pdf",
                            "documents"
                        )
                        else -> State.Error(unknownError.toThrowable())
                    }
                } else {
                    // The log line runs before the inner try, so only the header check and the
                    // decoding fall under its catch.
                    println("response: $response")
                    try {
                        if (response.contentType() == null) {
                            State.Error(unknownError.toThrowable())
                        } else {
                            val data = response.body<ErrorResponse>()
                            State.Error(data.toThrowable())
                        }
                    } catch (ex1: Throwable) {
                        if (ex1 is CancellationException) throw ex1
                        println("ex1: $ex1")
                        State.Error(unknownError.toThrowable())
                    }
                }
            } catch (ex2: Throwable) {
                // Cancellation first, then the log, then the mapping by exception type.
                if (ex2 is CancellationException) throw ex2
                println("ex2: $ex2")
                when (ex2) {
                    is IOException -> State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                    is NoTransformationFoundException -> State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                    else -> State.Error(unknownError.toThrowable())
                }
            }
            emit(state)
        }.flowOn(DIO)

    /**
     * Balance sheet Excel export: emits a loading state, requests the report and
     * maps the outcome (file, server error or failure) to a State, on the DIO dispatcher.
     */
    override fun balanceSheetReportExportExcel(request: BalanceSheetReportExportExcelRequest): Flow<State<FileResult>> {
        return flow {
            emit(State.Loading)
            val state = try {
                val response = businessApiService.getBalanceSheetReportExportExcelData(
                    businessId, financialYearId, request
                )
                if (response.status.isSuccess()) {
                    when (response.status) {
                        // Named arguments save the xlsx with the "balance-sheet" prefix into the
                        // "documents" directory.
                        HttpStatusCode.OK -> response.saveFile(
                            filePrefix = "balance-sheet",
                            fileExtension = "xlsx",
                            directory = "documents"
                        )
                        else -> State.Error(unknownError.toThrowable())
                    }
                } else {
                    try {
                        println("response: $response")
                        if (response.contentType() == null) {
                            State.Error(unknownError.toThrowable())
                        } else {
                            val data = response.body<ErrorResponse>()
                            State.Error(data.toThrowable())
                        }
                    } catch (ex: Throwable) {
                        if (ex is CancellationException) throw ex
                        println("ex1: $ex")
                        State.Error(unknownError.toThrowable())
                    }
                }
            } catch (ex: Throwable) {
                // Cancellation is the first when branch, so it is rethrown before the log line;
                // the else holds the usual three-way mapping.
                when (ex) {
                    is CancellationException -> throw ex
                    else -> {
                        println("ex2: $ex")
                        when (ex) {
                            is IOException -> State.Error(
                                ErrorResponse(StatusResponse.NetworkConnectionFiled)
                                    .toThrowable()
                            )
                            is NoTransformationFoundException -> State.Error(
                                ErrorResponse(StatusResponse.ReceivedDataNotValid)
                                    .toThrowable()
                            )
                            else -> State.Error(unknownError.toThrowable())
                        }
                    }
                }
            }
            emit(state)
        }.flowOn(DIO)
    }
}

/**
 * Maps the product trade report type to the file prefix that productTradeReportPrint and
 * productTradeReportExportExcel both use. The when has no else branch, so it must cover every
 * value of the type, and a new value needs its own prefix here before the code compiles.
 */
private fun ProductTradeReportType.fileName(): String =
    when (this) {
        ProductTradeReportType.SALES -> "sales-by-product"
        ProductTradeReportType.PURCHASES -> "purchases-by-product"
    }

/**
 * The same mapping for invoice trade reports, used by invoiceTradeReportPrint and
 * invoiceTradeReportExportExcel. SALES and PURCHASES give different prefixes, so sales files and
 * purchase files never share a prefix.
 */
private fun InvoiceTradeReportType.fileName(): String =
    when (this) {
        InvoiceTradeReportType.SALES -> "sales-by-invoice"
        InvoiceTradeReportType.PURCHASES -> "purchases-by-invoice"
    }
