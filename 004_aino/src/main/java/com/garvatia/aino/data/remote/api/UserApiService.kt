package com.garvatia.aino.data.remote.api

import com.garvatia.aino.data.model.AddBusinessRequest
import com.garvatia.aino.data.model.AddMembershipRequest
import com.garvatia.aino.data.model.AddSubscriptionRequest
import com.garvatia.aino.data.model.BackupIdRequest
import com.garvatia.aino.data.model.BackupType
import com.garvatia.aino.data.model.BackupTypeRequest
import com.garvatia.aino.data.model.BusinessIdRequest
import com.garvatia.aino.data.model.ChangeInformationRequest
import com.garvatia.aino.data.model.ChangePasswordRequest
import com.garvatia.aino.data.model.CheckDiscountRequest
import com.garvatia.aino.data.model.DeleteBusinessRequest
import com.garvatia.aino.data.model.DeleteMembershipRequest
import com.garvatia.aino.data.model.EditMembershipRequest
import com.garvatia.aino.data.model.Gateway
import com.garvatia.aino.data.model.MarketPaymentRequest
import com.garvatia.aino.data.model.MembershipIdRequest
import com.garvatia.aino.data.model.MembershipListRequest
import com.garvatia.aino.data.model.PageRequest
import com.garvatia.aino.data.model.PhoneRequest
import com.garvatia.aino.data.model.RestoreBackupRequest
import com.garvatia.aino.data.model.SessionIdRequest
import com.garvatia.aino.data.model.SubscriptionTransferTargetsRequest
import com.garvatia.aino.data.model.TransferSubscriptionRequest
import com.garvatia.aino.data.remote.resources.Api
import com.garvatia.aino.utils.localJson
import io.ktor.client.HttpClient
import io.ktor.client.plugins.resources.post
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.accept
import io.ktor.client.request.forms.MultiPartFormDataContent
import io.ktor.client.request.forms.formData
import io.ktor.client.request.header
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentDisposition
import io.ktor.http.ContentType
import io.ktor.http.Headers
import io.ktor.http.HttpHeaders
import io.ktor.http.contentType
import kotlinx.serialization.encodeToString

/**
 * Thin wrapper over the backend: every call is a POST built from an Api resource class, and the
 * raw HttpResponse is returned without this class reading its status or body, so decoding and
 * error handling belong to the caller. Passing model objects to setBody relies on the client
 * having a JSON body serializer installed; the multipart upload in addBusiness is the one body
 * that does not.
 */
class UserApiService(private val client: HttpClient) {
    /**
     * Fetches business data based on page and page size.
     *
     * @param page The current page number for pagination.
     * @param pageSize The number of items per page for pagination.
     * @return [HttpResponse] containing the response from the BusinessList API.
     */

    suspend fun getBusinessData(page: Int, pageSize: Int): HttpResponse {
        return client.post(Api.User.BusinessList()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            // PageRequest takes page first and pageSize second, so swapping the arguments would
            // silently swap their meaning.
            setBody(PageRequest(page, pageSize))
        }
    }

    /**
     * Fetches business type data.
     * @return [HttpResponse] containing the response from the BusinessTypeList API.
     */

    suspend fun getBusinessTypeData(): HttpResponse {
        // Only Accept is set: there is no request body and no content type.
        return client.post(Api.User.BusinessTypeList()) {
            accept(ContentType.Application.Json)
        }
    }

    /**
     * Fetches the businesses a subscription can be transferred to.
     *
     * @param request The request identifying the source business.
     * @return [HttpResponse] containing the response from the SubscriptionTransferTargets API.
     */
    suspend fun getSubscriptionTransferTargets(request: SubscriptionTransferTargetsRequest): HttpResponse {
        // The source business travels in the request body, not in a BusinessId header as the
        // Api.User.Business calls use.
        return client.post(Api.User.SubscriptionTransferTargets()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            setBody(request)
        }
    }

    /**
     * Transfers a business subscription to another business.
     *
     * @param request The transfer request.
     * @return [HttpResponse] containing the response from the TransferSubscription API.
     */
    suspend fun transferSubscription(request: TransferSubscriptionRequest): HttpResponse {
        return client.post(Api.User.TransferSubscription()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            setBody(request)
        }
    }

