/*
 * The stand-in's businesses: list, types, add (with image), image, delete, leave, invites, the
 * data archive, financial years and their login. A new business gets its first financial year
 * and the FREE plan, whose expiry date sets `expire` and `subscription_expired`.
 */
package com.garvatia.aino.stub.server

import com.garvatia.aino.data.model.AddBusinessRequest
import com.garvatia.aino.data.model.BusinessAccessProfileResponse
import com.garvatia.aino.data.model.BusinessActiveSubscriptionResponse
import com.garvatia.aino.data.model.BusinessIdRequest
import com.garvatia.aino.data.model.BusinessInvite
import com.garvatia.aino.data.model.BusinessItemResponse
import com.garvatia.aino.data.model.BusinessListDataResponse
import com.garvatia.aino.data.model.BusinessMembershipType
import com.garvatia.aino.data.model.BusinessTypeDataResponse
import com.garvatia.aino.data.model.BusinessTypeItemResponse
import com.garvatia.aino.data.model.DashboardMenuSummaryResponse
import com.garvatia.aino.data.model.DeleteBusinessRequest
import com.garvatia.aino.data.model.FinancialYearItemResponse
import com.garvatia.aino.data.model.FinancialYearListResponse
import com.garvatia.aino.data.model.PageRequest
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.data.remote.resources.Api
import io.ktor.http.ContentDisposition
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.server.resources.get
import io.ktor.server.response.header
import io.ktor.server.response.respond
import io.ktor.server.response.respondBytes
import io.ktor.server.routing.Route
import java.io.ByteArrayOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.atTime
import kotlinx.datetime.daysUntil
import kotlinx.datetime.plus

/** Days of the FREE plan a new business starts with. */
const val FREE_PLAN_DAYS = 14

val businessTypes = listOf("Retail", "Wholesale", "Services", "Manufacturing", "Restaurant", "Other")
    .mapIndexed { index, name -> BusinessTypeItemResponse(index + 1L, name) }

fun Route.businessRoutes(store: Store) {
    signedIn<Api.User.BusinessList>(store) {
        val request = body<PageRequest>()
        val userId = user.id
        val list = store.locked {
            businesses.filter { !it.deleted && it.member(userId)?.accept in listOf(BusinessInvite.INVITED, BusinessInvite.ACCEPTED) }
                .page(request.page, request.pageSize)
                .map { it.item(userId) }
        }
        ok(BusinessListDataResponse(list))
    }

    signedIn<Api.User.BusinessTypeList>(store) { ok(BusinessTypeDataResponse(businessTypes)) }

    // A multipart body: an optional "image" file and the "payload" JSON of AddBusinessRequest.
    signedIn<Api.User.AddBusiness>(store) {
        val (texts, files) = parts()
        val request = payload<AddBusinessRequest>(texts)
        val image = files["image"]
        if (request.name.isBlank()) refuse(StatusResponse.BadRequest)
        val user = user
        val business = store.locked {
            val business = Store.Business(nextId("business"), user.id, request)
            business.subscriptionExpireDate = Store.now().date.plus(FREE_PLAN_DAYS, DateTimeUnit.DAY).atTime(23, 59, 59)
            business.subscriptionDays = FREE_PLAN_DAYS
            image?.let { business.image = it; business.imageId = nextId("image") }
            val start = request.financialYearStartDate ?: LocalDateTime(Store.now().date, kotlinx.datetime.LocalTime(0, 0))
            val end = request.financialYearEndDate ?: start.date.plus(1, DateTimeUnit.YEAR).plus(-1, DateTimeUnit.DAY).atTime(23, 59, 59)
            business.years.add(Store.FinancialYear(nextId("financial_year"), request.financialYearTitle.ifBlank { "${start.year}" }, start, end))
            business.members.add(Store.Member(nextId("member"), user.id, user.countryCode, user.phone, BusinessMembershipType.OWNER).also { it.accept = BusinessInvite.ACCEPTED })
            businesses.add(business)
            business
        }
        ok(store.locked { business.item(user.id) })
    }

    // Open, as an image loader fetches it by URL.
    get<Api.User.BusinessImage> { resource ->
        val bytes = store.locked { business(resource.businessId)?.image }
        if (bytes == null) call.respond(HttpStatusCode.NotFound) else call.respondBytes(bytes, ContentType.Image.JPEG)
    }

    // Only the owner deletes, with the account's password.
    signedIn<Api.User.DeleteBusiness>(store) {
        val request = body<DeleteBusinessRequest>()
        val user = user
        store.locked {
            val business = business(request.businessId) ?: refuse(StatusResponse.InvalidBusiness, HttpStatusCode.Forbidden)
            if (business.ownerId != user.id) refuse(StatusResponse.NotAccess, HttpStatusCode.Forbidden)
            if (user.password != request.password) refuse(StatusResponse.UserNotFound, HttpStatusCode.NotFound)
            business.deleted = true
        }
        ok()
    }

    signedIn<Api.User.LeaveBusiness>(store) {
        val request = body<BusinessIdRequest>()
        val userId = user.id
        store.locked {
            val business = business(request.businessId) ?: refuse(StatusResponse.InvalidBusiness, HttpStatusCode.Forbidden)
            val member = business.member(userId) ?: refuse(StatusResponse.InvalidBusiness, HttpStatusCode.Forbidden)
            if (member.type == BusinessMembershipType.OWNER) refuse(StatusResponse.NotAccess, HttpStatusCode.Forbidden)
            business.members.remove(member)
        }
        ok()
    }

    signedIn<Api.User.AcceptInviteBusiness>(store) { answerInvite(body(), BusinessInvite.ACCEPTED); ok() }
    signedIn<Api.User.DenyInviteBusiness>(store) { answerInvite(body(), BusinessInvite.REJECTED); ok() }

    // A zip of what the other parts export; with nothing to export it answers
    // BusinessDataArchiveIsEmpty.
    inBusiness<Api.User.Business.BusinessDataArchiveExportExcel>(store) {
        val business = inBusiness
        val files = store.locked { store.archiveParts.mapNotNull { it(this@inBusiness) } }
        if (files.isEmpty()) refuse(StatusResponse.BusinessDataArchiveIsEmpty, HttpStatusCode.NotFound)
        val zip = ByteArrayOutputStream().also { out ->
            ZipOutputStream(out).use { stream ->
                files.forEach { (name, bytes) -> stream.putNextEntry(ZipEntry(name)); stream.write(bytes); stream.closeEntry() }
            }
        }.toByteArray()
        call.response.header(HttpHeaders.ContentDisposition, ContentDisposition.Attachment.withParameter(ContentDisposition.Parameters.FileName, "business_${business.id}.zip").toString())
        call.respondBytes(zip, ContentType.Application.Zip)
    }

    inBusiness<Api.User.Business.FinancialYearList>(store) {
        val business = inBusiness
        ok(FinancialYearListResponse(store.locked { business.years.map { business.yearItem(it) } }))
    }

    inYear<Api.User.Business.FinancialYear.Login>(store) { ok() }

    inBusiness<Api.User.Business.DashboardMenuSummary>(store) {
        ok(DashboardMenuSummaryResponse(store.locked { inBusiness.activeSubscription() }))
    }
}

