package com.garvatia.aino.kmp.data.repository

import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.FileResult
import com.garvatia.aino.data.model.ProductTradeReportExportExcelRequest
import com.garvatia.aino.data.model.ProductTradeReportType
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.data.model.toThrowable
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

class ReportRepositoryImpl(
    private val businessId: Long,
    private val financialYearId: Long,
    private val businessApiService: BusinessApiService,

    ) : ReportRepository {

    // Exports the product trade report as an Excel file: emits a loading state, requests the
    // file, and maps the response or failure into a single resulting state.
    override fun productTradeReportExportExcel(
        reportType: ProductTradeReportType,
        request: ProductTradeReportExportExcelRequest
    ): Flow<State<FileResult>> = flow<State<FileResult>> {

        emit(State.Loading)
        val state: State<FileResult> = try {

            val response = businessApiService.getProductTradeReportExportExcelData(
                businessId = businessId,
                financialYearId = financialYearId,
                type = reportType,
                request = request
            )

            if (response.status.isSuccess()) {
                // Only 200 is saved as a file, so other 2xx statuses such as 204 become an unknown
                // error.
                if (response.status == HttpStatusCode.OK) {
                    response.saveFile(
                        fileName = reportType.fileName(),
                        extension = "xlsx",
                        prefix = "documents"
                    )
                } else {
                    State.Error(unknownError.toThrowable())
                }
            } else {
                // This inner catch makes a failure while reading the error body become an unknown
                // error, not the outer catch's network or invalid-data states.
                try {
                    println("response: $response")
                    // Without a content type the body is not read as ErrorResponse, and a generic
                    // error is used.
                    if (response.contentType() == null) {
                        State.Error(unknownError.toThrowable())
                    } else {
                        val errorResponse = response.body<ErrorResponse>()
                        State.Error(errorResponse.toThrowable())
                    }
                } catch (ex: Throwable) {
                    // Rethrowing cancellation lets the collector stop the flow instead of
                    // receiving it as an error state.
                    if (ex is CancellationException) throw ex
                    println("ex1: $ex")
                    State.Error(unknownError.toThrowable())
                }
            }
        } catch (ex: Throwable) {
            if (ex is CancellationException) throw ex
            println("ex2: $ex")
            // Transport failures map to a network error, and bodies with no usable conversion map
            // to invalid data.
            when (ex) {
                is IOException ->
                    State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())

                is NoTransformationFoundException ->
                    State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())

                else ->
                    State.Error(unknownError.toThrowable())
            }
        }
        // Exactly one final state always follows Loading.
        emit(state)
    }.flowOn(DIO)

}
