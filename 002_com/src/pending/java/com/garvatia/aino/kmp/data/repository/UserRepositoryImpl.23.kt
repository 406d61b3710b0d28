package com.garvatia.aino.kmp.data.repository

import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.MembershipDataResponse
import com.garvatia.aino.data.model.MembershipListRequest
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.toThrowable
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.data.remote.api.UserApiService
import com.garvatia.aino.extetion.unknownError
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

class UserRepositoryImpl(
    private val userApiService: UserApiService,
) : UserRepository {
    // Emits a loading state, requests the membership data, maps the response
    // or any failure to a state, and emits that state on the IO dispatcher.
    override fun getMembershipList(
        businessId: Long,
        membershipListRequest: MembershipListRequest,
        financialYearId: Long?
    ): Flow<State<MembershipDataResponse>> = flow {
        emit(State.Loading)

        val state = try {
            val response =
                userApiService.getMembershipList(businessId, membershipListRequest, financialYearId)
            if (response.status.isSuccess()) {
                // Only 200 is parsed. Any other 2xx, such as 204 with no body, becomes an unknown
                // error.
                if (response.status == HttpStatusCode.OK) {
                    val data: MembershipDataResponse =
                        response.body<MembershipDataResponse>()
                    State.Success(data, response.status)
                } else {
                    State.Error(unknownError.toThrowable())
                }
            } else {
                // A failure while reading the error body is caught here. It always yields an
                // unknown error rather than the network or invalid-data states of the outer catch.
                try {
                    println("response: $response")

                    // Try to parse as ErrorResponse only if a content type is present
                    if (response.contentType() == null) {
                        State.Error(unknownError.toThrowable())
                    } else {
                        val data: ErrorResponse = response.body<ErrorResponse>()
                        State.Error(data.toThrowable())
                    }
                } catch (ex: Throwable) {
                    // Cancellation is rethrown so that a cancelled collector stops the flow
                    // instead of receiving an error state. The outer catch does the same.
                    if (ex is CancellationException) throw ex
                    println("ex1: $ex")
                    State.Error(unknownError.toThrowable())
                }
            }
        } catch (ex: Throwable) {
            if (ex is CancellationException) throw ex
            println("ex2: $ex")
            // IOException means the request or read failed. NoTransformationFoundException means
            // the body could not be converted to the expected type.
            when (ex) {
                is IOException ->
                    State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())

                is NoTransformationFoundException ->
                    State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())

                else -> State.Error(unknownError.toThrowable())
            }
        }

        // Unless cancelled, exactly one state follows Loading.
        emit(state)
    }.flowOn(DIO)

    private companion object
}
