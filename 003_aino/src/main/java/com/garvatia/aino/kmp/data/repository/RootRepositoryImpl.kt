/*
 * Wraps each RootApiService call in a cold Flow that first emits State.Loading and then one final
 * State, so callers watch a request's progress rather than handling exceptions. Each method except
 * splash takes the same path: call the service, decode the typed body on a 200 (phone also accepts
 * a 201 with no body), decode an ErrorResponse from non-2xx replies, and map thrown exceptions to
 * ErrorResponse-based errors through toThrowable. Nothing is shared between calls but the injected
 * rootApiService, and each collection of a returned flow sends a fresh request. flowOn(DIO) moves
 * the service call and body decoding into the DIO context, while values are still received in the
 * collector's context.
 */
package com.garvatia.aino.kmp.data.repository

import com.garvatia.aino.data.model.ApiTokenResponse
import com.garvatia.aino.data.model.AppUpdateResponse
import com.garvatia.aino.data.model.ChangeResetPasswordRequest
import com.garvatia.aino.data.model.CheckUpdateRequest
import com.garvatia.aino.data.model.CheckVerifyCodeRequest
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.PhoneRequest
import com.garvatia.aino.data.model.SignInRequest
import com.garvatia.aino.data.model.SignUpRequest
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.data.model.VerificationCodeResponse
import com.garvatia.aino.data.model.VerifyDataResponse
import com.garvatia.aino.data.model.toThrowable
import com.garvatia.aino.data.remote.api.RootApiService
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

/**
 * The only field is rootApiService, and no result is cached, so a request's outcome is known only
 * through the flow that started it.
 */
