package com.garvatia.aino.kmp.data.repository

import androidx.paging.Pager
import androidx.paging.PagingData
import com.garvatia.aino.data.model.AccountReviewExportExcelRequest
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.FileResult
import com.garvatia.aino.data.model.LedgerReportItemResponse
import com.garvatia.aino.data.model.LedgerReportRequest
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.data.model.toThrowable
import com.garvatia.aino.data.paging.TrialBalanceTransactionsPagingSource
import com.garvatia.aino.data.remote.api.BusinessApiService
import com.garvatia.aino.extetion.unknownError
import com.garvatia.aino.kmp.extentions.saveFile
import com.garvatia.aino.platform.DIO
import io.github.kormium.decimal.Decimal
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
 * Report calls for one business and financial year, both fixed at construction and passed to every
 * request.
 */
class ReportRepositoryImpl(
    private val businessId: Long,
    private val financialYearId: Long,
    private val businessApiService: BusinessApiService
) : ReportRepository {
    override fun accountReviewReportExportExcel(request: AccountReviewExportExcelRequest): Flow<State<FileResult>> =
        flow<State<FileResult>> {
            // Loading comes before the request; exactly one final Success or Error state follows.
            emit(State.Loading)
            val state = try {
                val response =
                    businessApiService.getAccountReviewReportExportExcelData(
                        businessId, financialYearId, request
                    )
                if (response.status.isSuccess()) {
                    // Only a 200 is saved as the xlsx file; any other 2xx status becomes an
                    // unknown error.
                    if (response.status == HttpStatusCode.OK) {
                        response.saveFile("account-review", "xlsx", "documents")
                    } else State.Error(unknownError.toThrowable())
                } else {
                    try {
                        println("response: $response")
                        // Without a content type the body can't be read as an ErrorResponse, so a
                        // generic error is used.
                        if (response.contentType() == null) {
                            State.Error(unknownError.toThrowable())
                        } else {
                            val error = response.body<ErrorResponse>()
                            State.Error(error.toThrowable())
                        }
                    } catch (ex1: Throwable) {
                        // Cancellation must propagate so the collecting coroutine stops instead of
                        // seeing an error state.
                        if (ex1 is CancellationException) throw ex1
                        println("ex1: $ex1")
                        State.Error(unknownError.toThrowable())
                    }
                }
            } catch (ex2: Throwable) {
                if (ex2 is CancellationException) throw ex2
                println("ex2: $ex2")
                // Connection failures and undecodable bodies get their own statuses; everything
                // else is unknown.
                when (ex2) {
                    is IOException -> State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                    is NoTransformationFoundException -> State.Error(
                        ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable()
                    )

                    else -> State.Error(unknownError.toThrowable())
                }
            }
            emit(state)
        }.flowOn(DIO)

    override fun getTrialBalanceTransactions(
        request: LedgerReportRequest,
        onSummary: (totalCount: Int, sumDebitAmount: Decimal, sumCreditAmount: Decimal, totalDebit: Decimal, totalCredit: Decimal, accountId: String) -> Unit
    ): Flow<PagingData<LedgerReportItemResponse>> = Pager(
        config = serverPagingConfig(),
        initialKey = null,
        pagingSourceFactory = {
            TrialBalanceTransactionsPagingSource(
                api = businessApiService,
                businessId = businessId,
                financialYearId = financialYearId,
                request = request,
                onSummary = onSummary
            )
        }
    ).flow
}