    /**
     * Deletes a business from the user's list.
     *
     * @param deleteBusinessRequest The delete request.
     * @return [HttpResponse] containing the server's response.
     */

    suspend fun deleteBusiness(deleteBusinessRequest: DeleteBusinessRequest): HttpResponse {
        return client.post(Api.User.DeleteBusiness()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            setBody(deleteBusinessRequest)
        }
    }

    /**
     * Leaves a business.
     *
     * @param businessIdRequest Business id that wants to be left.
     * @return [HttpResponse] containing the server's response.
     */
    suspend fun leaveBusiness(businessIdRequest: BusinessIdRequest): HttpResponse {
        return client.post(Api.User.LeaveBusiness()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            setBody(businessIdRequest)
        }
    }

    /**
     * Accepts invitation for a business.
     *
     * @param businessIdRequest Business id that wants to be accepted.
     * @return [HttpResponse] containing the server's response.
     */
    suspend fun acceptInviteBusiness(businessIdRequest: BusinessIdRequest): HttpResponse {
        return client.post(Api.User.AcceptInviteBusiness()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            setBody(businessIdRequest)
        }
    }

    /**
     * Denies invitation for a business.
     *
     * @param businessIdRequest Business id that wants to be denied.
     * @return [HttpResponse] containing the server's response.
     */
    suspend fun denyInviteBusiness(businessIdRequest: BusinessIdRequest): HttpResponse {
        return client.post(Api.User.DenyInviteBusiness()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            setBody(businessIdRequest)
        }
    }

    /**
     * Fetches subscription tariff data based on page and page size.
     *
     * @param page The current page number for pagination.
     * @param pageSize The number of items per page for pagination.
     * @return [HttpResponse] containing the response from the SubscriptionList API.
     */

    suspend fun getSubscriptionTariffData(
        page: Int,
        pageSize: Int
    ): HttpResponse {
        return client.post(Api.User.SubscriptionList()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            setBody(PageRequest(page, pageSize))
        }
    }

    /**
     * Fetches user information data.
     * @return [HttpResponse] containing the response from the UserInformation API.
     */
    suspend fun getUserInformation(): HttpResponse {
        // A JSON content type is declared, but no body is set.
        return client.post(Api.User.UserInformation()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
        }
    }

    /**
     * Fetches sessions data.
     *
     * @param page The current page number for pagination.
     * @param pageSize The number of items per page for pagination.
     * @return [HttpResponse] containing the response from the UserSessionList API.
     */

    suspend fun getSessionData(page: Int, pageSize: Int): HttpResponse {
        return client.post(Api.User.UserSessionList()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            setBody(PageRequest(page, pageSize))
        }
    }

    /**
     * Gets the current session status.
     *
     * @return [HttpResponse] containing the response from the CurrentSessionStatus API.
     */

    suspend fun getCurrentSessionStatus(): HttpResponse {
        // A JSON content type is declared, but no body is set.
        return client.post(Api.User.CurrentSessionStatus()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
        }
    }

    /**
     * Signs out the current session.
     *
     * @return [HttpResponse] containing the response from the SignOutSession API.
     */

    suspend fun signOutSession(): HttpResponse {
        // Only Accept is set: there is no request body and no content type. Which session is
        // signed out is left to the server.
        return client.post(Api.User.SignOutSession()) {
            accept(ContentType.Application.Json)
        }
    }

    /**
     * Signs out another session.
     *
     * @param sessionIdRequest The request identifying the session to sign out.
     * @return [HttpResponse] containing the response from the SignOutOtherSession API.
     */
    suspend fun signOutOtherSession(sessionIdRequest: SessionIdRequest): HttpResponse {
        return client.post(Api.User.SignOutOtherSession()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            setBody(sessionIdRequest)
        }
    }

    /**
     * Changes the user's information.
     *
     * @param changeInformationRequest The request containing the new information.
     * @return [HttpResponse] containing the server's response.
     */
    suspend fun changeInformation(changeInformationRequest: ChangeInformationRequest): HttpResponse {
        return client.post(Api.User.ChangeInformation()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            setBody(changeInformationRequest)
        }
    }

    /**
     * Changes the user's password.
     *
     * @param changePasswordRequest The request containing the new password.
     * @return [HttpResponse] containing the server's response.
     */
    suspend fun changePassword(changePasswordRequest: ChangePasswordRequest): HttpResponse {
        return client.post(Api.User.ChangeUserPassword()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            setBody(changePasswordRequest)
        }
    }

