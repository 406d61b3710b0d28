package com.garvatia.aino.kmp.data.repository

import androidx.paging.Pager
import androidx.paging.PagingData
import com.garvatia.aino.data.model.ContactItemResponse
import com.garvatia.aino.data.model.ContactListRequest
import com.garvatia.aino.data.model.ContactOperationRequest
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.IdResponse
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.data.model.toThrowable
import com.garvatia.aino.data.paging.ContactPagingSource
import com.garvatia.aino.data.remote.api.BusinessApiService
import com.garvatia.aino.extetion.unknownError
import com.garvatia.aino.platform.DIO
import io.ktor.client.call.NoTransformationFoundException
import io.ktor.client.call.body
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import java.io.IOException
import java.util.concurrent.CancellationException

class ContactRepositoryImpl(
    private val businessId: Long,
    private val financialYearId: Long,
    private val businessApiService: BusinessApiService
) : ContactRepository {

    override fun getContactData(
        contactListRequest: ContactListRequest
    ): Flow<PagingData<ContactItemResponse>> {
        return Pager(
            config = serverPagingConfig(),
            pagingSourceFactory = {
                ContactPagingSource(
                    businessApiService,
                    businessId,
                    financialYearId,
                    contactListRequest
                )
            }
        ).flow
    }

    /**
     * Emits loading, then the outcome of the add-contact request.
     */
    override fun addContact(
        contactData: ContactOperationRequest
    ): Flow<State<IdResponse>> {
        return flow {
            emit(State.Loading)
            val state: State<IdResponse> = try {
                val response = businessApiService.addContact(
                    businessId,
                    financialYearId,
                    contactData
                )
                if (response.status.isSuccess()) {
                    // Only 200 counts as success; any other 2xx status, such as 201 or 204, is
                    // reported as an unknown error.
                    if (response.status == HttpStatusCode.OK) {
                        State.Success(response.body<IdResponse>(), response.status)
                    } else State.Error(unknownError.toThrowable())
                } else {
                    println("response: $response")
                    try {
                        // The error body is decoded only when the response declares a content
                        // type; otherwise there is nothing to parse.
                        if (response.contentType() != null)
                            State.Error(
                                response.body<ErrorResponse>().toThrowable()
                            )
                        else State.Error(unknownError.toThrowable())
                    } catch (ex: Throwable) {
                        // Cancellation raised while decoding the error body must also propagate
                        // rather than become an error state.
                        if (ex is CancellationException) throw ex
                        println("ex1: $ex")
                        State.Error(unknownError.toThrowable())
                    }
                }
            } catch (ex: Throwable) {
                // Rethrowing cancellation keeps a cancelled collector from being turned into an
                // error state; every other throwable becomes State.Error.
                if (ex is CancellationException) throw ex
                println("ex2: $ex")
                // IOException means a network failure, and NoTransformationFoundException means
                // the body could not be decoded.
                val error = when (ex) {
                    is IOException ->
                        ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable()

                    is NoTransformationFoundException ->
                        ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable()

                    else -> unknownError.toThrowable()
                }
                State.Error(error)
            }
            // Exactly one terminal state always follows Loading.
            emit(state)
        }.flowOn(DIO)
    }
}
