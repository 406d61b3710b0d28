/*
 * Names each stage an auth session can be in during sign-up, password reset or mobile change, plus
 * the authenticated state.
 */
package com.garvatia.aino.data.model

enum class AuthSessionState {
    SIGN_UP_VERIFICATION_REQUIRED,
    SIGN_UP_PROFILE_REQUIRED,
    PASSWORD_RESET_VERIFICATION_REQUIRED,
    PASSWORD_RESET_PASSWORD_REQUIRED,
    MOBILE_CHANGE_CURRENT_VERIFICATION_REQUIRED,
    MOBILE_CHANGE_VERIFICATION_REQUIRED,
    AUTHENTICATED
}
