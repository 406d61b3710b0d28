package com.garvatia.aino.kmp.data.repository

import androidx.compose.runtime.internal.StabilityInferred
import androidx.paging.Pager
import androidx.paging.PagingData
import com.garvatia.aino.data.model.DebtorCreditorReportExportExcelRequest
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.FileResult
import com.garvatia.aino.data.model.InventoryReportItemResponse
import com.garvatia.aino.data.model.InventoryReportRequest
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.data.model.toThrowable
import com.garvatia.aino.data.paging.InventoryReportPagingSource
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

@StabilityInferred(parameters = 0)
class ReportRepositoryImpl(
    private val businessId: Long,
    private val financialYearId: Long,
    private val businessApiService: BusinessApiService,
) : ReportRepository {

    override fun debtorCreditorReportExportExcel(
        request: DebtorCreditorReportExportExcelRequest
    ): Flow<State<FileResult>> = flow {
        // Collectors always see Loading first, then exactly one terminal state.
        emit(State.Loading)
        val state: State<FileResult> = try {
            val response = businessApiService.getDebtorCreditorReportExportExcelData(
                businessId, financialYearId, request
            )
            if (response.status.isSuccess()) {
                // Only 200 saves the file; any other 2xx status, such as 204 with no body, becomes
                // an unknown error.
                if (response.status == HttpStatusCode.OK) {
                    response.saveFile("debtors-creditors", "xlsx", "documents")
                } else State.Error(unknownError.toThrowable())
            } else {
                try {
                    println("response: $response")
                    // Without a content type the body cannot be decoded as ErrorResponse, so the
                    // generic error is used.
                    if (response.contentType() == null) {
                        State.Error(unknownError.toThrowable())
                    } else {
                        val errorResponse = response.body<ErrorResponse>()
                        State.Error(errorResponse.toThrowable())
                    }
                } catch (ex1: Throwable) {
                    // Cancellation is rethrown rather than turned into an error state, so a
                    // cancelled collector stops instead of receiving a failure.
                    if (ex1 is CancellationException) throw ex1
                    println("ex1: $ex1")
                    State.Error(unknownError.toThrowable())
                }
            }
        } catch (ex2: Throwable) {
            // Same rule for the outer catch; on the JVM this is the exception type coroutines use
            // for cancellation.
            if (ex2 is CancellationException) throw ex2
            println("ex2: $ex2")
            // Map transport and parsing failures to their status codes
            when (ex2) {
                is IOException -> State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                is NoTransformationFoundException -> State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                else -> State.Error(unknownError.toThrowable())
            }
        }
        emit(state)
    }.flowOn(DIO)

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
}
