/*
 * Holds the Compose-observable state for one business's membership screens in one financial year,
 * and fills it from UserRepository. Each operation launches a coroutine in viewModelScope,
 * collects a repository flow and writes every emitted State into its own MutableState, with
 * Loading set when collection starts. The list load reads the current filterConfigs and
 * orderColumn, so updateOrderColumn and updateFilters change those first and then reload. A newer
 * list or detail request cancels the one still running. The extension at the bottom turns the
 * filter map into a MembershipListRequest, converting text values into typed, nullable fields.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.garvatia.aino.data.model.AddMembershipRequest
import com.garvatia.aino.data.model.DeleteMembershipRequest
import com.garvatia.aino.data.model.EditMembershipRequest
import com.garvatia.aino.data.model.FilterType
import com.garvatia.aino.data.model.IdResponse
import com.garvatia.aino.data.model.MembershipDataResponse
import com.garvatia.aino.data.model.MembershipIdRequest
import com.garvatia.aino.data.model.MembershipItemResponse
import com.garvatia.aino.data.model.MembershipOperationResponse
import com.garvatia.aino.data.model.MembershipOrderColumn
import com.garvatia.aino.data.model.State
import com.garvatia.aino.kmp.data.repository.UserRepository
import com.garvatia.aino.kmp.ui.model.Filter
import com.garvatia.aino.kmp.ui.model.FilterMutableItem
import com.garvatia.aino.kmp.ui.model.columns.MembershipFilter
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch
import com.garvatia.aino.data.model.BusinessInvite
import com.garvatia.aino.data.model.BusinessMembershipType
import com.garvatia.aino.data.model.MembershipListRequest
import com.garvatia.aino.kmp.ui.component.getFilterType
import com.garvatia.aino.kmp.ui.model.FilterItem

class MembershipViewModel(
    private val businessId: Long,
    private val financialYearId: Long,
    private val userRepository: UserRepository
) : ViewModel() {

    val membershipListData: MutableState<State<MembershipDataResponse>> = mutableStateOf(State.Empty)
    /**
     * Only a Success result updates this, so it keeps the last loaded list while a reload is
     * Loading or has failed.
     */
    val memberships: MutableState<List<MembershipItemResponse>> = mutableStateOf(emptyList())
    val orderColumn: MutableState<MembershipOrderColumn> = mutableStateOf(MembershipOrderColumn.NAME_ASC)
    /**
     * Holds the running list load so the next call can cancel it, which stops an older response
     * from overwriting newer results.
     */
    private var membershipListJob: Job? = null
    /**
     * Starts with the five membership filters and their initial match types. updateFilters
     * replaces the whole content, so keys absent after an update send no filter.
     */
    val filterConfigs: MutableMap<MembershipFilter, FilterMutableItem> = mutableStateMapOf(
        MembershipFilter.Name to FilterMutableItem(mutableStateOf(FilterType.CONTAINS)),
        MembershipFilter.Phone to FilterMutableItem(mutableStateOf(FilterType.CONTAINS)),
        MembershipFilter.Type to FilterMutableItem(mutableStateOf(FilterType.EQUALS)),
        MembershipFilter.Status to FilterMutableItem(mutableStateOf(FilterType.EQUALS)),
        MembershipFilter.Invitation to FilterMutableItem(mutableStateOf(FilterType.EQUALS))
    )
    val membershipDetailData: MutableState<State<MembershipOperationResponse>> = mutableStateOf(State.Empty)
    val addMembershipData: MutableState<State<IdResponse>> = mutableStateOf(State.Empty)
    val editMembershipData: MutableState<State<String>> = mutableStateOf(State.Empty)
    val deleteMembershipData: MutableState<State<String>> = mutableStateOf(State.Empty)


    /**
     * Builds the request from the filter and order state as it is at call time. Later changes take
     * effect only through another call.
     */
    fun loadMemberships() {
        membershipListJob?.cancel()
        // Set before launching so the UI shows Loading at once, even before the flow starts.
        membershipListData.value = State.Loading
        membershipListJob = viewModelScope.launch {
            userRepository.getMembershipList(
                businessId,
                filterConfigs.getMembershipListRequest(
                    orderColumn.value
                ),
                financialYearId
            )
                .onStart { membershipListData.value = State.Loading }
                .collect { data ->
                    membershipListData.value = data
                    if (data is State.Success) {
                        // A Success with null data clears the list rather than keeping the old
                        // one.
                        memberships.value = data.data?.membershipList ?: emptyList()
                    }
                }
        }
    }

    fun updateOrderColumn(orderColumn: MembershipOrderColumn) {
        this.orderColumn.value = orderColumn
        loadMemberships()
    }

    fun updateFilters(filterValues: Map<Filter, FilterMutableItem>) {
        // Clearing first means a map with no MembershipFilter keys leaves no filters at all. Keys
        // of other Filter types are skipped.
        filterConfigs.clear()
        filterValues.forEach { (filter, item) ->
            if (filter is MembershipFilter) filterConfigs[filter] = item
        }
        loadMemberships()
    }

    fun getMembershipDetail(membershipId: Long) {
        // Cancelling first means only the most recently requested membership's detail reaches
        // membershipDetailData.
        membershipDetailJob?.cancel()
        membershipDetailData.value = State.Loading
        membershipDetailJob = viewModelScope.launch {
            userRepository.getMembershipDetail(
                businessId,
                MembershipIdRequest(membershipId),
                financialYearId
            )
                .onStart { membershipDetailData.value = State.Loading }
                .collect { membershipDetailData.value = it }
        }
    }

    fun addMembership(request: AddMembershipRequest) {
        // No job is kept here, so two overlapping adds both write addMembershipData and the last
        // emission wins. The same holds for edit and delete.
        viewModelScope.launch {
            userRepository.addMembership(businessId, request, financialYearId)
                .onStart { addMembershipData.value = State.Loading }
                .collect { addMembershipData.value = it }
        }
    }

    fun editMembership(request: EditMembershipRequest) {
        viewModelScope.launch {
            userRepository.editMembership(businessId, request, financialYearId)
                .onStart { editMembershipData.value = State.Loading }
                .collect { editMembershipData.value = it }
        }
    }

    fun deleteMembership(request: DeleteMembershipRequest) {
        viewModelScope.launch {
            userRepository.deleteMembership(businessId, request, financialYearId)
                .onStart { deleteMembershipData.value = State.Loading }
                .collect { deleteMembershipData.value = it }
        }
    }

    /**
     * Resets only the three operation states, leaving the list and detail untouched, so a screen
     * can tell a fresh result from one already handled.
     */
    fun clearOperations() {
        addMembershipData.value = State.Empty
        editMembershipData.value = State.Empty
        deleteMembershipData.value = State.Empty
    }

    fun clearDetail() {
        // Cancelling before resetting stops a late emission from replacing the Empty state set
        // below.
        membershipDetailJob?.cancel()
        membershipDetailJob = null
        membershipDetailData.value = State.Empty
    }

    /**
     * Tracks the running detail load, in the same way membershipListJob does for the list.
     */
    private var membershipDetailJob: Job? = null
}

