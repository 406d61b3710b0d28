/*
 * Declares the project data operations. The project list comes as a paged flow, while each
 * single-project call returns a flow of State wrapping a nullable payload.
 */
package com.garvatia.aino.kmp.data.repository

import androidx.paging.PagingData

import com.garvatia.aino.data.model.IdResponse
import com.garvatia.aino.data.model.ProjectIdRequest
import com.garvatia.aino.data.model.ProjectItemResponse
import com.garvatia.aino.data.model.ProjectListRequest
import com.garvatia.aino.data.model.ProjectOperationRequest
import com.garvatia.aino.data.model.State

import kotlinx.coroutines.flow.Flow

public interface ProjectRepository {
    /**
     * The list request drives paging, so consumers receive PagingData rather than State.
     */
    public fun getProjectData(projectListRequest: ProjectListRequest): Flow<PagingData<ProjectItemResponse>>
    public fun addProject(request: ProjectOperationRequest): Flow<State<IdResponse?>>
    public fun editProject(request: ProjectOperationRequest): Flow<State<IdResponse?>>
    /**
     * Detail and operation data both return the request model rather than the list item type.
     */
    public fun getProjectDetail(projectId: Long): Flow<State<ProjectOperationRequest?>>
    public fun getProjectOperationData(projectId: Long): Flow<State<ProjectOperationRequest?>>
    public fun getProjectItem(projectId: Long): Flow<State<ProjectItemResponse?>>
    /**
     * The delete result is a nullable String.
     */
    public fun deleteProject(projectIdRequest: ProjectIdRequest): Flow<State<String?>>
    public fun getDefaultProject(): Flow<State<ProjectItemResponse?>>
}
