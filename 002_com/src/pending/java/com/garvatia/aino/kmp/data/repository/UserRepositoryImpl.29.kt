package com.garvatia.aino.kmp.data.repository

import androidx.compose.runtime.internal.StabilityInferred
import com.garvatia.aino.data.model.ErrorResponse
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
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import java.io.IOException
import java.util.concurrent.CancellationException

@StabilityInferred(parameters = 0)
class UserRepositoryImpl(
        private val userApiService: UserApiService,
) : UserRepository {

    private companion object

    // Emits a loading state, calls the API and maps the response or any failure to a State, on the IO dispatcher.
    override fun logBusinessLogin(
        businessId: Long,
        financialYearId: Long
    ): Flow<State<String>> = flow {
            emit(State.Loading)
            val state = try {

                val response = userApiService.logBusinessLogin(businessId, financialYearId)

                if (response.status.isSuccess()) {

                    // Any 2xx status other than 200, such as 204, is reported as an unknown error
                    // rather than success.
                    if (response.status == HttpStatusCode.OK) {
                        // Success carries no payload, so collectors get only the status, never a
                        // String.
                        State.Success(null, response.status)
                    }
                    else {
                        State.Error(unknownError.toThrowable())
                    }
                }
                else {
                    try {
                        println("response: $response")
                        // Without a content type there is no body to decode, so a generic error is
                        // used instead of parsing ErrorResponse.
                        if (response.contentType() == null){
                            State.Error(unknownError.toThrowable())
                        }else{
                            val dan = response.body<ErrorResponse>()
                            State.Error(dan.toThrowable())
                        }
                    }
                    catch (ex : CancellationException){
                        // Cancellation is rethrown so that cancelling the collector stops the flow
                        // instead of becoming an error state.
                        throw ex
                    }
                    catch (ex: Throwable) {
                        println("ex1: $ex")
                        State.Error(unknownError.toThrowable())
                    }

                }
            }
            catch (ex : CancellationException){
                throw ex
            }
            catch (ex: IOException) {
                println("ex2: $ex")
                State.Error(
                    error = ErrorResponse(
                        status = StatusResponse.NetworkConnectionFiled,
                    ).toThrowable()
                )
            }
            catch (ex: NoTransformationFoundException) {
                // The body could not be converted to the expected type, so this is reported as
                // invalid received data.
                println("ex2: $ex")
                State.Error(
                    error = ErrorResponse(
                        status = StatusResponse.ReceivedDataNotValid,
                    ).toThrowable()
                )
            }
            catch (ex: Throwable) {
                println("ex2: $ex")
                State.Error(unknownError.toThrowable())
            }

            // Every collection emits exactly two values: Loading, then one final Success or Error.
            emit(state)

        }.flowOn(DIO)
}
