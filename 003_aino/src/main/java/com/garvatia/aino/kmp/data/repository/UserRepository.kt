/*
 * Declares the account-level data operations: businesses, invitations, sessions, profile changes,
 * backups and archive export, memberships, financial years, the dashboard summary, and
 * subscriptions with payment verification. Three listings return Flow<PagingData> for Paging.
 * Every other call but one returns Flow<State<T>>, so callers collect a flow rather than await a
 * value. findBusiness is the only suspend function.
 */
package com.garvatia.aino.kmp.data.repository

import androidx.paging.PagingData

import com.garvatia.aino.data.model.AddBusinessRequest
import com.garvatia.aino.data.model.AddMembershipRequest
import com.garvatia.aino.data.model.AddSubscriptionRequest
import com.garvatia.aino.data.model.ApiTokenResponse
import com.garvatia.aino.data.model.BackupIdRequest
import com.garvatia.aino.data.model.BackupItemResponse
import com.garvatia.aino.data.model.BackupType
import com.garvatia.aino.data.model.BusinessIdRequest
import com.garvatia.aino.data.model.BusinessItemResponse
import com.garvatia.aino.data.model.BusinessSubscriptionDataResponse
import com.garvatia.aino.data.model.BusinessTypeDataResponse
import com.garvatia.aino.data.model.ChangeInformationRequest
import com.garvatia.aino.data.model.ChangePasswordRequest
import com.garvatia.aino.data.model.CheckDiscountRequest
import com.garvatia.aino.data.model.CurrentSessionStatusResponse
import com.garvatia.aino.data.model.DashboardMenuSummaryResponse
import com.garvatia.aino.data.model.DeleteBusinessRequest
import com.garvatia.aino.data.model.DeleteMembershipRequest
import com.garvatia.aino.data.model.DiscountResultResponse
import com.garvatia.aino.data.model.EditMembershipRequest
import com.garvatia.aino.data.model.FileResult
import com.garvatia.aino.data.model.FinancialYearListResponse
import com.garvatia.aino.data.model.Gateway
import com.garvatia.aino.data.model.IdResponse
import com.garvatia.aino.data.model.MarketPaymentRequest
import com.garvatia.aino.data.model.MembershipDataResponse
import com.garvatia.aino.data.model.MembershipIdRequest
import com.garvatia.aino.data.model.MembershipListRequest
import com.garvatia.aino.data.model.MembershipOperationResponse
import com.garvatia.aino.data.model.PhoneRequest
import com.garvatia.aino.data.model.RestoreBackupRequest
import com.garvatia.aino.data.model.SessionIdRequest
import com.garvatia.aino.data.model.SessionItemResponse
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.SubscriptionOrderResponse
import com.garvatia.aino.data.model.SubscriptionTransferTargetsResponse
import com.garvatia.aino.data.model.TransferSubscriptionRequest
import com.garvatia.aino.data.model.UserInformationResponse

import kotlinx.coroutines.flow.Flow

interface UserRepository {
    /**
     * Paged business list. Unlike the State-returning calls, it emits PagingData for a Paging UI.
     */
    fun getBusinessData(): Flow<PagingData<BusinessItemResponse>>
    /**
     * A one-shot lookup: it suspends and returns a nullable item, so callers must handle a null
     * result instead of collecting a flow.
     */
    suspend fun findBusiness(businessId: Long): BusinessItemResponse?
    fun getBusinessTypeData(): Flow<State<BusinessTypeDataResponse>>
    /**
     * The image is optional and passed as raw bytes alongside the request; the State carries a
     * String result.
     */
    fun addBusiness(
        image: ByteArray?,
        addBusinessRequest: AddBusinessRequest
    ): Flow<State<String>>

    fun getUserInformation(): Flow<State<UserInformationResponse>>
    /**
     * Looks up transfer targets for the given source business. transferSubscription takes its own
     * request object rather than this id.
     */
    fun getSubscriptionTransferTargets(sourceBusinessId: Long): Flow<State<SubscriptionTransferTargetsResponse>>
    fun transferSubscription(
        request: TransferSubscriptionRequest
    ): Flow<State<String>>

    fun deleteBusiness(deleteBusinessRequest: DeleteBusinessRequest): Flow<State<String>>

    /**
     * Leave, accept and deny all take the same BusinessIdRequest and differ only in which
     * operation is called.
     */
    fun leaveBusiness(businessIdRequest: BusinessIdRequest): Flow<State<String>>