    /**
     * Changes the user's mobile number.
     *
     * @param phoneRequest The request containing the user's new mobile number.
     * @return [HttpResponse] containing the server's response.
     */
    suspend fun changeMobileNumber(phoneRequest: PhoneRequest): HttpResponse {
        return client.post(Api.User.ChangeMobileNumber()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            setBody(phoneRequest)
        }
    }

    /**
     * Sends business information to the server with an optional image.
     * @param image The optional image to upload.
     * @param addBusinessRequest The request containing business information to be uploaded.
     * @return [HttpResponse] containing the response from the AddBusiness API.
     */
    suspend fun addBusiness(image: ByteArray?, addBusinessRequest: AddBusinessRequest): HttpResponse {
        // The image part is added only when image is non-null. The payload part is always present,
        // so a business can be added without an image.
        val multipart = MultiPartFormDataContent(formData {
            if (image != null) {
                // This part is always labelled image/jpeg with the file name image.jpg, whatever
                // format the bytes actually are.
                append("image", image, Headers.build {
                    append(HttpHeaders.ContentType, ContentType.Image.JPEG.toString())
                    append(HttpHeaders.ContentDisposition, ContentDisposition.File.withParameter(ContentDisposition.Parameters.FileName, "image.jpg").toString())
                })
            }

            // The payload is turned into a JSON string here with localJson, because a form part
            // takes text rather than a model. Its field encoding therefore follows localJson's
            // settings, not the client's. The part carries its own application/json content type.
            append("payload", localJson.encodeToString(addBusinessRequest), Headers.build {
                append(HttpHeaders.ContentType, ContentType.Application.Json.toString())
            })
        })
        // No request content type is set here; the multipart body supplies multipart/form-data
        // together with its boundary. Setting application/json on the request would mislabel the
        // body.
        return client.post(Api.User.AddBusiness()) {
            accept(ContentType.Application.Json)
            setBody(multipart)
        }
    }

    /**
     * Fetches Backup data for a specific business.
     *
     * @param businessId The unique identifier of the business.
     * @param type The type of backup to retrieve.
     * @param page The current page number for pagination.
     * @param pageSize The number of items per page.
     * @return [HttpResponse] containing the response from the BackupList API.
     */

    suspend fun getBackupData(businessId: Long, type: BackupType, page: Int, pageSize: Int): HttpResponse {
        // Every call under Api.User.Business sends the BusinessId header; calls directly under
        // Api.User do not. The Long is sent as its decimal text, for example 42 becomes "42".
        return client.post(Api.User.Business.Backup.BackupList()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            // Named arguments keep type, page and pageSize matched to their fields even if
            // BackupTypeRequest's parameter order changes.
            setBody(BackupTypeRequest(type = type, page = page, pageSize = pageSize))
        }
    }

    /**
     * Deletes a backup from the user's list.
     *
     * @param businessId Business id for access permission
     * @param backupIdRequest The request identifying the backup to delete.
     * @return [HttpResponse] containing the server's response.
     */
    suspend fun deleteBackup(businessId: Long, backupIdRequest: BackupIdRequest): HttpResponse {
        return client.post(Api.User.Business.Backup.DeleteBackup()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            setBody(backupIdRequest)
            // Order inside the request builder does not matter: a header added after setBody is
            // still sent with the request.
            header("BusinessId", businessId)
        }
    }

    /**
     * Requests a user backup for a specific business.
     * @param businessId The unique identifier of the business.
     * @return [HttpResponse] containing the response from the UserBackup API.
     */
    suspend fun userBackup(businessId: Long): HttpResponse {
        return client.post(Api.User.Business.Backup.UserBackup()) {
            // Backup, restore and the archive export are the only calls here that apply
            // longRunningTimeout().
            longRunningTimeout()
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
        }
    }

    /**
     * Restores a backup from a specific backup file.
     * @param businessId The unique identifier of the business.
     * @param restoreBackupRequest The request containing the backup ID to restore from.
     * @return [HttpResponse] containing the response from the RestoreBackup API.
     */
    suspend fun restoreBackup(businessId: Long, restoreBackupRequest: RestoreBackupRequest): HttpResponse {
        return client.post(Api.User.Business.Backup.RestoreBackup()) {
            longRunningTimeout()
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            setBody(restoreBackupRequest)
        }
    }

