package com.garvatia.aino.kmp.data.repository

import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.MembershipIdRequest
import com.garvatia.aino.data.model.MembershipOperationResponse
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.data.model.toThrowable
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
    private val userApiService: UserApiService
) : UserRepository {


    // Emits Loading, then either the parsed membership detail or an error state.
    override fun getMembershipDetail(
        businessId: Long,
        membershipIdRequest: MembershipIdRequest,
        financialYearId: Long?
    ): Flow<State<MembershipOperationResponse>> = flow {
        emit(State.Loading)
        val state = try {
            val response = userApiService.getMembershipDetail(businessId, membershipIdRequest, financialYearId)

            if (response.status.isSuccess()) {
                // Only 200 parses the body; any other 2xx status, such as 201 or 204, becomes an
                // unknown error.
                when (response.status) {
                    HttpStatusCode.OK -> {
                        val data: MembershipOperationResponse = response.body()
                        State.Success(data, response.status)
                    }

                    else -> {
                        State.Error(unknownError.toThrowable())
                    }
                }
            } else {
                try {
                    println("response: $response")
                    // Without a content type there is nothing to decode as ErrorResponse, so a
                    // generic error is used.
                    if (response.contentType() == null) {
                        State.Error(unknownError.toThrowable())
                    } else {
                        val data: ErrorResponse = response.body()
                        State.Error(data.toThrowable())
                    }
                } catch (ex: Throwable) {
                    // Cancellation is rethrown rather than turned into an error state, so a
                    // cancelled collector stops instead of receiving an Error.
                    if (ex is CancellationException) throw ex
                    println("ex1: $ex")
                    State.Error(unknownError.toThrowable())
                }
            }

        } catch (ex: Throwable) {
            if (ex is CancellationException) throw ex
            println("ex2: $ex")
            // Transport failures and undecodable bodies get their own statuses; everything else is
            // an unknown error.
            when (ex) {
                is IOException -> State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                is NoTransformationFoundException -> State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                else -> State.Error(unknownError.toThrowable())
            }
        }
        // Emitting outside the try keeps exceptions thrown downstream from being caught here as
        // network errors.
        emit(state)
    }.flowOn(DIO)

    private companion object
}
