/*
 * Declares the sign-in and startup contract: a splash check, phone, sign-in, sign-up and
 * password-reset steps, code verification and resend, and an app update check. Every call except
 * splash wraps its result in State.
 */
package com.garvatia.aino.kmp.data.repository

import com.garvatia.aino.data.model.ApiTokenResponse
import com.garvatia.aino.data.model.AppUpdateResponse
import com.garvatia.aino.data.model.ChangeResetPasswordRequest
import com.garvatia.aino.data.model.CheckUpdateRequest
import com.garvatia.aino.data.model.CheckVerifyCodeRequest
import com.garvatia.aino.data.model.PhoneRequest
import com.garvatia.aino.data.model.SignInRequest
import com.garvatia.aino.data.model.SignUpRequest
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.VerificationCodeResponse
import com.garvatia.aino.data.model.VerifyDataResponse

import kotlinx.coroutines.flow.Flow

interface RootRepository {
    /**
     * splash emits a plain Boolean with no State wrapper to inspect.
     */
    fun splash(): Flow<Boolean>
    /**
     * Phone, sign-in, reset, sign-up and change-reset-password all yield ApiTokenResponse, so
     * callers can handle their results the same way.
     */
    fun phone(phoneRequest: PhoneRequest): Flow<State<ApiTokenResponse>>
    fun signIn(signInRequest: SignInRequest): Flow<State<ApiTokenResponse>>
    fun resetPassword(phoneRequest: PhoneRequest): Flow<State<ApiTokenResponse>>
    fun checkVerifyCode(checkVerifyCodeRequest: CheckVerifyCodeRequest): Flow<State<VerifyDataResponse>>
    /**
     * resendCode takes no request, so its target has to come from somewhere outside this call.
     */
    fun resendCode(): Flow<State<VerificationCodeResponse>>
    fun signUp(signUpRequest: SignUpRequest): Flow<State<ApiTokenResponse>>
    fun changeResetPassword(changeResetPasswordRequest: ChangeResetPasswordRequest): Flow<State<ApiTokenResponse>>
    fun checkUpdate(checkUpdateRequest: CheckUpdateRequest): Flow<State<AppUpdateResponse>>
}