    /**
     * Fetches membership data.
     *
     * @param businessId The header value required by the Membership API to
     * identify the active business scope.
     * @param membershipListRequest The request model for Membership API.
     * @param financialYearId Optional active financial year id. When present and
     * positive, it is sent in the FinancialId header.
     * @return [HttpResponse] containing the response from the MembershipList API.
     */

    suspend fun getMembershipList(
        businessId: Long,
        membershipListRequest: MembershipListRequest,
        financialYearId: Long? = null
    ): HttpResponse {
        return client.post(Api.User.Business.Membership.MembershipList()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            // FinancialId is sent only when the id is non-null and greater than zero. With null, 0
            // or a negative value the header is left off entirely rather than sent empty or as 0.
            if (financialYearId != null && financialYearId > 0L) {
                header("FinancialId", financialYearId)
            }
            setBody(membershipListRequest)
        }
    }

    /**
     * Fetches membership detail data.
     *
     * @param businessId The header value required by the MembershipDetail API
     * to identify the active business scope.
     * @param membershipIdRequest The request model for MembershipDetail API.
     * @param financialYearId Optional active financial year id. When present and
     * positive, it is sent in the FinancialId header.
     * @return [HttpResponse] containing the response from the MembershipDetail API.
     */

    suspend fun getMembershipDetail(
        businessId: Long,
        membershipIdRequest: MembershipIdRequest,
        financialYearId: Long? = null
    ): HttpResponse {
        return client.post(Api.User.Business.Membership.MembershipDetail()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            // Same FinancialId rule as the membership list: the header is sent only for a
            // positive, non-null id.
            if (financialYearId != null && financialYearId > 0L) {
                header("FinancialId", financialYearId)
            }
            setBody(membershipIdRequest)
        }
    }

    /**
     * Adds a membership to a business.
     * @param businessId The header used by the backend to determine business access.
     * @param addMembershipRequest The request containing membership information to be uploaded.
     * @param financialYearId Optional active financial year id. When present and
     * positive, it is sent in the FinancialId header.
     * @return [HttpResponse] containing the response from the AddMembership API.
     */
    suspend fun addMembership(
        businessId: Long,
        addMembershipRequest: AddMembershipRequest,
        financialYearId: Long? = null
    ): HttpResponse {
        return client.post(Api.User.Business.Membership.AddMembership()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            // Same FinancialId rule: the header is sent only for a positive, non-null id.
            if (financialYearId != null && financialYearId > 0L) {
                header("FinancialId", financialYearId)
            }
            setBody(addMembershipRequest)
        }
    }

    /**
     * Edits membership information.
     *
     * @param businessId The header value required by the backend to identify
     * the active business scope.
     * @param editMembershipRequest The request model for EditMembership API.
     * @param financialYearId Optional active financial year id. When present and
     * positive, it is sent in the FinancialId header.
     * @return [HttpResponse] containing the response from the EditMembership API.
     */

    suspend fun editMembership(
        businessId: Long,
        editMembershipRequest: EditMembershipRequest,
        financialYearId: Long? = null
    ): HttpResponse {
        return client.post(Api.User.Business.Membership.EditMembership()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            // Same FinancialId rule: the header is sent only for a positive, non-null id.
            if (financialYearId != null && financialYearId > 0L) {
                header("FinancialId", financialYearId)
            }
            setBody(editMembershipRequest)
        }
    }

    /**
     * Deletes a membership from the user's list.
     *
     * @param businessId The header value required by the backend to identify the active business scope.
     * @param deleteMembershipRequest The request identifying the membership to delete.
     * @param financialYearId Optional active financial year id. When present and
     * positive, it is sent in the FinancialId header.
     * @return [HttpResponse] containing the server's response.
     */
    suspend fun deleteMembership(
        businessId: Long,
        deleteMembershipRequest: DeleteMembershipRequest,
        financialYearId: Long? = null
    ): HttpResponse {
        return client.post(Api.User.Business.Membership.DeleteMembership()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            // Same FinancialId rule: the header is sent only for a positive, non-null id.
            if (financialYearId != null && financialYearId > 0L) {
                header("FinancialId", financialYearId)
            }
            setBody(deleteMembershipRequest)
        }
    }