    fun acceptInviteBusiness(businessIdRequest: BusinessIdRequest): Flow<State<String>>

    fun denyInviteBusiness(businessIdRequest: BusinessIdRequest): Flow<State<String>>

    /**
     * Paged list of sessions. The status and sign-out calls below return State instead.
     */
    fun getSessionData(): Flow<PagingData<SessionItemResponse>>

    fun getCurrentSessionStatus(): Flow<State<CurrentSessionStatusResponse>>

    /**
     * Takes no argument, unlike signOutOtherSession, which is given a SessionIdRequest.
     */
    fun signOutSession(): Flow<State<String>>

    fun signOutOtherSession(sessionIdRequest: SessionIdRequest): Flow<State<String>>

    fun changePassword(changePasswordRequest: ChangePasswordRequest): Flow<State<String>>

    fun changeInformation(changeInformationRequest: ChangeInformationRequest): Flow<State<String>>

    /**
     * The only profile change that yields an ApiTokenResponse rather than a String, so callers get
     * token data back from it.
     */
    fun changeMobileNumber(phoneRequest: PhoneRequest): Flow<State<ApiTokenResponse>>

    /**
     * Backups are paged per business and keyed by BackupType.
     */
    fun getBackupData(
        businessId: Long,
        type: BackupType
    ): Flow<PagingData<BackupItemResponse>>

    fun deleteBackup(
        businessId: Long,
        backupIdRequest: BackupIdRequest
    ): Flow<State<String>>

    fun userBackup(businessId: Long): Flow<State<String>>

    fun restoreBackup(
        businessId: Long,
        restoreBackupRequest: RestoreBackupRequest
    ): Flow<State<String>>

    /**
     * Emits a FileResult. The filePrefix is passed along with the business id.
     */
    fun downloadBusinessDataArchive(
        businessId: Long,
        filePrefix: String
    ): Flow<State<FileResult>>

    /**
     * The membership calls share one shape: a business id, a request object and an optional
     * financialYearId defaulting to null. Implementations inherit this default and cannot
     * redeclare it, so callers that omit the year always pass null.
     */
    fun getMembershipList(
        businessId: Long,
        membershipListRequest: MembershipListRequest,
        financialYearId: Long? = null
    ): Flow<State<MembershipDataResponse>>

    fun getMembershipDetail(
        businessId: Long,
        membershipIdRequest: MembershipIdRequest,
        financialYearId: Long? = null
    ): Flow<State<MembershipOperationResponse>>

    /**
     * Adding returns an IdResponse, unlike edit and delete, which return String.
     */
    fun addMembership(
        businessId: Long,
        addMembershipRequest: AddMembershipRequest,
        financialYearId: Long? = null
    ): Flow<State<IdResponse>>

    fun editMembership(
        businessId: Long,
        editMembershipRequest: EditMembershipRequest,
        financialYearId: Long? = null
    ): Flow<State<String>>

    fun deleteMembership(
        businessId: Long,
        deleteMembershipRequest: DeleteMembershipRequest,
        financialYearId: Long? = null
    ): Flow<State<String>>

    /**
     * The financial year list and dashboard summary are keyed by business id alone.
     */
    fun getFinancialYearList(businessId: Long): Flow<State<FinancialYearListResponse>>
    fun getDashboardMenuSummary(businessId: Long): Flow<State<DashboardMenuSummaryResponse>>

    /**
     * Needs both ids, so the caller must already have chosen a business and a financial year.
     */
    fun logBusinessLogin(businessId: Long, financialYearId: Long): Flow<State<String>>

    fun getBusinessSubscriptions(businessId: Long): Flow<State<BusinessSubscriptionDataResponse>>

    /**
     * Returns a SubscriptionOrderResponse. checkDiscount takes its own request and returns a
     * DiscountResultResponse.
     */
    fun addSubscription(businessId: Long, addSubscribeRequest: AddSubscriptionRequest): Flow<State<SubscriptionOrderResponse>>

    fun checkDiscount(businessId: Long, checkDiscountRequest: CheckDiscountRequest): Flow<State<DiscountResultResponse>>

    /**
     * Keyed by Gateway rather than by a business id.
     */
    fun verifyMarketPayment(gateway: Gateway, marketPaymentRequest: MarketPaymentRequest): Flow<State<String>>
}
