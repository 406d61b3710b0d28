package com.garvatia.aino.kmp.data.repository

import androidx.paging.Pager
import androidx.paging.PagingData
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.FileResult
import com.garvatia.aino.data.model.InventoryReportExportExcelRequest
import com.garvatia.aino.data.model.ProductTradeReportItemResponse
import com.garvatia.aino.data.model.ProductTradeReportRequest
import com.garvatia.aino.data.model.ProductTradeReportType
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.data.model.toThrowable
import com.garvatia.aino.data.paging.ProductTradeReportPagingSource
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
    private val businessApiService: BusinessApiService
) : ReportRepository {

    /**
     * The request, file save and error parsing all run on DIO because of the flowOn at the end.
     */
    override fun inventoryReportExportExcel(request: InventoryReportExportExcelRequest): Flow<State<FileResult>> =
        flow {
            // Collectors always get Loading first, then exactly one Success or Error from the
            // branches below.
            emit(State.Loading)
            emit(
                try {
                    val exResult = businessApiService.getInventoryReportExportExcelData(
                        businessId,
                        financialYearId,
                        request
                    )
                    when {
                        exResult.status.isSuccess() -> when (exResult.status) {
                            // Only 200 saves the file; any other 2xx status, such as 204, is
                            // reported as an unknown error.
                            HttpStatusCode.OK -> {
                                saveFile(
                                    response = exResult,
                                    defaultFileName = "inventory-report",
                                    fileExtension = "xlsx",
                                    rootDirName = "documents",
                                )
                            }

                            else -> {
                                State.Error(unknownError.toThrowable())
                            }
                        }

                        else -> try {
                            println("response: ${exResult}")
                            val contentType = exResult.contentType()
                            // Without a content type the body cannot be read as ErrorResponse, so
                            // a generic error is used instead.
                            when (contentType) {
                                null -> State.Error(unknownError.toThrowable())
                                else -> State.Error(
                                    exResult.body<ErrorResponse>().toThrowable()
                                )
                            }
                        } catch (ex: Throwable) {
                            // Rethrowing cancellation lets the collector's coroutine stop normally
                            // instead of getting an Error state.
                            if (ex is CancellationException) throw ex
                            println("ex1: $ex")
                            State.Error(unknownError.toThrowable())
                        }
                    }
                } catch (ex: Throwable) {
                    // Rethrown before the mapping below so cancellation is never turned into an
                    // Error state.
                    if (ex is CancellationException) throw ex
                    println("ex2: $ex")
                    // IOException means the request or transfer failed;
                    // NoTransformationFoundException means the body could not be converted to the
                    // requested type.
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
     * The factory builds a new paging source on every invalidation, each with the same request and
     * onSummary callback.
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
}