    /**
     * Downloads the full business Excel archive.
     *
     * The business id is sent in the BusinessId header.
     */
    suspend fun downloadBusinessDataArchive(businessId: Long): HttpResponse {
        // This call sends no body and no content type, and asks for application/octet-stream
        // instead of JSON. The caller has to read the response as raw bytes, not decode it as a
        // model.
        return client.post(Api.User.Business.BusinessDataArchiveExportExcel()) {
            longRunningTimeout()
            accept(ContentType.Application.OctetStream)
            header("BusinessId", businessId)
        }
    }

    /**
     * Fetches Business financial years.
     *
     * @param businessId The header value required by the backend to identify the active business scope.
     * @return [HttpResponse] containing the response from the FinancialYearList API.
     */
    suspend fun getFinancialYearList(businessId: Long): HttpResponse {
        // The business is identified only by the BusinessId header; no body is set.
        return client.post(Api.User.Business.FinancialYearList()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
        }
    }

    /**
     * Fetches Business dashboard menu data.
     *
     * @param businessId The header value required by the backend to identify the active business scope.
     * @return [HttpResponse] containing the response from the DashboardMenuSummary API.
     */
    suspend fun getDashboardMenuSummary(businessId: Long): HttpResponse {
        // The business is identified only by the BusinessId header; no body is set.
        return client.post(Api.User.Business.DashboardMenuSummary()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
        }
    }

    /**
     * Logs active fiscal year.
     *
     * @param businessId The header value required by the backend to identify the active business scope.
     * @param financialYearId The header value required by the backend to identify the active fiscal year.
     * @return [HttpResponse] containing the response from the FinancialYear API.
     */
    suspend fun logBusinessLogin(businessId: Long, financialYearId: Long): HttpResponse {
        return client.post(Api.User.Business.FinancialYear.Login()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            // Unlike the membership calls, FinancialId is always sent here, with whatever value is
            // passed, including 0 or a negative value.
            header("FinancialId", financialYearId)
        }
    }

    /**
     * Adds a subscription for the business named in the BusinessId header. The request model is
     * sent as the JSON body.
     */
    suspend fun addSubscription(businessId: Long, addSubscribeRequest: AddSubscriptionRequest): HttpResponse {
        return client.post(Api.User.Business.Subscription.AddSubscription()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            setBody(addSubscribeRequest)
        }
    }

    /**
     * Checks a discount for the business named in the BusinessId header, using the request model
     * as the JSON body.
     */
    suspend fun checkDiscount(businessId: Long, checkDiscountRequest: CheckDiscountRequest): HttpResponse {
        return client.post(Api.User.Business.Subscription.CheckDiscount()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            setBody(checkDiscountRequest)
        }
    }

    /**
     * Fetches the subscription plans for the business named in the BusinessId header. No body is
     * set.
     */
    suspend fun getBusinessSubscriptionPlanList(businessId: Long): HttpResponse {
        return client.post(Api.User.Business.Subscription.SubscriptionPlanList()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
        }
    }

    /**
     * Sends a market subscription purchase to the backend verification
     * endpoint that matches the given gateway.
     */
    suspend fun verifyMarketPayment(
        gateway: Gateway,
        marketPaymentRequest: MarketPaymentRequest
    ): HttpResponse {
        // Only BAZAAR and MYKET have a verification route. Any other Gateway value throws
        // IllegalStateException before any request is sent, so adding a gateway means adding a
        // branch here.
        return when (gateway) {
            // Both branches build the same body through setMarketPaymentBody and differ only in
            // route. These routes sit directly under Api rather than Api.User.
            Gateway.BAZAAR -> client.post(Api.BazaarPayment()) {
                setMarketPaymentBody(marketPaymentRequest)
            }
            Gateway.MYKET -> client.post(Api.MyketPayment()) {
                setMarketPaymentBody(marketPaymentRequest)
            }
            else -> throw IllegalStateException(
                "Unsupported market payment gateway: $gateway"
            )
        }
    }
}

/**
 * The Accept header asks for a JSON reply. The Content-Type header declares the body as JSON, so
 * it is serialized that way.
 */
private fun HttpRequestBuilder.setMarketPaymentBody(marketPaymentRequest: MarketPaymentRequest) {
    accept(ContentType.Application.Json)
    contentType(ContentType.Application.Json)
    setBody(marketPaymentRequest)
}
