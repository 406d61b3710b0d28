/*
 * Stand-in sign-in (not a rebuilt service): phone, verify code (printed on this console, as an SMS
 * would carry it), sign up, sign in with the password given at sign-up, password reset, token
 * refresh and the update check.
 */
package com.garvatia.aino.stub.server

import com.garvatia.aino.data.model.ApiTokenResponse
import com.garvatia.aino.data.model.AppUpdateResponse
import com.garvatia.aino.data.model.AuthSessionState
import com.garvatia.aino.data.model.ChangeResetPasswordRequest
import com.garvatia.aino.data.model.CheckUpdateRequest
import com.garvatia.aino.data.model.CheckVerifyCodeRequest
import com.garvatia.aino.data.model.PhoneRequest
import com.garvatia.aino.data.model.Platform
import com.garvatia.aino.data.model.RefreshTokenRequest
import com.garvatia.aino.data.model.SignInRequest
import com.garvatia.aino.data.model.SignUpRequest
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.data.model.VerificationCodeResponse
import com.garvatia.aino.data.model.VerifyDataResponse
import com.garvatia.aino.data.remote.resources.Api
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.response.respond
import io.ktor.server.routing.Route

const val ACCESS_TOKEN_SECONDS = 3600L
const val REFRESH_TOKEN_SECONDS = 30L * 24 * 3600
const val VERIFY_CODE_SECONDS = 120L
const val RESEND_CODE_SECONDS = 60L
const val MAX_WRONG_CODES = 5

private val verificationStates = arrayOf(
    AuthSessionState.SIGN_UP_VERIFICATION_REQUIRED,
    AuthSessionState.PASSWORD_RESET_VERIFICATION_REQUIRED,
    AuthSessionState.MOBILE_CHANGE_CURRENT_VERIFICATION_REQUIRED,
    AuthSessionState.MOBILE_CHANGE_VERIFICATION_REQUIRED,
)

