/*
 * Wraps the app's sign-in, sign-up, password-reset, token and update endpoints as suspend POST
 * calls on one Ktor HttpClient, each addressed by a typed resource from Api. Each method sends its
 * request model as a JSON body (resendCode sends none) and asks for JSON back. Each returns the
 * raw HttpResponse, so callers check status and decode bodies themselves. phone, signIn and
 * checkUpdate set AuthCircuitBreaker; the other six pass through whatever Auth handling the client
 * has. Only the injected client is held, so the calls carry no order of their own.
 */
package com.garvatia.aino.data.remote.api

import com.garvatia.aino.data.model.ChangeResetPasswordRequest
import com.garvatia.aino.data.model.CheckUpdateRequest
import com.garvatia.aino.data.model.CheckVerifyCodeRequest
import com.garvatia.aino.data.model.PhoneRequest
import com.garvatia.aino.data.model.RefreshTokenRequest
import com.garvatia.aino.data.model.SignInRequest
import com.garvatia.aino.data.model.SignUpRequest
import com.garvatia.aino.data.remote.resources.Api
import io.ktor.client.HttpClient
import io.ktor.client.plugins.auth.AuthCircuitBreaker
import io.ktor.client.plugins.resources.post
import io.ktor.client.request.accept
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.contentType

/**
 * setBody with a model object needs a JSON converter installed on this client; without one,
 * serializing the body fails when the request is built.
 */
class RootApiService(private val client: HttpClient) {

    suspend fun phone(phoneRequest: PhoneRequest): HttpResponse {
        return client.post(Api.Phone()) {
            // Keep the Auth plugin from handling this request.
            attributes.put(AuthCircuitBreaker, Unit)
            accept(ContentType.Application.Json)
            // The Content-Type header picks which converter serializes the body, so it must stay
            // JSON to match the Accept header and the models.
            contentType(ContentType.Application.Json)
            setBody(phoneRequest)
        }
    }

    suspend fun signIn(signInRequest: SignInRequest): HttpResponse {
        return client.post(Api.SignIn()) {
            // Keep the Auth plugin from handling this request.
            attributes.put(AuthCircuitBreaker, Unit)
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            setBody(signInRequest)
        }
    }

    /**
     * Takes the same PhoneRequest as phone, but without the circuit breaker the Auth plugin may
     * add credentials and react to a 401 here.
     */
    suspend fun resetPassword(phoneRequest: PhoneRequest): HttpResponse {
        return client.post(Api.ResetPassword()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            setBody(phoneRequest)
        }
    }

    suspend fun refreshToken(refreshTokenRequest: RefreshTokenRequest): HttpResponse {
        // Not exempted from the Auth plugin, so this call is handled like any authenticated
        // request.
        return client.post(Api.RefreshToken()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            setBody(refreshTokenRequest)
        }
    }

    suspend fun checkVerifyCode(checkVerifyCodeRequest: CheckVerifyCodeRequest): HttpResponse {
        return client.post(Api.CheckVerifyCode()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            setBody(checkVerifyCodeRequest)
        }
    }

    suspend fun resendCode(): HttpResponse {
        // Empty POST: only an Accept header is set, with no body or Content-Type.
        return client.post(Api.ResendCode()) {
            accept(ContentType.Application.Json)
        }
    }

    suspend fun signUp(signUpRequest: SignUpRequest): HttpResponse {
        return client.post(Api.SignUp()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            setBody(signUpRequest)
        }
    }

    suspend fun changeResetPassword(changeResetPasswordRequest: ChangeResetPasswordRequest): HttpResponse {
        return client.post(Api.ChangeResetPassword()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            setBody(changeResetPasswordRequest)
        }
    }

    suspend fun checkUpdate(checkUpdateRequest: CheckUpdateRequest): HttpResponse {
        return client.post(Api.CheckUpdate()) {
            // Keep the Auth plugin from handling this request.
            attributes.put(AuthCircuitBreaker, Unit)
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            setBody(checkUpdateRequest)
        }
    }
}