/**
 * Absent keys or blank values become null fields, which the request carries as no filter for that
 * column.
 */
internal fun Map<MembershipFilter, FilterMutableItem>.getMembershipListRequest(
    orderColumn: MembershipOrderColumn
): MembershipListRequest {
    val filters = this
        .mapValues {
            FilterItem(
                filterType = it.value.filterType.value,
                value = it.value.value.value,
                secondValue = it.value.secondValue.value
            )
        }
        .mapKeys { it.key.toString() }
        .toMutableMap()

    return MembershipListRequest(
        orderColumn = orderColumn,
        name = filters[MembershipFilter.Name.toString()]?.value.blankToNull(),
        nameFilterType = filters.getFilterType(MembershipFilter.Name),
        phone = filters[MembershipFilter.Phone.toString()]?.value.blankToNull(),
        phoneFilterType = filters.getFilterType(MembershipFilter.Phone),
        type = filters[MembershipFilter.Type.toString()]?.value?.let {
            // valueOf throws for any name that is not an exact enum constant, including an empty
            // string. runCatching turns that into null, so no type filter is sent.
            runCatching {
                BusinessMembershipType.valueOf(it)
            }.getOrNull()
        },
        // Status filter: "ACTIVE" -> true, "INACTIVE" -> false, anything else -> no filter
        isEnabled = when (filters[MembershipFilter.Status.toString()]?.value) {
            "ACTIVE" -> true
            "INACTIVE" -> false
            else -> null
        },
        accept = filters[MembershipFilter.Invitation.toString()]?.value?.let {
            // Same conversion as the type filter: an unknown invitation value yields null instead
            // of an exception.
            runCatching {
                BusinessInvite.valueOf(it)
            }.getOrNull()
        }
    )
}

// Trims the string and turns a blank result into null.
private fun String?.blankToNull() =
    this?.trim()?.ifBlank { null }
