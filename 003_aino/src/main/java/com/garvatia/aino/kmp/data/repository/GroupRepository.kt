/*
 * Declares group operations as Flows: the group list is paged, while add, edit, lookups and delete
 * each return one State-wrapped result.
 */
package com.garvatia.aino.kmp.data.repository

import androidx.paging.PagingData
import com.garvatia.aino.data.model.GroupIdRequest
import com.garvatia.aino.data.model.GroupItemResponse
import com.garvatia.aino.data.model.GroupListRequest
import com.garvatia.aino.data.model.GroupOperationRequest
import com.garvatia.aino.data.model.IdResponse
import com.garvatia.aino.data.model.State
import kotlinx.coroutines.flow.Flow

interface GroupRepository {
    fun getGroupData(groupListRequest: GroupListRequest): Flow<PagingData<GroupItemResponse>>
    /**
     * Add and edit take the same GroupOperationRequest and answer with an IdResponse.
     */
    fun addGroup(request: GroupOperationRequest): Flow<State<IdResponse>>
    fun editGroup(request: GroupOperationRequest): Flow<State<IdResponse>>
    /**
     * These two lookups return the editable GroupOperationRequest, while getGroupItem returns the
     * GroupItemResponse list shape.
     */
    fun getGroupDetail(groupId: Long): Flow<State<GroupOperationRequest>>
    fun getGroupOperationData(groupId: Long): Flow<State<GroupOperationRequest>>
    fun getGroupItem(groupId: Long): Flow<State<GroupItemResponse>>
    fun deleteGroup(groupIdRequest: GroupIdRequest): Flow<State<String>>
}
