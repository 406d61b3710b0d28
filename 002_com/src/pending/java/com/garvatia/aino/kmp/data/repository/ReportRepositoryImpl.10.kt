package com.garvatia.aino.kmp.data.repository

import com.garvatia.aino.data.model.DetailAccountReviewAccountItemResponse
import com.garvatia.aino.data.model.DetailAccountReviewAccountListRequest
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.FileResult
import com.garvatia.aino.data.model.GeneralLedgerReportExportExcelRequest
import com.garvatia.aino.data.model.LedgerReportItemResponse
import com.garvatia.aino.data.model.LedgerReportRequest
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.data.model.toThrowable
import com.garvatia.aino.data.paging.DetailAccountReviewAccountPagingSource
import com.garvatia.aino.data.paging.DetailAccountReviewPagingSource
import com.garvatia.aino.data.remote.api.BusinessApiService
import com.garvatia.aino.extetion.unknownError
import com.garvatia.aino.kmp.extentions.saveFile
import com.garvatia.aino.platform.DIO
import androidx.paging.Pager
import androidx.paging.PagingData
import io.github.kormium.decimal.Decimal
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
 * Every request is scoped to this business and financial year.
 */
class ReportRepositoryImpl(
    private val businessId: Long,
    private val financialYearId: Long,
    private val businessApiService: BusinessApiService,
) : ReportRepository {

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
                // Only a 200 response has its body saved as the file; any other 2xx status, such
                // as 204, becomes an unknown error.
                when (response.status) {
                    HttpStatusCode.OK -> {
                        response.saveFile("general-ledger", "xlsx", "documents")
                    }

                    else -> {
                        State.Error(unknownError.toThrowable())
                    }
                }
            } else {
                println("response: $response")
                // A body is parsed as ErrorResponse only when the response declares a content
                // type; otherwise the failure is reported as unknown.
                if (response.contentType() != null) {
                    try {
                        val errorResponse = response.body<ErrorResponse>()
                        State.Error(errorResponse.toThrowable())
                    } catch (ex1: Throwable) {
                        // Rethrown so that coroutine cancellation stops the flow instead of being
                        // reported as an error state.
                        if (ex1 is CancellationException) throw ex1
                        println("ex1: $ex1")
                        State.Error(unknownError.toThrowable())
                    }
                } else {
                    State.Error(unknownError.toThrowable())
                }
            }
        } catch (ex2: Throwable) {
            // Rethrown so that coroutine cancellation stops the flow instead of being reported as
            // an error state.
            if (ex2 is CancellationException) throw ex2
            println("ex2: $ex2")
            // An IOException is reported as a connection failure, and a body that cannot be
            // converted as invalid received data.
            when (ex2) {
                is IOException -> State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                is NoTransformationFoundException ->
                    State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())

                else -> State.Error(unknownError.toThrowable())
            }
        }
        // Emitting inside the try would let it catch exceptions thrown by the collector, which
        // flows do not allow.
        emit(state)
    }.flowOn(DIO)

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

    override fun getDetailAccountReviewReport(
        request: LedgerReportRequest,
        onSummary: (
            totalRecord: Int,
            totalDebit: Decimal,
            totalCredit: Decimal,
            balance: Decimal,
            accountBalance: Decimal,
            balanceType: String?,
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

}
