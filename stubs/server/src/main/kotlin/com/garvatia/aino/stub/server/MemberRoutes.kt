/*
 * Members of a business on the stand-in: list, detail, add (an invitation by phone), edit and
 * delete. Only the owner and managers change them; the owner's own membership stays.
 */
package com.garvatia.aino.stub.server

import com.garvatia.aino.data.model.AddMembershipRequest
import com.garvatia.aino.data.model.BusinessInvite
import com.garvatia.aino.data.model.BusinessMembershipType
import com.garvatia.aino.data.model.DeleteMembershipRequest
import com.garvatia.aino.data.model.EditMembershipRequest
import com.garvatia.aino.data.model.IdResponse
import com.garvatia.aino.data.model.MembershipAccessTimeRestrictionRequest
import com.garvatia.aino.data.model.MembershipAccessTimeRestrictionResponse
import com.garvatia.aino.data.model.MembershipDataResponse
import com.garvatia.aino.data.model.MembershipDefaultsRequest
import com.garvatia.aino.data.model.MembershipDefaultsResponse
import com.garvatia.aino.data.model.MembershipIdRequest
import com.garvatia.aino.data.model.MembershipItemResponse
import com.garvatia.aino.data.model.MembershipListRequest
import com.garvatia.aino.data.model.MembershipOperationResponse
import com.garvatia.aino.data.model.MembershipOrderColumn
import com.garvatia.aino.data.model.MembershipRestrictionRequest
import com.garvatia.aino.data.model.MembershipRestrictionResponse
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.data.remote.resources.Api
import io.ktor.http.HttpStatusCode
import io.ktor.server.routing.Route
import kotlinx.serialization.json.decodeFromJsonElement
import kotlinx.serialization.json.encodeToJsonElement

/** The same JSON read as another model (a request's fields as the matching response). */
inline fun <reified S, reified T> reshape(value: S): T = serverJson.decodeFromJsonElement(serverJson.encodeToJsonElement(value))

fun Route.memberRoutes(store: Store) {
    inBusiness<Api.User.Business.Membership.MembershipList>(store) {
        val request = body<MembershipListRequest>()
        val business = inBusiness
        val list = store.locked {
            business.members.map { it.item(this) }
                .filter { item ->
                    (request.name.isNullOrBlank() || item.name.contains(request.name!!, ignoreCase = true)) &&
                        (request.phone.isNullOrBlank() || item.phone.contains(request.phone!!)) &&
                        (request.type == null || item.type == request.type) &&
                        (request.isEnabled == null || item.isEnabled == request.isEnabled) &&
                        (request.accept == null || item.accept == request.accept)
                }
                .sortedWith(request.orderColumn.comparator())
        }
        ok(MembershipDataResponse(list))
    }

    inBusiness<Api.User.Business.Membership.MembershipDetail>(store) {
        val request = body<MembershipIdRequest>()
        val business = inBusiness
        ok(store.locked {
            val member = business.members.firstOrNull { it.id == request.membershipId } ?: refuse(StatusResponse.BadRequest)
            val item = member.item(this)
            MembershipOperationResponse(member.id, item.countryCode, item.phone, item.name, item.type, item.isEnabled, item.permissions, item.restrictions, item.accessTimeRestriction, item.defaults)
        })
    }

    // The phone must belong to a user of the stand-in (else 404, MembershipPhoneNotFound).
    inBusiness<Api.User.Business.Membership.AddMembership>(store) {
        val request = body<AddMembershipRequest>()
        val business = inBusiness
        val userId = user.id
        val id = store.locked {
            requireManager(business, userId)
            if (request.type == BusinessMembershipType.OWNER) refuse(StatusResponse.NotAccess, HttpStatusCode.Forbidden)
            val invited = user(request.countryCode, request.phone)?.takeIf { it.registered }
                ?: refuse(StatusResponse.MembershipPhoneNotFound, HttpStatusCode.NotFound)
            if (invited.id == userId) refuse(StatusResponse.MembershipCannotInviteCurrentUser)
            business.member(invited.id)?.let {
                refuse(if (it.accept == BusinessInvite.INVITED) StatusResponse.MembershipPendingInvitation else StatusResponse.MembershipAlreadyAdded)
            }
            val member = Store.Member(nextId("member"), invited.id, invited.countryCode, invited.phone, request.type)
            member.data = request
            business.members.add(member)
            member.id
        }
        ok(IdResponse(id))
    }

    inBusiness<Api.User.Business.Membership.EditMembership>(store) {
        val request = body<EditMembershipRequest>()
        val business = inBusiness
        val userId = user.id
        store.locked {
            requireManager(business, userId)
            val member = business.members.firstOrNull { it.id == request.membershipId } ?: refuse(StatusResponse.BadRequest)
            if (member.type == BusinessMembershipType.OWNER || request.type == BusinessMembershipType.OWNER) refuse(StatusResponse.NotAccess, HttpStatusCode.Forbidden)
            member.type = request.type
            member.data = AddMembershipRequest(member.countryCode, member.phone, request.type, request.isEnabled, request.permissions, request.restrictions, request.accessTimeRestriction, request.defaults)
        }
        ok()
    }

    inBusiness<Api.User.Business.Membership.DeleteMembership>(store) {
        val request = body<DeleteMembershipRequest>()
        val business = inBusiness
        val userId = user.id
        store.locked {
            requireManager(business, userId)
            val member = business.members.firstOrNull { it.id == request.membershipId } ?: refuse(StatusResponse.BadRequest)
            if (member.type == BusinessMembershipType.OWNER) refuse(StatusResponse.NotAccess, HttpStatusCode.Forbidden)
            business.members.remove(member)
        }
        ok()
    }
}