fun Route.authRoutes(store: Store) {
    // A registered phone answers 201 (sign in with the password); a new one 200 with a session
    // that waits for the code.
    open<Api.Phone>(store) {
        val request = body<PhoneRequest>()
        if (store.locked { user(request.countryCode, request.phone) }?.registered == true) {
            call.respond(HttpStatusCode.Created)
            return@open
        }
        val session = store.openSession(call, null, request.countryCode, request.phone, request.deviceInfo, AuthSessionState.SIGN_UP_VERIFICATION_REQUIRED)
        store.sendCode(session, request.countryCode, request.phone)
        ok(store.tokenResponse(session))
    }

    open<Api.CheckVerifyCode>(store) {
        val session = requireSession(*verificationStates)
        val request = body<CheckVerifyCodeRequest>()
        val fault = store.locked {
            when {
                session.wrongCodes >= MAX_WRONG_CODES -> StatusResponse.TooManyCheckVerifyCode
                session.verifyCode != request.verifyCode || session.verifyExpiresAt <= Store.nowSeconds() -> {
                    session.wrongCodes++
                    StatusResponse.IncorrectVerifyCode
                }
                else -> null
            }
        }
        fault?.let { refuse(it) }
        store.locked { session.verifyCode = null; session.wrongCodes = 0 }
        when (session.state) {
            AuthSessionState.SIGN_UP_VERIFICATION_REQUIRED -> {
                store.locked { session.state = AuthSessionState.SIGN_UP_PROFILE_REQUIRED }
                ok(VerifyDataResponse(reset = false, sessionState = session.state))
            }
            AuthSessionState.PASSWORD_RESET_VERIFICATION_REQUIRED -> {
                store.locked { session.state = AuthSessionState.PASSWORD_RESET_PASSWORD_REQUIRED }
                ok(VerifyDataResponse(reset = true, sessionState = session.state))
            }
            // The current number is verified: the code now goes to the new one.
            AuthSessionState.MOBILE_CHANGE_CURRENT_VERIFICATION_REQUIRED -> {
                store.locked { session.state = AuthSessionState.MOBILE_CHANGE_VERIFICATION_REQUIRED }
                store.sendCode(session, session.newCountryCode, session.newPhone)
                ok(VerifyDataResponse(reset = false, sessionState = session.state, tokenResponse = store.tokenResponse(session)))
            }
            else -> {
                store.locked {
                    if (users.any { it.id != session.userId && it.countryCode == session.newCountryCode && it.phone == session.newPhone }) {
                        refuse(StatusResponse.PhoneAlreadyRegistered)
                    }
                    val user = user(session.userId) ?: refuse(StatusResponse.InvalidUser)
                    user.countryCode = session.newCountryCode
                    user.phone = session.newPhone
                    session.countryCode = user.countryCode
                    session.phone = user.phone
                    session.state = AuthSessionState.AUTHENTICATED
                    issueTokens(session)
                }
                ok(VerifyDataResponse(reset = false, sessionState = session.state, tokenResponse = store.tokenResponse(session)))
            }
        }
    }

    open<Api.ResendCode>(store) {
        val session = requireSession(*verificationStates)
        if (store.locked { session.resendAvailableAt > Store.nowSeconds() }) refuse(StatusResponse.SendSMSLimited)
        if (session.state == AuthSessionState.MOBILE_CHANGE_VERIFICATION_REQUIRED) {
            store.sendCode(session, session.newCountryCode, session.newPhone)
        } else {
            store.sendCode(session, session.countryCode, session.phone)
        }
        ok(VerificationCodeResponse(VERIFY_CODE_SECONDS, RESEND_CODE_SECONDS))
    }

    open<Api.SignUp>(store) {
        val session = requireSession(AuthSessionState.SIGN_UP_PROFILE_REQUIRED, AuthSessionState.SIGN_UP_VERIFICATION_REQUIRED)
        if (session.state == AuthSessionState.SIGN_UP_VERIFICATION_REQUIRED) refuse(StatusResponse.CodeNotVerified)
        val request = body<SignUpRequest>()
        if (request.firstName.isBlank() || request.lastName.isBlank() || request.password.isBlank()) refuse(StatusResponse.BadRequest)
        store.locked {
            if (user(session.countryCode, session.phone)?.registered == true) refuse(StatusResponse.SignUpDone)
            val user = user(session.countryCode, session.phone)
                ?: Store.User(nextId("user"), session.countryCode, session.phone).also { users.add(it) }
            user.firstName = request.firstName
            user.lastName = request.lastName
            user.password = request.password
            session.userId = user.id
            session.state = AuthSessionState.AUTHENTICATED
            issueTokens(session)
        }
        ok(store.tokenResponse(session))
    }

    // An unknown phone and a wrong password answer alike: UserNotFound.
    open<Api.SignIn>(store) {
        val request = body<SignInRequest>()
        val user = store.locked { user(request.countryCode, request.phone) }
        if (user == null || !user.registered || user.password != request.password) {
            refuse(StatusResponse.UserNotFound, HttpStatusCode.NotFound)
        }
        val session = store.openSession(call, user.id, user.countryCode, user.phone, request.deviceInfo, AuthSessionState.AUTHENTICATED)
        ok(store.tokenResponse(session))
    }

    open<Api.ResetPassword>(store) {
        val request = body<PhoneRequest>()
        val user = store.locked { user(request.countryCode, request.phone) }?.takeIf { it.registered }
            ?: refuse(StatusResponse.UserNotFound, HttpStatusCode.NotFound)
        val session = store.openSession(call, user.id, user.countryCode, user.phone, request.deviceInfo, AuthSessionState.PASSWORD_RESET_VERIFICATION_REQUIRED)
        store.sendCode(session, user.countryCode, user.phone)
        ok(store.tokenResponse(session))
    }

    open<Api.ChangeResetPassword>(store) {
        val session = requireSession(AuthSessionState.PASSWORD_RESET_PASSWORD_REQUIRED, AuthSessionState.PASSWORD_RESET_VERIFICATION_REQUIRED)
        if (session.state == AuthSessionState.PASSWORD_RESET_VERIFICATION_REQUIRED) refuse(StatusResponse.CodeNotVerified)
        val request = body<ChangeResetPasswordRequest>()
        if (request.password.isBlank()) refuse(StatusResponse.BadRequest)
        store.locked {
            (user(session.userId) ?: refuse(StatusResponse.InvalidUser)).password = request.password
            session.state = AuthSessionState.AUTHENTICATED
            issueTokens(session)
        }
        ok(store.tokenResponse(session))
    }

    // Tokens are rotated: the old pair stops working. An unknown, expired or signed-out refresh
    // token answers InvalidSession.
    open<Api.RefreshToken>(store) {
        val request = body<RefreshTokenRequest>()
        val session = store.locked {
            sessionByRefreshToken(request.refreshToken)
                ?.takeIf { it.revoked == null && it.refreshExpiresAt > Store.nowSeconds() }
                ?.also { issueTokens(it) }
        } ?: refuse(StatusResponse.InvalidSession, HttpStatusCode.Unauthorized)
        ok(store.tokenResponse(session))
    }

    // Compares the client's version with the one the stand-in was started with
    // (--latest-version NAME or NAME+BUILD); the installer itself is not served.
    open<Api.CheckUpdate>(store) {
        val request = body<CheckUpdateRequest>()
        val latest = store.latestVersion?.split('+')
        val latestName = latest?.get(0)
        val latestBuild = latest?.getOrNull(1)?.toIntOrNull()
        val newer = when {
            latestName == null -> false
            latestBuild != null && compareVersions(latestName, request.versionName) == 0 -> latestBuild > request.buildNumber
            else -> compareVersions(latestName, request.versionName) > 0
        }
        ok(AppUpdateResponse(updateAvailable = newer, forceUpdate = false, latestVersionName = latestName, latestBuildNumber = latestBuild))
    }
}

