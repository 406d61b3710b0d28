/*
 * Exposes one Compose-observable state per account operation, each starting at State.Empty. Every
 * public method launches a coroutine in viewModelScope, which is cancelled when the view model is
 * cleared. That coroutine collects a repository flow, first setting the matching state to
 * State.Loading through onStart and then assigning each emitted State in turn, so the UI sees
 * Loading followed by the repository's results. Sign-in, registration, verification and
 * password-reset calls go to rootRepository, while profile, password and mobile-number changes go
 * to userRepository.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.garvatia.aino.data.model.ApiTokenResponse
import com.garvatia.aino.data.model.ChangeInformationRequest
import com.garvatia.aino.data.model.ChangePasswordRequest
import com.garvatia.aino.data.model.ChangeResetPasswordRequest
import com.garvatia.aino.data.model.CheckVerifyCodeRequest
import com.garvatia.aino.data.model.PhoneRequest
import com.garvatia.aino.data.model.SignInRequest
import com.garvatia.aino.data.model.SignUpRequest
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.UserInformationResponse
import com.garvatia.aino.data.model.VerificationCodeResponse
import com.garvatia.aino.data.model.VerifyDataResponse
import com.garvatia.aino.kmp.data.repository.RootRepository
import com.garvatia.aino.kmp.data.repository.UserRepository

import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.onStart

/**
 * Both repositories come in through the constructor. Each method writes only its own state field,
 * except that splash and phone both write phoneData.
 */
class UserViewModel(private val rootRepository: RootRepository, private val userRepository: UserRepository) :
    ViewModel() {

    /**
     * Shared by splash and phone. splash only sets it to Loading, so it stays Loading after splash
     * until phone emits a result.
     */
    val phoneData: MutableState<State<ApiTokenResponse>> = mutableStateOf(State.Empty)

    val signInData: MutableState<State<ApiTokenResponse>> = mutableStateOf(State.Empty)

    val resetPasswordData: MutableState<State<ApiTokenResponse>> = mutableStateOf(State.Empty)

    /**
     * Unlike the token-bearing states, this one carries a VerifyDataResponse.
     */
    val checkVerifyCodeData: MutableState<State<VerifyDataResponse>> = mutableStateOf(State.Empty)

    val resendCodeData: MutableState<State<VerificationCodeResponse>> = mutableStateOf(State.Empty)

    val signUpData: MutableState<State<ApiTokenResponse>> = mutableStateOf(State.Empty)

    val changeResetPasswordData: MutableState<State<ApiTokenResponse>> = mutableStateOf(State.Empty)

    val userInformationData: MutableState<State<UserInformationResponse>> = mutableStateOf(State.Empty)

    /**
     * changeInformationData and changePasswordData carry a plain String payload rather than a
     * response model.
     */
    val changeInformationData: MutableState<State<String>> = mutableStateOf(State.Empty)

    val changePasswordData: MutableState<State<String>> = mutableStateOf(State.Empty)

    /**
     * Filled from userRepository, but it carries an ApiTokenResponse like the sign-in states.
     */
    val changeMobileNumberData: MutableState<State<ApiTokenResponse>> = mutableStateOf(State.Empty)

    /**
     * The flow still has to be collected for its work to run, because Kotlin flows are cold. The
     * empty collect block drains it without storing anything.
     */
    fun splash() {
        viewModelScope.launch {
            rootRepository.splash().onStart {
                phoneData.value = State.Loading
            }.collect {
                // the emitted value is ignored
            }
        }
    }

    /**
     * Each call starts a separate coroutine and does not cancel earlier ones. If two calls
     * overlap, both write phoneData, and whichever emits last decides the final value.
     */
    fun phone(phoneRequest: PhoneRequest) {
        viewModelScope.launch {
            // onStart runs before the upstream flow emits anything. As a result, Loading is always
            // the first value the UI sees for this request, even if the request fails at once.
            rootRepository.phone(phoneRequest).onStart {
                phoneData.value = State.Loading
            }.collect {
                // Each emission replaces the previous value, so a flow emitting Loading then a
                // result leaves only the result. Compose readers of phoneData recompose on each
                // write.
                phoneData.value = it
            }
        }
    }

    fun signIn(signInRequest: SignInRequest) {
        viewModelScope.launch {
            rootRepository.signIn(signInRequest).onStart {
                signInData.value = State.Loading
            }.collect {
                signInData.value = it
            }
        }
    }

    fun resetPassword(phoneRequest: PhoneRequest) {
        viewModelScope.launch {
            rootRepository.resetPassword(phoneRequest).onStart {
                resetPasswordData.value = State.Loading
            }.collect {
                resetPasswordData.value = it
            }
        }
    }

    fun checkVerifyCode(checkVerifyCodeRequest: CheckVerifyCodeRequest) {
        viewModelScope.launch {
            rootRepository.checkVerifyCode(checkVerifyCodeRequest).onStart {
                checkVerifyCodeData.value = State.Loading
            }.collect {
                checkVerifyCodeData.value = it
            }
        }
    }

    /**
     * This method takes no request object; whatever the repository needs to resend a code is not
     * passed from here.
     */
    fun resendCode() {
        viewModelScope.launch {
            rootRepository.resendCode().onStart {
                resendCodeData.value = State.Loading
            }.collect {
                resendCodeData.value = it
            }
        }
    }

    fun signUp(signUpRequest: SignUpRequest) {
        viewModelScope.launch {
            rootRepository.signUp(signUpRequest).onStart {
                signUpData.value = State.Loading
            }.collect {
                signUpData.value = it
            }
        }
    }

    fun changeResetPassword(changeResetPasswordRequest: ChangeResetPasswordRequest) {
        viewModelScope.launch {
            rootRepository.changeResetPassword(changeResetPasswordRequest).onStart {
                changeResetPasswordData.value = State.Loading
            }.collect {
                changeResetPasswordData.value = it
            }
        }
    }

    /**
     * From here on, calls go through userRepository, but they follow the same Loading-then-results
     * pattern.
     */
    fun changePassword(changePasswordRequest: ChangePasswordRequest) {
        viewModelScope.launch {
            userRepository.changePassword(changePasswordRequest).onStart {
                changePasswordData.value = State.Loading
            }.collect {
                changePasswordData.value = it
            }
        }
    }

    /**
     * Calling this method again refetches the data and briefly resets userInformationData to
     * Loading, replacing any data shown earlier.
     */
    fun getUserInformation() {
        viewModelScope.launch {
            userRepository.getUserInformation().onStart {
                userInformationData.value = State.Loading
            }.collect {
                userInformationData.value = it
            }
        }
    }

    fun changeInformation(changeInformationRequest: ChangeInformationRequest) {
        viewModelScope.launch {
            userRepository.changeInformation(changeInformationRequest).onStart {
                changeInformationData.value = State.Loading
            }.collect {
                changeInformationData.value = it
            }
        }
    }

    /**
     * The new number is sent as a PhoneRequest, the same request type used by phone and
     * resetPassword.
     */
    fun changeMobileNumber(phoneRequest: PhoneRequest) {
        viewModelScope.launch {
            userRepository.changeMobileNumber(phoneRequest).onStart {
                changeMobileNumberData.value = State.Loading
            }.collect {
                changeMobileNumberData.value = it
            }
        }
    }
}
