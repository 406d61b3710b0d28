package com.garvatia.aino.kmp.data.repository

import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.FileResult
import com.garvatia.aino.data.model.SalaryListPrintRequest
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

class SalaryRepositoryImpl(
    private val businessId: Long,
    private val financialYearId: Long,
    private val businessApiService: BusinessApiService
) : SalaryRepository {

    /**
     * Salary list Excel export: emits a loading state, requests the exported file
     * and maps the outcome to a single State.
     */
    override fun salaryListExportExcel(salaryListPrintRequest: SalaryListPrintRequest): Flow<State<FileResult>> =
        flow {
            emit(State.Loading)
            val state = try {
                val response = businessApiService.getSalaryExportExcelData(
                    businessId,
                    financialYearId,
                    salaryListPrintRequest
                )

                if (response.status.isSuccess()) {
                    // Any 2xx other than 200, such as 204, carries no file and is reported as an
                    // error instead of being saved.
                    if (response.status == HttpStatusCode.OK) {
                        response.saveFile("salary", "xlsx", "documents")
                    } else {
                        State.Error(unknownError.toThrowable())
                    }
                } else {
                    // A failure while reading the error body is caught here, so it becomes the
                    // unknown error rather than a network or data error.
                    try {
                        println("response: $response")

                        // Without a content type the body cannot be decoded as ErrorResponse.
                        val errorResponse =
                            if (response.contentType() == null) unknownError
                            else response.body<ErrorResponse>()

                        State.Error(errorResponse.toThrowable())
                    } catch (ex1: Throwable) {
                        // Cancellation is rethrown so the collector's cancellation still stops the
                        // flow instead of turning into an error state.
                        if (ex1 is CancellationException) throw ex1
                        println("ex1: $ex1")
                        State.Error(unknownError.toThrowable())
                    }
                }

            } catch (ex: Throwable) {
                if (ex is CancellationException) throw ex
                println("ex2: $ex")

                // IOException means the request failed in transit; NoTransformationFoundException
                // means the body could not be decoded.
                val errorResponse = when (ex) {
                    is IOException -> ErrorResponse(StatusResponse.NetworkConnectionFiled)
                    is NoTransformationFoundException -> ErrorResponse(StatusResponse.ReceivedDataNotValid)
                    else -> unknownError
                }

                State.Error(errorResponse.toThrowable())
            }

            // Exactly one final state follows Loading.
            emit(state)
        }.flowOn(DIO)

}
