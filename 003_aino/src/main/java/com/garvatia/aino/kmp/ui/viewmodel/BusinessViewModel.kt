/*
 * Holds Compose-observable state for the business and account screens, where each action starts a
 * repository flow in viewModelScope and copies every emitted State into its own field. Most
 * actions set Loading in onStart and then mirror each emission. Invite acceptance and archive
 * downloads key their state by business id in snapshot maps, so several rows can show progress at
 * once. Subscription transfer keeps a cancellable job for loading targets and a Loading guard
 * around sending and clearing.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.cachedIn

import com.garvatia.aino.data.model.BusinessIdRequest
import com.garvatia.aino.data.model.BusinessItemResponse
import com.garvatia.aino.data.model.DeleteBusinessRequest
import com.garvatia.aino.data.model.FileResult
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.SubscriptionTransferTargetsResponse
import com.garvatia.aino.data.model.TransferSubscriptionRequest
import com.garvatia.aino.data.model.UserInformationResponse
import com.garvatia.aino.kmp.data.repository.UserRepository

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch

class BusinessViewModel(private val userRepository: UserRepository) : ViewModel() {
    /**
     * cachedIn ties the paging cache to viewModelScope, so collectors that come back while the
     * view model lives get the cached pages instead of a fresh load.
     */
    val businessDataPaging: Flow<PagingData<BusinessItemResponse>> =
        userRepository.getBusinessData().cachedIn(viewModelScope)

    val userInformation: MutableState<State<UserInformationResponse>> = mutableStateOf(State.Loading)
    /**
     * Keyed by business id so each invite row tracks its own request; entries are only
     * overwritten, never removed here.
     */
    val acceptInviteData: SnapshotStateMap<Long, State<String>> = mutableStateMapOf()
    val denyInviteData: MutableState<State<String>> = mutableStateOf(State.Empty)
    val signOutData: MutableState<State<String>> = mutableStateOf(State.Empty)
    val deleteBusinessData: MutableState<State<String>> = mutableStateOf(State.Empty)
    val leaveBusinessData: MutableState<State<String>> = mutableStateOf(State.Empty)
    val subscriptionTransferTargets: MutableState<State<SubscriptionTransferTargetsResponse>> =
        mutableStateOf(State.Empty)
    val transferSubscriptionData: MutableState<State<String>> = mutableStateOf(State.Empty)
    /**
     * Kept so a newer target load can cancel the previous one before that one writes a stale
     * result.
     */
    private var transferTargetsJob: Job? = null
    val downloadBusinessDataArchiveData: SnapshotStateMap<Long, State<FileResult>> = mutableStateMapOf()

    /**
     * Editable copies seeded from the account data when it loads successfully.
     */
    var firstName: MutableState<String> = mutableStateOf("")
    var lastName: MutableState<String> = mutableStateOf("")
    var phone: MutableState<String> = mutableStateOf("")

    fun getAccountData(){
        viewModelScope.launch {
            userRepository.getUserInformation()
                .onStart {
                    userInformation.value = State.Loading
                }.collect {
                    userInformation.value = it
                    if (it is State.Success){
                        // A Success is expected to carry non-null data; a null here would throw.
                        val data = it.data!!
                        firstName.value = data.firstName
                        lastName.value = data.lastName
                        phone.value = data.phone
                    }
                }
        }
    }

    fun acceptInviteBusiness(businessIdRequest: BusinessIdRequest){
        // Without a business id there is no map key, so the call returns without any state change
        // or request.
        val id = businessIdRequest.businessId ?: return
        viewModelScope.launch {
            userRepository.acceptInviteBusiness(businessIdRequest)
                .onStart {
                    acceptInviteData[id] = State.Loading
                }.collect {
                    acceptInviteData[id] = it
                }
        }
    }

    fun denyInviteBusiness(businessIdRequest: BusinessIdRequest){
        viewModelScope.launch {
            userRepository.denyInviteBusiness(businessIdRequest)
                .onStart {
                    denyInviteData.value = State.Loading
                }.collect {
                    denyInviteData.value = it
                }
        }
    }

    fun leaveBusiness(businessIdRequest: BusinessIdRequest){
        viewModelScope.launch {
            userRepository.leaveBusiness(businessIdRequest)
                .onStart {
                    leaveBusinessData.value = State.Loading
                }.collect {
                    leaveBusinessData.value = it
                }
        }
    }

    fun deleteBusiness(deleteBusinessRequest: DeleteBusinessRequest){
        viewModelScope.launch {
            userRepository.deleteBusiness(deleteBusinessRequest)
                .onStart {
                    deleteBusinessData.value = State.Loading
                }.collect {
                    deleteBusinessData.value = it
                }
        }
    }

    fun loadSubscriptionTransferTargets(sourceBusinessId: Long){
        // Cancelling first and setting Loading synchronously means the UI sees Loading at once,
        // and only the latest source id's targets reach the state.
        transferTargetsJob?.cancel()
        subscriptionTransferTargets.value = State.Loading
        transferTargetsJob = viewModelScope.launch {
            userRepository.getSubscriptionTransferTargets(sourceBusinessId)
                .collect {
                    subscriptionTransferTargets.value = it
                }
        }
    }

    fun transferSubscription(request: TransferSubscriptionRequest){
        // Stops a double submit: a call made while a transfer is loading returns without starting
        // a second request.
        if (transferSubscriptionData.value is State.Loading) return
        transferSubscriptionData.value = State.Loading
        viewModelScope.launch {
            userRepository.transferSubscription(request)
                .collect {
                    transferSubscriptionData.value = it
                }
        }
    }

    fun clearSubscriptionTransfer(){
        // Clearing mid-transfer would be undone, because the running flow would still write its
        // result over the reset state.
        if (transferSubscriptionData.value is State.Loading) return
        transferTargetsJob?.cancel()
        subscriptionTransferTargets.value = State.Empty
        transferSubscriptionData.value = State.Empty
    }

    fun downloadBusinessDataArchive(businessId: Long, businessName: String) {
        viewModelScope.launch {
            userRepository.downloadBusinessDataArchive(
                businessId,
                businessArchiveFilePrefix(businessName),
            )
                .onStart {
                    // Keyed by business id, so a repeated download for the same business replaces
                    // that row's earlier result.
                    downloadBusinessDataArchiveData[businessId] = State.Loading
                }
                .collect {
                    downloadBusinessDataArchiveData[businessId] = it
                }
        }
    }

    /**
     * Runs in the caller's coroutine; the empty collect only drives the flow for its effect and
     * returns when the flow completes.
     */
    suspend fun logBusinessLogin(businessId: Long, financialYearId: Long) {
        userRepository.logBusinessLogin(businessId, financialYearId).collect()
    }

    fun signOut() {
        viewModelScope.launch {
            userRepository.signOutSession()
                .onStart {
                    signOutData.value = State.Loading
                }
                .collect {
                    signOutData.value = it
                }
        }
    }

    /**
     * Builds the archive file name prefix from the business name, so "  Acme  " becomes
     * "Acme_business_data". A blank name such as "   " becomes "business_business_data".
     */
    private fun businessArchiveFilePrefix(businessName: String): String {
        val normalizedName = businessName
            .trim()
            .ifBlank { "business" }

        return "${normalizedName}_business_data"
    }
}
