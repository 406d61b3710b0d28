package com.garvatia.aino.kmp.data.repository

import androidx.paging.Pager
import androidx.paging.PagingData
import com.garvatia.aino.data.model.ContactOtherItemResponse
import com.garvatia.aino.data.model.ContactOtherListPrintRequest
import com.garvatia.aino.data.model.ContactOtherListRequest
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.FileResult
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.data.model.toThrowable
import com.garvatia.aino.data.paging.ContactOtherPagingSource
import com.garvatia.aino.data.remote.api.BusinessApiService
import com.garvatia.aino.extetion.unknownError
import com.garvatia.aino.kmp.extentions.saveFile
import com.garvatia.aino.platform.DIO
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

class ContactRepositoryImpl(
    private val businessId: Long,
    private val financialYearId: Long,
    private val businessApiService: BusinessApiService
) : ContactRepository {

    override fun getContactOtherList(
        request: ContactOtherListRequest, 
        onSummary: (Decimal, Decimal) -> Unit
    ): Flow<PagingData<ContactOtherItemResponse>> {
        return Pager(
            config = serverPagingConfig(),
            initialKey = null,
            pagingSourceFactory = {
                ContactOtherPagingSource(
                    businessApiService = businessApiService,
                    businessId = businessId,
                    financialYearId = financialYearId,
                    request = request,
                    onSummaryLoaded = onSummary
                )
            },
        ).flow
    }

    /**
     * Emits Loading, then exactly one result state; flowOn(DIO) runs the request and file write on
     * DIO.
     */
    override fun contactOtherListPrint(request: ContactOtherListPrintRequest): Flow<State<FileResult>> = flow {
        emit(State.Loading)
        val state = try {
            val response = businessApiService.getContactOtherPrintData(businessId, financialYearId, request)
            if (response.status.isSuccess()) {
                when (response.status) {
                    // Only 200 writes the file; other 2xx codes such as 204 fall through to an
                    // unknown error.
                    HttpStatusCode.OK -> {
                        response.saveFile(
                            "contact_other",
                            "pdf",
                            "documents"
                        )
                    }

                    else -> {
                        State.Error(unknownError.toThrowable())
                    }
                }
            } else {
                println("response: $response")
                try {
                    // Without a content type the body cannot be decoded as ErrorResponse, so a
                    // generic error is used.
                    if (response.contentType() == null) {
                        State.Error(unknownError.toThrowable())
                    } else {
                        val error = response.body<ErrorResponse>()
                        State.Error(error.toThrowable())
                    }
                } catch (ex: Throwable) {
                    // Rethrow cancellation so a cancelled collector stops the flow instead of
                    // receiving an error state.
                    if (ex is CancellationException) throw ex
                    println("ex1: $ex")
                    State.Error(unknownError.toThrowable())
                }
            }
        } catch (ex: Throwable) {
            // Rethrown for the same reason; this catch otherwise maps every failure, including
            // ones thrown while saving the file, to an error state.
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
