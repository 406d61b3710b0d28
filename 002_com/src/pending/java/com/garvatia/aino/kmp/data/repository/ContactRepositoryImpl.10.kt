package com.garvatia.aino.kmp.data.repository

import androidx.paging.Pager
import androidx.paging.PagingData
import com.garvatia.aino.data.model.ContactDraftItemResponse
import com.garvatia.aino.data.model.ContactDraftListRequest
import com.garvatia.aino.data.model.ContactProductTradeListRequest
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.FileResult
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.data.model.toThrowable
import com.garvatia.aino.data.paging.ContactDraftPagingSource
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

class ContactRepositoryImpl(
    private val businessId: Long,
    private val financialYearId: Long,
    private val businessApiService: BusinessApiService
) :ContactRepository{
    override fun contactProductTradeListExportExcel(request: ContactProductTradeListRequest): Flow<State<FileResult>> {
            // Emits Loading first, then exactly one result state; all work, including saving the
            // file, runs on DIO.
            return flow<State<FileResult>> {
                emit(State.Loading)
                var state: State<FileResult>
                try {
                    val response = businessApiService.getContactProductTradeExportExcelData(
                        businessId, financialYearId, request
                    )
                    if (response.status.isSuccess()) {
                        // Only 200 OK carries the file; any other 2xx status, such as 204, is
                        // reported as an unknown error.
                        state = if (response.status == HttpStatusCode.OK) {
                            response.saveFile(
                                "contact_product_trade",
                                "xlsx",
                                "documents"
                            )

                        } else {

                            State.Error(unknownError.toThrowable())
                        }
                    } else {
                        // A failure while reading the error body becomes an unknown error here, so
                        // the outer handler never sees it as a network error.
                        try {
                            println("response: $response")
                            // Without a content type the error body cannot be parsed
                            if (response.contentType() == null) {
                                state = State.Error(unknownError.toThrowable())
                            } else {
                                val data: ErrorResponse =
                                    response.body()
                                state = State.Error(data.toThrowable())
                            }
                        } catch (ex: Throwable) {
                            // Cancellation must propagate so the collector stops, instead of being
                            // turned into an error state.
                            if (ex is CancellationException) throw ex
                            println("ex1: $ex")
                            state = State.Error(unknownError.toThrowable())
                        }
                    }
                } catch (ex: Throwable) {
                    // Rethrown for the same reason as above: a cancelled collector must not
                    // receive an error state.
                    if (ex is CancellationException) throw ex
                    println("ex2: $ex")
                    // IOException means the request did not complete, and
                    // NoTransformationFoundException means the body could not be converted to the
                    // expected type.
                    state = when (ex) {
                        is IOException -> State.Error(
                            ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable()
                        )

                        is NoTransformationFoundException -> State.Error(
                            ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable()
                        )

                        else -> State.Error(unknownError.toThrowable())
                    }
                }
                emit(state);
            }.flowOn(DIO)

    }
    override fun getContactDraftList(request: ContactDraftListRequest): Flow<PagingData<ContactDraftItemResponse>> {
        // The factory builds a new paging source on every refresh, because a PagingSource cannot
        // be reused after invalidation.
        return Pager(
            config = serverPagingConfig(),
            initialKey = null,
            pagingSourceFactory = {
                ContactDraftPagingSource(businessApiService, businessId, financialYearId, request)
            }).flow
    }
}