/** Dotted versions compared number by number: 1.10 is newer than 1.9. */
fun compareVersions(a: String, b: String): Int {
    val left = a.split('.').map { it.filter(Char::isDigit).toIntOrNull() ?: 0 }
    val right = b.split('.').map { it.filter(Char::isDigit).toIntOrNull() ?: 0 }
    for (i in 0 until maxOf(left.size, right.size)) {
        val order = left.getOrElse(i) { 0 }.compareTo(right.getOrElse(i) { 0 })
        if (order != 0) return order
    }
    return 0
}

fun Store.openSession(
    call: ApplicationCall,
    userId: Long?,
    countryCode: String,
    phone: String,
    deviceName: String,
    state: AuthSessionState,
): Store.Session = locked {
    val platform = Platform.entries.firstOrNull { it.name == call.request.headers["Platform"] } ?: Platform.UNKNOW
    Store.Session(nextId("session"), userId, countryCode, phone, deviceName, platform, state).also {
        issueTokens(it)
        sessions.add(it)
    }
}

fun Store.issueTokens(session: Store.Session) = locked {
    session.accessToken = newToken()
    session.refreshToken = newToken()
    session.accessExpiresAt = Store.nowSeconds() + ACCESS_TOKEN_SECONDS
    session.refreshExpiresAt = Store.nowSeconds() + REFRESH_TOKEN_SECONDS
}

/** Prints the code on the console, as an SMS would carry it to that number. */
fun Store.sendCode(session: Store.Session, countryCode: String, phone: String) {
    val code = locked {
        newVerifyCode().also {
            session.verifyCode = it
            session.verifyExpiresAt = Store.nowSeconds() + VERIFY_CODE_SECONDS
            session.resendAvailableAt = Store.nowSeconds() + RESEND_CODE_SECONDS
            session.wrongCodes = 0
        }
    }
    println("stand-in SMS to +$countryCode $phone: verify code $code")
}

fun Store.tokenResponse(session: Store.Session): ApiTokenResponse = locked {
    val waitsForCode = session.state in verificationStates
    ApiTokenResponse(
        apiToken = session.accessToken,
        refreshToken = session.refreshToken,
        expiresIn = session.accessExpiresAt - Store.nowSeconds(),
        refreshExpiresIn = session.refreshExpiresAt - Store.nowSeconds(),
        sessionState = session.state,
        verificationExpiresIn = if (waitsForCode) (session.verifyExpiresAt - Store.nowSeconds()).coerceAtLeast(0) else null,
        verificationResendAvailableIn = if (waitsForCode) (session.resendAvailableAt - Store.nowSeconds()).coerceAtLeast(0) else null,
    )
}
