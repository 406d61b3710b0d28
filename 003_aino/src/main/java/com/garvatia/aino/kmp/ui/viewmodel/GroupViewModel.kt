/*
 * Holds the screen state for listing, adding, editing, viewing and deleting groups. The filter map
 * and rootOnly are Compose snapshot state. snapshotFlow turns their current values into a
 * GroupListRequest, and flatMapLatest switches to a new paged repository query whenever those
 * values change. Each operation method launches a repository flow, sets its holder to Loading when
 * collection starts, then copies in every State the flow emits. The clear methods put holders back
 * to Empty so a screen does not show an earlier result.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshotFlow
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.cachedIn
import com.garvatia.aino.data.model.FilterType
import com.garvatia.aino.data.model.GroupIdRequest
import com.garvatia.aino.data.model.GroupItemResponse
import com.garvatia.aino.data.model.GroupOperationRequest
import com.garvatia.aino.data.model.IdResponse
import com.garvatia.aino.data.model.State
import com.garvatia.aino.kmp.data.repository.GroupRepository
import com.garvatia.aino.kmp.ui.model.FilterMutableItem
import com.garvatia.aino.kmp.ui.model.columns.GroupFilter
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch
import com.garvatia.aino.data.model.GroupListRequest
import com.garvatia.aino.data.model.GroupType
import com.garvatia.aino.kmp.ui.model.FilterItem

class GroupViewModel(
    val groupRepository: GroupRepository
) : ViewModel() {

    /**
     * Holds exactly the GroupType and Name keys. getGroupRequest looks items up by each key's
     * toString, so a filter added here has no effect until that function reads it.
     */
    val filterConfigs: Map<GroupFilter, FilterMutableItem> = mutableStateMapOf<GroupFilter, FilterMutableItem>(
        GroupFilter.GroupType to FilterMutableItem(
            mutableStateOf(FilterType.EQUALS)
        ),
        GroupFilter.Name to FilterMutableItem(
            mutableStateOf(FilterType.CONTAINS)
        )
    )

    val rootOnly = mutableStateOf(false)
    /**
     * Reading the filter states and rootOnly inside this block lets the snapshot system track
     * them. Any change produces a new request, and flatMapLatest cancels the previous paging flow
     * so only the newest query's pages reach collectors.
     */
    val groupDataPaging: Flow<PagingData<GroupItemResponse>> = snapshotFlow {
        filterConfigs.getGroupRequest(rootOnly.value)
    }.flatMapLatest {
        groupRepository.getGroupData(it)
    }.cachedIn(viewModelScope)

    var addGroupData: MutableState<State<IdResponse>> = mutableStateOf(State.Empty)
    private set
    var editGroupData: MutableState<State<IdResponse>> = mutableStateOf(State.Empty)
    private set

    /**
     * getGroupDetail and getGroupOperationData both write this holder, so it shows whichever call
     * emitted last.
     */
    var groupDetailData: MutableState<State<GroupOperationRequest>> = mutableStateOf(State.Empty)
    private set

    /**
     * Exposed read-only as a StateFlow, unlike the other holders, which are Compose state.
     */
    private val _groupItemData = MutableStateFlow<State<GroupItemResponse>>(State.Empty)
    val groupItemData: StateFlow<State<GroupItemResponse>> = _groupItemData

    var deleteGroupData: MutableState<State<String>> = mutableStateOf(State.Empty)
        private set

    /**
     * Resets only the add and edit results; delete and detail state are left as they are.
     */
    fun clearGroupOperations() {
        addGroupData.value = State.Empty
        editGroupData.value = State.Empty
    }

    fun addGroup(request: GroupOperationRequest) {
        viewModelScope.launch {
            groupRepository.addGroup(request)
                .onStart { addGroupData.value = State.Loading }
                .collect { addGroupData.value = it }
        }
    }

    fun editGroup(request: GroupOperationRequest) {
        viewModelScope.launch {
            groupRepository.editGroup(request)
                .onStart { editGroupData.value = State.Loading }
                .collect { editGroupData.value = it }
        }
    }

    fun getGroupDetail(groupId: Long) {
        viewModelScope.launch {
            groupRepository.getGroupDetail(groupId)
                .onStart { groupDetailData.value = State.Loading }
                .collect { groupDetailData.value = it }
        }
    }

    fun getGroupOperationData(groupId: Long) {
        viewModelScope.launch {
            groupRepository.getGroupOperationData(groupId)
                .onStart { groupDetailData.value = State.Loading }
                .collect { groupDetailData.value = it }
        }
    }

    fun getGroupItem(groupId: Long) {
        viewModelScope.launch {
            groupRepository.getGroupItem(groupId)
                .onStart { _groupItemData.value = State.Loading }
                .collect { _groupItemData.value = it }
        }
    }

    fun clearGroupDetail() {
        groupDetailData.value = State.Empty
    }

    fun clearGroupItem() {
        _groupItemData.value = State.Empty
    }

    /**
     * Changing this value re-runs the snapshotFlow above, which starts a fresh paged query.
     */
    fun setRootOnly(value: Boolean) {
        rootOnly.value = value
    }

    fun deleteGroup(groupIdRequest: GroupIdRequest) {
        viewModelScope.launch {
            groupRepository.deleteGroup(groupIdRequest)
                .onStart { deleteGroupData.value = State.Loading }
                .collect { deleteGroupData.value = it }
        }
    }

}

fun Map<GroupFilter, FilterMutableItem>.getGroupRequest(
    rootOnly: Boolean = false
): GroupListRequest {
    // Copies each mutable item into a plain FilterItem and keys it by the filter's toString.
    // Below, only the first value of each item is read.
    val filterItems = this.mapValues {
        FilterItem(
            it.value.filterType.value,
            it.value.value.value,
            it.value.secondValue.value
        )
    }.mapKeys { it.key.toString() }.toMutableMap()

    // A missing item or a null value gives a null type. Any other value must match a GroupType
    // constant name exactly, or valueOf throws IllegalArgumentException.
    val groupType = filterItems[GroupFilter.GroupType.toString()]?.value?.let { GroupType.valueOf(it) }

    val name = filterItems[GroupFilter.Name.toString()]?.value

    return GroupListRequest(
        null,
        null,
        groupType,
        name,
        true,
        rootOnly
    )
}
