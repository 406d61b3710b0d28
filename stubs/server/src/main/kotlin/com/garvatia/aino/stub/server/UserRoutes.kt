/*
 * The signed-in user of the stand-in: information, its changes, mobile number change, password
 * change and the user's sessions.
 */
package com.garvatia.aino.stub.server

import com.garvatia.aino.data.model.AuthSessionState
import com.garvatia.aino.data.model.ChangeInformationRequest
import com.garvatia.aino.data.model.ChangePasswordRequest
import com.garvatia.aino.data.model.CurrentSessionStatusResponse
import com.garvatia.aino.data.model.PageRequest
import com.garvatia.aino.data.model.PhoneRequest
import com.garvatia.aino.data.model.SessionDataResponse
import com.garvatia.aino.data.model.SessionIdRequest
import com.garvatia.aino.data.model.SessionItemResponse
import com.garvatia.aino.data.model.SessionRevocationReason
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.data.model.UserInformationResponse
import com.garvatia.aino.data.remote.resources.Api
import io.ktor.http.HttpStatusCode
import io.ktor.server.routing.Route

fun Route.userRoutes(store: Store) {
    signedIn<Api.User.UserInformation>(store) {
        val user = user
        ok(UserInformationResponse(user.firstName, user.lastName, user.countryCode, user.phone, phoneNumber = user.phone))
    }

    signedIn<Api.User.ChangeInformation>(store) {
        val request = body<ChangeInformationRequest>()
        if (request.firstName.isBlank() || request.lastName.isBlank()) refuse(StatusResponse.BadRequest)
        store.locked { user.firstName = request.firstName; user.lastName = request.lastName }
        ok()
    }

    // A wrong current password answers UserNotFound, which the client shows on that field.
    signedIn<Api.User.ChangeUserPassword>(store) {
        val request = body<ChangePasswordRequest>()
        store.locked {
            if (user.password != request.oldPassword) refuse(StatusResponse.UserNotFound, HttpStatusCode.NotFound)
            if (request.newPassword.isBlank()) refuse(StatusResponse.BadRequest)
            user.password = request.newPassword
        }
        ok()
    }

    // Opens a mobile-change session: the code goes to the current number first, then to the new
    // one. The signed-in session stays, so the client can go back to it.
    signedIn<Api.User.ChangeMobileNumber>(store) {
        val request = body<PhoneRequest>()
        val user = user
        store.locked {
            if (user.countryCode == request.countryCode && user.phone == request.phone) refuse(StatusResponse.MobileNumberUnchanged)
            if (user(request.countryCode, request.phone) != null) refuse(StatusResponse.PhoneAlreadyRegistered)
        }
        val change = store.openSession(call, user.id, user.countryCode, user.phone, request.deviceInfo, AuthSessionState.MOBILE_CHANGE_CURRENT_VERIFICATION_REQUIRED)
        store.locked { change.newCountryCode = request.countryCode; change.newPhone = request.phone }
        store.sendCode(change, user.countryCode, user.phone)
        ok(store.tokenResponse(change))
    }

    signedIn<Api.User.CurrentSessionStatus>(store) {
        val session = session!!
        ok(CurrentSessionStatusResponse(session.id, canManageOtherSessions = true, loginDate = session.loginDate, lastActiveDate = session.lastActiveDate))
    }

    signedIn<Api.User.UserSessionList>(store) {
        val request = body<PageRequest>()
        val list = store.locked {
            sessions.filter { it.userId == session!!.userId && it.revoked == null && it.state == AuthSessionState.AUTHENTICATED }
                .sortedByDescending { it.lastActiveDate }
                .page(request.page, request.pageSize)
                .map { SessionItemResponse(it.id, it.deviceName, it.platform, it.lastActiveDate) }
        }
        ok(SessionDataResponse(list))
    }

    signedIn<Api.User.SignOutSession>(store) {
        store.locked { session!!.revoked = SessionRevocationReason.SELF_SIGN_OUT }
        ok()
    }

    // A null id signs out every other session of the user.
    signedIn<Api.User.SignOutOtherSession>(store) {
        val request = body<SessionIdRequest>()
        store.locked {
            val others = sessions.filter { it.userId == session!!.userId && it.id != session!!.id && it.revoked == null }
            val chosen = if (request.sessionId == null) others else others.filter { it.id == request.sessionId }
            if (request.sessionId != null && chosen.isEmpty()) refuse(StatusResponse.BadRequest)
            chosen.forEach { it.revoked = SessionRevocationReason.REMOTE_SIGN_OUT }
        }
        ok()
    }
}