private fun Caller.answerInvite(request: BusinessIdRequest, answer: BusinessInvite) {
    val userId = user.id
    store.locked {
        val member = business(request.businessId)?.member(userId)?.takeIf { it.accept == BusinessInvite.INVITED }
            ?: refuse(StatusResponse.InvalidBusiness, HttpStatusCode.Forbidden)
        member.accept = answer
    }
}

/** The year a business opens in: the newest one. */
val Store.Business.currentYear: Store.FinancialYear get() = years.last()

fun Store.Business.remainingDays(): Int = Store.now().date.daysUntil(subscriptionExpireDate.date).coerceAtLeast(0)

fun Store.Business.activeSubscription() = BusinessActiveSubscriptionResponse(
    type = subscription,
    expireDate = subscriptionExpireDate,
    useMobile = useMobile,
    useDesktop = useDesktop,
    day = subscriptionDays,
    remainDay = remainingDays(),
)

fun Store.Business.yearItem(year: Store.FinancialYear) = FinancialYearItemResponse(
    id = year.id,
    title = year.title,
    currency = info.currency,
    calendarType = info.calendar,
    tax = info.tax,
    isClosed = year.isClosed,
    isFirstFinancialYear = year.previousId == null,
    previousFinancialYearId = year.previousId,
    startDate = year.startDate,
    endDate = year.endDate,
)

fun Store.Business.item(userId: Long): BusinessItemResponse {
    val member = member(userId)!!
    val year = currentYear
    return BusinessItemResponse(
        id = id,
        financialYearId = year.id,
        financialYearTitle = year.title,
        financialYearIsClosed = year.isClosed,
        financialYearIsFirst = year.previousId == null,
        referenceCode = id.toString().padStart(6, '0'),
        name = info.name,
        image = imageId,
        currency = info.currency,
        calendarType = info.calendar,
        tax = info.tax,
        accept = member.accept,
        type = member.type,
        isTrial = subscription == com.garvatia.aino.data.model.SubscriptionType.FREE,
        trialDaysRemaining = if (subscription == com.garvatia.aino.data.model.SubscriptionType.FREE) remainingDays() else 0,
        useMobile = useMobile,
        useDesktop = useDesktop,
        expire = expired,
        subscriptionExpired = expired,
        financialYearStartDate = year.startDate,
        financialYearEndDate = year.endDate,
        accessProfile = BusinessAccessProfileResponse(membershipId = member.id, type = member.type, permissions = member.data?.permissions.orEmpty()),
    )
}