private fun requireManager(business: Store.Business, userId: Long) {
    val type = business.member(userId)?.type
    if (type != BusinessMembershipType.OWNER && type != BusinessMembershipType.MANAGER) refuse(StatusResponse.NotAccess, HttpStatusCode.Forbidden)
}

fun Store.Member.item(store: Store): MembershipItemResponse {
    val user = store.user(userId)
    val request = data
    return MembershipItemResponse(
        id = id,
        name = listOfNotNull(user?.firstName, user?.lastName).joinToString(" ").trim(),
        // The member's own number as it stands now (an owner's mobile change moves it).
        countryCode = user?.countryCode ?: countryCode,
        phone = user?.phone ?: phone,
        accept = accept,
        type = type,
        isEnabled = request?.isEnabled ?: true,
        permissions = request?.permissions.orEmpty(),
        restrictions = request?.restrictions?.map { reshape<MembershipRestrictionRequest, MembershipRestrictionResponse>(it) }.orEmpty(),
        accessTimeRestriction = request?.let { reshape<MembershipAccessTimeRestrictionRequest, MembershipAccessTimeRestrictionResponse>(it.accessTimeRestriction) } ?: MembershipAccessTimeRestrictionResponse(),
        defaults = request?.let { reshape<MembershipDefaultsRequest, MembershipDefaultsResponse>(it.defaults) } ?: MembershipDefaultsResponse(),
        lastActiveDate = store.sessions.filter { it.userId == userId }.maxOfOrNull { it.lastActiveDate },
    )
}

private fun MembershipOrderColumn.comparator(): Comparator<MembershipItemResponse> = when (this) {
    MembershipOrderColumn.NAME_ASC -> compareBy { it.name }
    MembershipOrderColumn.NAME_DESC -> compareByDescending { it.name }
    MembershipOrderColumn.PHONE_ASC -> compareBy { it.phone }
    MembershipOrderColumn.PHONE_DESC -> compareByDescending { it.phone }
    MembershipOrderColumn.TYPE_ASC -> compareBy { it.type }
    MembershipOrderColumn.TYPE_DESC -> compareByDescending { it.type }
    MembershipOrderColumn.STATUS_ASC -> compareBy { it.isEnabled }
    MembershipOrderColumn.STATUS_DESC -> compareByDescending { it.isEnabled }
    MembershipOrderColumn.INVITATION_ASC -> compareBy { it.accept }
    MembershipOrderColumn.INVITATION_DESC -> compareByDescending { it.accept }
    MembershipOrderColumn.LAST_ACTIVITY_ASC -> compareBy { it.lastActiveDate }
    MembershipOrderColumn.LAST_ACTIVITY_DESC -> compareByDescending { it.lastActiveDate }
}
