package com.garvatia.aino.kmp.data.repository

import androidx.paging.Pager
import androidx.paging.PagingData
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.FileResult
import com.garvatia.aino.data.model.PrintSalaryRequest
import com.garvatia.aino.data.model.SalaryItemResponse
import com.garvatia.aino.data.model.SalaryListRequest
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.data.model.toThrowable
import com.garvatia.aino.data.paging.SalaryPagingSource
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

    override fun getSalaryData(salaryListRequest: SalaryListRequest): Flow<PagingData<SalaryItemResponse>> {
        return Pager(
            config = serverPagingConfig(),
            initialKey = null,
            pagingSourceFactory = {
                SalaryPagingSource(
                    businessApiService = businessApiService,
                    businessId = businessId,
                    financialYearId = financialYearId,
                    salaryListRequest = salaryListRequest
                )
            }
        ).flow
    }

    override fun printSalaries(request: PrintSalaryRequest): Flow<State<FileResult>> {
        return flow {
            emit(State.Loading)
            // The try is an expression yielding exactly one State, and it is emitted only after
            // both catches. This keeps exceptions thrown by the collector during emit from being
            // caught here and turned into an Error.
            val states = try {
                val result = businessApiService.printSalaries(
                    businessId = businessId,
                    financialYearId = financialYearId,
                    request = request
                )
                if (result.status.isSuccess()) {
                    // Only 200 saves the file. Any other 2xx status, such as 204 with no body,
                    // becomes an unknown error.
                    when (result.status) {
                        HttpStatusCode.OK -> {
                            result.saveFile(
                                prefix = "salary",
                                fileFormat = "pdf",
                                imagePathPrefix = "documents"
                            )
                        }
                        else -> State.Error(unknownError.toThrowable())
                    }
                } else {
                    try {
                        println("response: $result")
                        // The body is parsed as ErrorResponse only when a content type is present.
                        // Without one there is nothing to decode.
                        if (result.contentType() != null) {
                            val errorResponse = result.body<ErrorResponse>()
                            State.Error(errorResponse.toThrowable())
                        } else {
                            State.Error(unknownError.toThrowable())
                        }
                    } catch (ex1: Throwable) {
                        // Cancellation must propagate to the collector
                        if (ex1 is CancellationException) throw ex1
                        println("ex1: $ex1")
                        State.Error(unknownError.toThrowable())
                    }
                }
            } catch (ex2: Throwable) {
                // Rethrow cancellation before any mapping, or the outer catch would report a
                // cancelled download as an unknown error.
                if (ex2 is CancellationException) throw ex2
                println("ex2: $ex2")
                // Transport failures map to a network error. NoTransformationFoundException means
                // the body could not be converted to the requested type.
                if (ex2 is IOException) {
                    State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                } else if (ex2 is NoTransformationFoundException) {
                    State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                } else {
                    State.Error(unknownError.toThrowable())
                }
            }
            emit(states)
        }.flowOn(DIO)
    }
}
