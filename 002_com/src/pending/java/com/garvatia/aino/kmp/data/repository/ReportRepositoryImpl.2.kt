package com.garvatia.aino.kmp.data.repository

import androidx.compose.runtime.internal.StabilityInferred
import androidx.paging.Pager
import androidx.paging.PagingData
import com.garvatia.aino.data.model.AccountReviewItemResponse
import com.garvatia.aino.data.model.AccountReviewRequest
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.FileResult
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.data.model.TrialBalanceExportExcelRequest
import com.garvatia.aino.data.model.toThrowable
import com.garvatia.aino.data.paging.AccountReviewPagingSource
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

@StabilityInferred(parameters = 0)
class ReportRepositoryImpl(
    private val businessId: Long,
    private val financialYearId: Long,
    private val businessApiService: BusinessApiService,
) : ReportRepository {

    override fun trialBalanceReportExportExcel(request: TrialBalanceExportExcelRequest): Flow<State<FileResult>> =
        flow {
            // Collectors always see Loading first, then exactly one result state.
            emit(State.Loading)
            emit(
                try {
                    val response = businessApiService.getTrialBalanceReportExportExcelData(
                        businessId = businessId,
                        financialYear = financialYearId,
                        trialBalanceExportExcelRequest = request
                    )
                    if (response.status.isSuccess()) {
                        // Only 200 saves the file; any other 2xx status, such as 204, is reported
                        // as an unknown error.
                        when (response.status) {
                            HttpStatusCode.OK -> {
                                val fileName = "trial-balance"
                                val fileType = "xlsx"
                                response.saveFile(name = fileName, ext = fileType, "documents")
                            }
                            else -> {
                                State.Error(unknownError.toThrowable())
                            }
                        }
                    } else {
                        // Failures while reading the error body stay inside this block and become
                        // an unknown error, rather than reaching the outer network/format mapping.
                        try {
                            println("response: $response")
                            // Without a content type the body cannot be decoded as ErrorResponse,
                            // so a generic error is used.
                            if (response.contentType() == null) {
                                State.Error(unknownError.toThrowable())
                            } else {
                                val error: ErrorResponse = response.body()
                                State.Error(error.toThrowable())
                            }
                        } catch (ex1: Throwable) {
                            // Rethrow so coroutine cancellation stops the flow instead of being
                            // emitted as an error state. This is the same type that
                            // kotlinx.coroutines throws on the JVM.
                            if (ex1 is CancellationException) throw ex1
                            println("ex1: $ex1")
                            State.Error(unknownError.toThrowable())
                        }
                    }
                } catch (ex2: Throwable) {
                    // Cancellation must pass through here too, before the exception-to-state
                    // mapping below.
                    if (ex2 is CancellationException) throw ex2
                    println("ex2: $ex2")
                    // IOException means the connection failed; NoTransformationFoundException
                    // means the body could not be converted to the expected type.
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
     * Pager calls the factory for every new generation, so each paging source shares the same
     * request and onTotalCount.
     */
    override fun getAccountReviewReport(
        request: AccountReviewRequest,
        onTotalCount: (Int) -> Unit,
    ): Flow<PagingData<AccountReviewItemResponse>> = Pager(
        config = serverPagingConfig(),
        pagingSourceFactory = {
            AccountReviewPagingSource(
                apiService = businessApiService,
                businessId = businessId,
                financialYear = financialYearId,
                request = request,
                totalCallback = onTotalCount,
            )
        },
    ).flow
}
