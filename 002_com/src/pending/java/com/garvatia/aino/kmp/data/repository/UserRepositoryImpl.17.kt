package com.garvatia.aino.kmp.data.repository

import com.garvatia.aino.data.model.BackupItemResponse
import com.garvatia.aino.data.model.BackupType
import com.garvatia.aino.data.model.BusinessSubscriptionDataResponse
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.data.model.toThrowable
import com.garvatia.aino.data.paging.BackupPagingSource
import com.garvatia.aino.data.remote.api.UserApiService
import com.garvatia.aino.extetion.unknownError
import com.garvatia.aino.platform.DIO
import io.ktor.client.call.NoTransformationFoundException
import io.ktor.client.call.body
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import androidx.paging.Pager
import androidx.paging.PagingData
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import java.io.IOException
import java.util.concurrent.CancellationException

class UserRepositoryImpl(
    private val userApiService: UserApiService
) : UserRepository {

    override fun getBackupData(
        businessId: Long,
        type: BackupType
    ): Flow<PagingData<BackupItemResponse>> {

        // Pager calls the factory again on each invalidation, so it must build a new paging source
        // every time.
        return Pager(
            config = serverPagingConfig(),
            pagingSourceFactory = {
                BackupPagingSource(
                    userApiService = userApiService,
                    businessId = businessId,
                    type = type
                )
            }
        ).flow
    }

    override fun getBusinessSubscriptions(
        businessId: Long
    ): Flow<State<BusinessSubscriptionDataResponse>> =
        flow {
            // Collectors always see Loading first, then exactly one Success or Error.
            emit(State.Loading)
            val result: State<BusinessSubscriptionDataResponse> = try {

                val response = userApiService.getBusinessSubscriptionPlanList(businessId)
                if (response.status.isSuccess()) {

                    // Any 2xx other than 200 (e.g. 204) is an unknown error; only 200 is read as a
                    // subscription body.
                    if (response.status == HttpStatusCode.OK) {
                        State.Success(response.body<BusinessSubscriptionDataResponse>(), response.status )
                    } else {
                        State.Error(unknownError.toThrowable())
                    }
                } else {
                    // Failures while reading the error body fall back to an unknown error
                    try {
                        println("response: $response")

                        // Without a content type the body cannot be read as ErrorResponse.
                        if (response.contentType() == null) {
                            State.Error(unknownError.toThrowable())
                        } else {
                            State.Error(response.body<ErrorResponse>().toThrowable())
                        }
                    } catch (e: Throwable) {
                        if (e is CancellationException) throw e
                        println("ex1: $e")
                        State.Error(unknownError.toThrowable())
                    }
                }

            } catch (e: Throwable) {
                // Rethrown so coroutine cancellation still propagates instead of becoming an error
                // state.
                if (e is CancellationException) throw e
                println("ex2: $e")
                // IOException means the network failed; NoTransformationFoundException means the
                // body could not be converted.
                when (e) {

                    is IOException -> {
                        State.Error(ErrorResponse(statusCode = StatusResponse.NetworkConnectionFiled).toThrowable())
                    }

                    is NoTransformationFoundException -> {

                        State.Error(ErrorResponse(statusCode = StatusResponse.ReceivedDataNotValid).toThrowable())
                    }

                    else -> {
                        State.Error(unknownError.toThrowable())
                    }

                }
            }
            // Emitted outside the try so exceptions thrown downstream of emit are never caught and
            // turned into an error state.
            emit(result)
        }.flowOn(DIO)
}
