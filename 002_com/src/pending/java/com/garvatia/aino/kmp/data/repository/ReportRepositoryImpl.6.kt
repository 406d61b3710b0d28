package com.garvatia.aino.kmp.data.repository

import androidx.paging.Pager
import androidx.paging.PagingData
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.FileResult
import com.garvatia.aino.data.model.LedgerReportExportExcelRequest
import com.garvatia.aino.data.model.LedgerReportItemResponse
import com.garvatia.aino.data.model.LedgerReportRequest
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.data.model.toThrowable
import com.garvatia.aino.data.paging.LedgerReportPagingSource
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

class ReportRepositoryImpl(
    private val businessId: Long,
    private val financialYearId: Long,
    private val businessApiService: BusinessApiService,
) : ReportRepository {

    override fun trialBalanceTransactionsExportExcel(request: LedgerReportExportExcelRequest): Flow<State<FileResult>> =
        flow {
            // Collectors always see Loading first, followed by exactly one terminal State from the
            // emit below.
            emit(State.Loading)

            emit(
                try {
                    val response = businessApiService.getTrialBalanceTransactionsExportExcelData(
                        businessId = businessId,
                        financialYearId = financialYearId,
                        request = request,
                    )

                    if (!response.status.isSuccess()) {
                        // Errors from reading the error body are caught here and become the
                        // generic unknown error. Without this, they would reach the outer handler,
                        // which maps some of them to network or invalid-data errors.
                        try {
                            println("response: $response")
                            // A response with no content type cannot be decoded as ErrorResponse,
                            // so it skips body parsing.
                            if (response.contentType() == null) {
                                State.Error(unknownError.toThrowable())
                            } else {
                                State.Error(response.body<ErrorResponse>().toThrowable())
                            }
                        } catch (ex: Throwable) {
                            // Cancellation is rethrown so a cancelled collector stops instead of
                            // receiving an error State.
                            if (ex is CancellationException) throw ex
                            println("ex1: $ex")
                            State.Error(unknownError.toThrowable())
                        }
                    } else {
                        // Only 200 is saved as a file. Other success codes, such as 204 with no
                        // body, report an unknown error.
                        when (response.status) {
                            HttpStatusCode.OK -> response.saveFile(
                                prefix = "account-transactions",
                                ext = "xlsx",
                                "documents",
                            )

                            else -> State.Error(unknownError.toThrowable())
                        }
                    }
                } catch (ex: Throwable) {
                    if (ex is CancellationException) throw ex
                    println("ex2: $ex")
                    // IOException means the network failed. NoTransformationFoundException means
                    // the body could not be converted to the requested type.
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
     * Pager calls the factory again after each invalidation, so every refresh gets a new paging
     * source with the same request and onSummary.
     */
    override fun getLedgerReport(
        request: LedgerReportRequest,
        onSummary: (Int, Decimal, Decimal, Decimal, Decimal, String) -> Unit,
    ): Flow<PagingData<LedgerReportItemResponse>> = Pager(
        config = serverPagingConfig(),
        pagingSourceFactory = {
            LedgerReportPagingSource(
                apiService = businessApiService,
                businessId = businessId,
                financialYearId = financialYearId,
                request = request,
                onSummary = onSummary,
            )
        },
    ).flow

}
