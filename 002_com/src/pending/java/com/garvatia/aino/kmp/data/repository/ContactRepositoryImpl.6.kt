package com.garvatia.aino.kmp.data.repository

import androidx.paging.Pager
import androidx.paging.PagingData
import com.garvatia.aino.data.model.ContactTransactionDetailsItemResponse
import com.garvatia.aino.data.model.ContactTransactionListRequest
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.FileResult
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.data.model.toThrowable
import com.garvatia.aino.data.paging.ContactTransactionDetailsPagingSource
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

/**
 * Contact repository backed by the business API, scoped to one business and financial year.
 */
class ContactRepositoryImpl(
    private val businessId: Long,
    private val financialYearId: Long,
    private val businessApiService: BusinessApiService
) : ContactRepository {

    override fun contactTransactionListExportExcel(request: ContactTransactionListRequest): Flow<State<FileResult>> {
        return flow {
            // Collectors always see Loading first, then exactly one result state.
            emit(
                State.Loading
            )

            val response = try {
                val response =
                    businessApiService.getContactTransactionExportExcelData(
                        businessId,
                        financialYearId,
                        request
                    )

                if (response.status.isSuccess()) {
                    // Only 200 is saved as a file; any other 2xx status, such as 204, ends as an
                    // unknown error.
                    if (response.status == HttpStatusCode.OK) {
                        // Stores the Excel body as a file and yields its state
                        response.saveFile(
                            filePrefix = "contact_transaction",
                            fileExtension = "xlsx",
                            typeDirectory = "documents"
                        )
                    } else {
                        State.Error(unknownError.toThrowable())
                    }

                } else {
                    try {
                        println("response: $response")
                        // Only a typed body can be read as an ErrorResponse
                        if (response.contentType() != null) {
                            val error = response.body<ErrorResponse>()
                            State.Error(error.toThrowable())
                        } else {
                            State.Error(unknownError.toThrowable())
                        }
                    } catch (e: CancellationException) {
                        // Rethrown so cancelling the collector stops the flow instead of being
                        // reported as an error state.
                        throw e
                    } catch (e: Throwable) {
                        println("ex1: $e")
                        // If the error body cannot be read as an ErrorResponse, the caller still
                        // gets a generic error.
                        State.Error(unknownError.toThrowable())
                    }
                }

            } catch (e: CancellationException) {
                // Cancellation must propagate; every other failure below is turned into an emitted
                // State.Error.
                throw e
            } catch (e: Throwable) {
                println("ex2: $e")
                // IOException means the request or transfer failed. NoTransformationFoundException
                // means the body could not be converted to the requested type.
                when (e) {
                    is IOException -> {
                        State.Error(
                            ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable()
                        )
                    }

                    is NoTransformationFoundException -> {
                        State.Error(
                            ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable()
                        )
                    }

                    else -> {
                        State.Error(unknownError.toThrowable())
                    }
                }
            }

            emit(response)
        }.flowOn(
            DIO
        )

    }

    override fun getContactTransactionDetailsList(request: ContactTransactionListRequest): Flow<PagingData<ContactTransactionDetailsItemResponse>> {
        // Paging needs a new source each time the old one is invalidated, so this lambda builds a
        // fresh instance on every call, with the same scope and request.
        val pagingSourceFactory =
            {
                ContactTransactionDetailsPagingSource(
                    businessApiService,
                    businessId,
                    financialYearId,
                    request
                )
            }

        return Pager(
            config = serverPagingConfig(),
            pagingSourceFactory = pagingSourceFactory
        ).flow
    }


}