class RootRepositoryImpl(
    private val rootApiService: RootApiService
): RootRepository {
    override fun splash(): Flow<Boolean> {
       return  flow<Boolean> {

        }.flowOn(DIO)
    }

    /**
     * A collector first receives State.Loading, then one Success or Error. Nothing is sent until
     * the flow is collected, and collecting it twice calls rootApiService.phone twice.
     */
    override fun phone(phoneRequest: PhoneRequest): Flow<State<ApiTokenResponse>> {
    return flow {
            emit(State.Loading)
            // The resulting state is emitted once, outside the try blocks
            val state: State<ApiTokenResponse> = try {
                // Exceptions thrown by the call itself, such as an IOException when the connection
                // fails, skip the status checks and go to the outer catch below.
                val response = rootApiService.phone(phoneRequest)

                // isSuccess covers codes 200 to 299. Any 2xx other than the ones matched below
                // ends as unknownError rather than entering the error-body branch.
                if (response.status.isSuccess()){

                    when(response.status){
                        HttpStatusCode.OK->{
                            val resp = response.body<ApiTokenResponse>()
                            State.Success(resp, response.status)
                        }
                        // This is the only success that decodes no body: the Success holds null
                        // data alongside the Created status, so whoever consumes phone must handle
                        // a null payload.
                        HttpStatusCode.Created->{
                            State.Success(null, response.status)
                        }
                        else->{
                            // For example, a 202 Accepted or 204 No Content lands here and is
                            // reported as unknownError even though the server signalled success.
                            State.Error(unknownError.toThrowable())
                        }

                    }
                }else {
                 try {
                     // Prints the response line to standard output before the body is read; the
                     // ex1 and ex2 prefixes below show which catch handled a failure.
                     println("response: $response")
                     // Without a Content-Type header the body is never decoded. For example, a
                     // bare 502 with no headers becomes unknownError.
                     if (response.contentType() == null) {
                         State.Error(unknownError.toThrowable())
                     } else {
                         // A failure while decoding the error body is caught by the inner catch,
                         // so it never reaches the outer NoTransformationFoundException branch and
                         // yields unknownError instead of ReceivedDataNotValid.
                         val resp = response.body<ErrorResponse>()

                         State.Error(resp.toThrowable())

                     }
                 }catch (ex:Throwable){
                     // Rethrowing lets cancellation of the collecting coroutine stop the flow
                     // instead of being turned into an error state.
                     if (ex is CancellationException) throw ex
                     println("ex1: $ex")
                     State.Error(unknownError.toThrowable())
                 }


                }
            } catch (ex: Throwable) {
                if (ex is CancellationException) throw ex
                println("ex2: $ex")
                // Only failures from the service call or from decoding a 200 body reach this
                // point. An IOException becomes NetworkConnectionFiled. A
                // NoTransformationFoundException, where a 200 body could not be converted to
                // ApiTokenResponse, becomes ReceivedDataNotValid. Anything else becomes
                // unknownError.
                when (ex) {
                    is IOException ->
                        State.Error(
                            ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable()
                        )

                    is NoTransformationFoundException ->
                        State.Error(
                            ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable()
                        )

                    else -> State.Error(unknownError.toThrowable())
                }
            }
            // Because the emit sits outside the try, an exception thrown by the collector while
            // handling this value is not caught by the catches above and recast as an error state.
            emit(state)

        }.flowOn(DIO)
    }

    /**
     * Same flow as phone, except that only 200 counts as success. A 201 from sign-in ends as
     * unknownError.
     */
    override fun signIn(signInRequest: SignInRequest): Flow<State<ApiTokenResponse>> {
        return flow {
            emit(State.Loading)
            val state: State<ApiTokenResponse> = try {
                val response = rootApiService.signIn(signInRequest)

                if (response.status.isSuccess()){

                    when(response.status){
                        // For example, a 200 with a decodable ApiTokenResponse gives Success(resp,
                        // OK). A 200 whose body cannot be converted throws from body and is mapped
                        // by the outer catch.
                        HttpStatusCode.OK->{
                            val resp = response.body<ApiTokenResponse>()
                            State.Success(resp, response.status)
                        }

                        else->{
                            State.Error(unknownError.toThrowable())
                        }

                    }
                }else {
                    try {
                        println("response: $response")
                        if (response.contentType() == null) {
                            State.Error(unknownError.toThrowable())
                        } else {
                            // A 401 or 400 that carries an ErrorResponse JSON becomes State.Error
                            // built from that response, so whatever details the server sends are
                            // kept only on this path.
                            val resp = response.body<ErrorResponse>()

                            State.Error(resp.toThrowable())

                        }
                    }catch (ex:Throwable){
                        if (ex is CancellationException) throw ex
                        println("ex1: $ex")
                        State.Error(unknownError.toThrowable())
                    }


                }
            } catch (ex: Throwable) {
                if (ex is CancellationException) throw ex
                println("ex2: $ex")
                when (ex) {
                    is IOException ->
                        State.Error(
                            ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable()
                        )

                    is NoTransformationFoundException ->
                        State.Error(
                            ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable()
                        )

                    else -> State.Error(unknownError.toThrowable())
                }
            }
            emit(state)

        }.flowOn(DIO)

    }

    /**
     * Sends the same PhoneRequest type as phone but to the reset call, and unlike phone it rejects
     * a 201. Only a 200 with an ApiTokenResponse body succeeds.
     */
    override fun resetPassword(phoneRequest: PhoneRequest): Flow<State<ApiTokenResponse>> {
        return flow {
            emit(State.Loading)
            val state: State<ApiTokenResponse> = try {
                val response = rootApiService.resetPassword(phoneRequest)

                if (response.status.isSuccess()){
                    when(response.status){
                        HttpStatusCode.OK->{
                            val resp = response.body<ApiTokenResponse>()
                            State.Success(resp, response.status)
                        }

                        else->{
                            State.Error(unknownError.toThrowable())
                        }

                    }
                }else {
                    try {
                        println("response: $response")
                        // As in the other methods, a missing Content-Type is the only check made
                        // before decoding. A present but non-JSON type is attempted, and if
                        // decoding fails the inner catch handles it.
                        if (response.contentType() == null) {
                            State.Error(unknownError.toThrowable())
                        } else {
                            val resp = response.body<ErrorResponse>()

                            State.Error(resp.toThrowable())

                        }
                    }catch (ex:Throwable){
                        if (ex is CancellationException) throw ex
                        println("ex1: $ex")
                        State.Error(unknownError.toThrowable())
                    }


                }
            } catch (ex: Throwable) {
                if (ex is CancellationException) throw ex
                println("ex2: $ex")
                when (ex) {
                    is IOException ->
                        State.Error(
                            ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable()
                        )

                    is NoTransformationFoundException ->
                        State.Error(
                            ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable()
                        )

                    else -> State.Error(unknownError.toThrowable())
                }
            }
            emit(state)

        }.flowOn(DIO)

    }

    /**
     * Decodes VerifyDataResponse instead of ApiTokenResponse. Status handling and exception
     * mapping match signIn.
     */
    override fun checkVerifyCode(checkVerifyCodeRequest: CheckVerifyCodeRequest): Flow<State<VerifyDataResponse>> {
         return flow {
            emit(State.Loading)
            val state: State<VerifyDataResponse> = try {
                val response = rootApiService.checkVerifyCode(checkVerifyCodeRequest)

                if (response.status.isSuccess()){
                    when(response.status){
                        HttpStatusCode.OK->{
                            val resp = response.body<VerifyDataResponse>()
                            State.Success(resp, response.status)
                        }
                        else->{
                            State.Error(unknownError.toThrowable())
                        }

                    }
                }else {
                    try {
                        println("response: $response")
                        if (response.contentType() == null) {
                            State.Error(unknownError.toThrowable())
                        } else {
                            val resp = response.body<ErrorResponse>()

                            State.Error(resp.toThrowable())

                        }
                    }catch (ex:Throwable){
                        if (ex is CancellationException) throw ex
                        println("ex1: $ex")
                        State.Error(unknownError.toThrowable())
                    }


                }
            } catch (ex: Throwable) {
                // A NoTransformationFoundException here means a 200 body could not be converted to
                // VerifyDataResponse, and it is reported as ReceivedDataNotValid.
                if (ex is CancellationException) throw ex
                println("ex2: $ex")
                when (ex) {
                    is IOException ->
                        State.Error(
                            ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable()
                        )

                    is NoTransformationFoundException ->
                        State.Error(
                            ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable()
                        )

                    else -> State.Error(unknownError.toThrowable())
                }
            }
            emit(state)

        }.flowOn(DIO)

    }

    /**
     * Takes no argument and passes none to rootApiService.resendCode. A 200 is decoded as
     * VerificationCodeResponse.
     */
    override fun resendCode(): Flow<State<VerificationCodeResponse>> {
         return flow{
             emit(State.Loading)
             val state: State<VerificationCodeResponse> = try {
                 val response = rootApiService.resendCode()

                 if (response.status.isSuccess()){

                     when(response.status){
                         HttpStatusCode.OK->{
                             val resp = response.body<VerificationCodeResponse>()
                             State.Success(resp, response.status)
                         }
                         else->{
                             State.Error(unknownError.toThrowable())
                         }

                     }
                 }else {
                     try {
                         println("response: $response")
                         if (response.contentType() == null) {
                             State.Error(unknownError.toThrowable())
                         } else {
                             // Only non-2xx replies reach this decode. A 2xx other than 200 has
                             // already become unknownError above without its body being read.
                             val resp = response.body<ErrorResponse>()

                             State.Error(resp.toThrowable())

                         }
                     }catch (ex:Throwable){
                         if (ex is CancellationException) throw ex
                         println("ex1: $ex")
                         State.Error(unknownError.toThrowable())
                     }


                 }
             } catch (ex: Throwable) {
                 if (ex is CancellationException) throw ex
                 println("ex2: $ex")
                 when (ex) {
                     is IOException ->
                         State.Error(
                             ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable()
                         )

                     is NoTransformationFoundException ->
                         State.Error(
                             ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable()
                         )

                     else -> State.Error(unknownError.toThrowable())
                 }
             }
             emit(state)

         }.flowOn(DIO)

    }

    /**
     * Sends the SignUpRequest and expects an ApiTokenResponse on 200. Like signIn, it treats a 201
     * as unknownError, unlike phone.
     */
    override fun signUp(signUpRequest: SignUpRequest): Flow<State<ApiTokenResponse>> {
        return flow {
            emit(State.Loading)
            val state: State<ApiTokenResponse> = try {
                val response = rootApiService.signUp(signUpRequest)

                if (response.status.isSuccess()){

                    when(response.status){
                        HttpStatusCode.OK->{
                            val resp = response.body<ApiTokenResponse>()
                            State.Success(resp, response.status)
                        }

                        else->{
                            State.Error(unknownError.toThrowable())
                        }

                    }
                }else {
                    try {
                        println("response: $response")
                        // The error-body path is checked in a fixed order: first the header, then
                        // decoding, then the inner catch as the fallback. Each step ends in
                        // State.Error, never in Success.
                        if (response.contentType() == null) {
                            State.Error(unknownError.toThrowable())
                        } else {
                            val resp = response.body<ErrorResponse>()

                            State.Error(resp.toThrowable())

                        }
                    }catch (ex:Throwable){
                        if (ex is CancellationException) throw ex
                        println("ex1: $ex")
                        State.Error(unknownError.toThrowable())
                    }


                }
            } catch (ex: Throwable) {
                if (ex is CancellationException) throw ex
                println("ex2: $ex")
                when (ex) {
                    is IOException ->
                        State.Error(
                            ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable()
                        )

                    is NoTransformationFoundException ->
                        State.Error(
                            ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable()
                        )

                    else -> State.Error(unknownError.toThrowable())
                }
            }
            emit(state)

        }.flowOn(DIO)

    }

    /**
     * Sends the ChangeResetPasswordRequest and returns an ApiTokenResponse on 200, with the same
     * mapping as signIn.
     */
    override fun changeResetPassword(changeResetPasswordRequest: ChangeResetPasswordRequest): Flow<State<ApiTokenResponse>> {
        return flow {
            emit(State.Loading)
            val state: State<ApiTokenResponse> = try {
                val response = rootApiService.changeResetPassword(changeResetPasswordRequest)

                if (response.status.isSuccess()){
                    when(response.status){
                        HttpStatusCode.OK->{
                            val resp = response.body<ApiTokenResponse>()
                            State.Success(resp, response.status)
                        }

                        else->{
                            State.Error(unknownError.toThrowable())
                        }

                    }
                }else {
                    try {
                        println("response: $response")
                        if (response.contentType() == null) {
                            State.Error(unknownError.toThrowable())
                        } else {
                            val resp = response.body<ErrorResponse>()

                            State.Error(resp.toThrowable())

                        }
                    }catch (ex:Throwable){
                        if (ex is CancellationException) throw ex
                        println("ex1: $ex")
                        State.Error(unknownError.toThrowable())
                    }


                }
            } catch (ex: Throwable) {
                // Cancellation is checked before the when, since otherwise it would fall into the
                // else branch and be emitted as unknownError.
                if (ex is CancellationException) throw ex
                println("ex2: $ex")
                when (ex) {
                    is IOException ->
                        State.Error(
                            ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable()
                        )

                    is NoTransformationFoundException ->
                        State.Error(
                            ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable()
                        )

                    else -> State.Error(unknownError.toThrowable())
                }
            }
            emit(state)

        }.flowOn(DIO)

    }

    /**
     * Sends the CheckUpdateRequest and decodes AppUpdateResponse on 200. Every other outcome
     * follows the shared error mapping.
     */
    override fun checkUpdate(checkUpdateRequest: CheckUpdateRequest): Flow<State<AppUpdateResponse>> {
            return flow {
                emit(State.Loading)
                val state: State<AppUpdateResponse> = try {
                    val response = rootApiService.checkUpdate(checkUpdateRequest)

                    if (response.status.isSuccess()){
                        when(response.status){
                            HttpStatusCode.OK->{
                                val resp = response.body<AppUpdateResponse>()
                                State.Success(resp, response.status)
                            }

                            else->{
                                State.Error(unknownError.toThrowable())
                            }

                        }
                    }else {
                        try {
                            println("response: $response")
                            if (response.contentType() == null) {
                                State.Error(unknownError.toThrowable())
                            } else {
                                val resp = response.body<ErrorResponse>()

                                State.Error(resp.toThrowable())

                            }
                        }catch (ex:Throwable){
                            if (ex is CancellationException) throw ex
                            println("ex1: $ex")
                            State.Error(unknownError.toThrowable())
                        }


                    }
                } catch (ex: Throwable) {
                    // Both catches test for cancellation, because the inner one sees failures only
                    // while an error body is read, and this one sees everything else.
                    if (ex is CancellationException) throw ex
                    println("ex2: $ex")
                    when (ex) {
                        is IOException ->
                            State.Error(
                                ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable()
                            )

                        is NoTransformationFoundException ->
                            State.Error(
                                ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable()
                            )

                        else -> State.Error(unknownError.toThrowable())
                    }
                }
                // After this value the flow completes normally even on failure. Errors travel as
                // State.Error values rather than exceptions; only cancellation is rethrown.
                emit(state)

            }.flowOn(DIO)

    }


}
