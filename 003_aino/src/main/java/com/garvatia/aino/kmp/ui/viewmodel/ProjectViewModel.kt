/*
 * Holds the project screens' state: a filtered, paged project list plus separate observable
 * results for add, edit, delete, detail, item and default-project operations. Filter and
 * selection-mode states are read inside snapshotFlow, so changing them builds a new
 * ProjectListRequest and switches the paging source. Each operation method launches in
 * viewModelScope, publishes Loading when its flow starts, then writes every emitted State. The
 * clear methods reset results to Empty.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.ProjectListRequest
import com.garvatia.aino.kmp.ui.model.FilterItem
import com.garvatia.aino.kmp.ui.model.FilterMutableItem
import com.garvatia.aino.kmp.ui.model.columns.ProjectFilter
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshotFlow
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.cachedIn
import com.garvatia.aino.data.model.FilterType
import com.garvatia.aino.data.model.IdResponse
import com.garvatia.aino.data.model.ProjectIdRequest
import com.garvatia.aino.data.model.ProjectItemResponse
import com.garvatia.aino.data.model.ProjectOperationRequest
import com.garvatia.aino.data.model.State
import com.garvatia.aino.kmp.data.repository.ProjectRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch

/**
 * Turns the live filter map into a list request. For example, a Name filter holding "abc" with the
 * flag false gives ProjectListRequest(null, null, "abc", false). Without a Name entry the third
 * field is null.
 */
fun Map<ProjectFilter, FilterMutableItem>.getProjectRequest(
    includeWithoutProjectOption: Boolean = false
): ProjectListRequest {
    // Reads every filter's type, value and second value, so inside snapshotFlow a change to any of
    // them re-runs this function.
    val transformedFilters1 = mapValues { entry ->
        FilterItem(
            entry.value.filterType.value, entry.value.value.value, entry.value.secondValue.value
        )
    }
    // Keys become their toString form, so the lookup below must use ProjectFilter.Name.toString()
    // to match.
    val transformedFilters2 = transformedFilters1.mapKeys { it.key.toString() }.toMutableMap()
    // Only the name filter is sent; the first two request fields stay unset.
    return ProjectListRequest(
        null,
        null,
        transformedFilters2[ProjectFilter.Name.toString()]?.value,
        includeWithoutProjectOption
    )
}

class ProjectViewModel(
    val projectRepository: ProjectRepository
) : ViewModel() {

    /**
     * Exposed as a read-only Map but backed by a snapshot state map, so changes to its item states
     * are observed. It starts with a single Name filter set to CONTAINS.
     */
    val filterConfigs: Map<ProjectFilter, FilterMutableItem> = mutableStateMapOf<ProjectFilter, FilterMutableItem>().apply {
        put(
            ProjectFilter.Name,
            FilterMutableItem(mutableStateOf(FilterType.CONTAINS))
        )
    }

    private val includeWithoutProjectOption = mutableStateOf(false)

    /**
     * snapshotFlow rebuilds the request when filters or the selection flag change. flatMapLatest
     * cancels the previous repository flow for the new one, and cachedIn shares loaded pages
     * across collectors for the view model's lifetime.
     */
    val projectDataPaging: Flow<PagingData<ProjectItemResponse>> =
        snapshotFlow { filterConfigs.getProjectRequest(includeWithoutProjectOption.value) }
            .flatMapLatest {
                projectRepository.getProjectData(it)
            }
            .cachedIn(viewModelScope)

    /**
     * Empty means the default project has not been loaded yet or was cleared by
     * clearDefaultProject.
     */
    private val _defaultProject = MutableStateFlow<State<ProjectItemResponse?>>(State.Empty)
    val defaultProject: StateFlow<State<ProjectItemResponse?>> = _defaultProject

    val addProjectData = mutableStateOf<State<IdResponse?>>(State.Empty)
    val editProjectData = mutableStateOf<State<IdResponse?>>(State.Empty)
    /**
     * Written by both getProjectDetail and getProjectOperationData. The last result to arrive
     * wins, and clearProjectDetail resets it.
     */
    val projectDetailData = mutableStateOf<State<ProjectOperationRequest?>>(State.Empty)
    private val _projectItemData = MutableStateFlow<State<ProjectItemResponse?>>(State.Empty)
    val projectItemData: StateFlow<State<ProjectItemResponse?>> = _projectItemData
    val deleteProjectData = mutableStateOf<State<String?>>(State.Empty)

    /**
     * Resets only the add and edit results. Delete, detail, item and default-project results keep
     * their last values.
     */
    fun clearProjectOperations() {
        addProjectData.value = State.Empty
        editProjectData.value = State.Empty
    }

    /**
     * The launched collection is cancelled when viewModelScope ends, so results arriving after
     * that are never written.
     */
    fun addProject(request: ProjectOperationRequest) {
        viewModelScope.launch {
            projectRepository.addProject(request)
                .onStart { addProjectData.value = State.Loading }
                .collect {
                    addProjectData.value = it
                }
        }
    }

    fun editProject(request: ProjectOperationRequest) {
        viewModelScope.launch {
            projectRepository.editProject(request)
                .onStart { editProjectData.value = State.Loading }
                .collect {
                    editProjectData.value = it
                }
        }
    }

    fun getProjectDetail(projectId: Long) {
        viewModelScope.launch {
            projectRepository.getProjectDetail(projectId)
                .onStart { projectDetailData.value = State.Loading }
                .collect { projectDetailData.value = it }
        }
    }

    fun getProjectOperationData(projectId: Long) {
        viewModelScope.launch {
            projectRepository.getProjectOperationData(projectId)
                .onStart { projectDetailData.value = State.Loading }
                .collect { projectDetailData.value = it }
        }
    }

    fun getProjectItem(projectId: Long) {
        viewModelScope.launch {
            projectRepository.getProjectItem(projectId)
                .onStart { _projectItemData.value = State.Loading }
                .collect {
                    _projectItemData.value = it
                }
        }
    }

    fun clearProjectDetail() {
        projectDetailData.value = State.Empty
    }

    fun clearProjectItem() {
        _projectItemData.value = State.Empty
    }

    /**
     * The String result is published as is. The paged list is not refreshed here.
     */
    fun deleteProject(projectIdRequest: ProjectIdRequest) {
        viewModelScope.launch {
            projectRepository.deleteProject(projectIdRequest)
                .onStart { deleteProjectData.value = State.Loading }
                .collect {
                    deleteProjectData.value = it
                }
        }
    }

    fun loadDefaultProject() {
        viewModelScope.launch {
            projectRepository.getDefaultProject()
                .onStart { _defaultProject.value = State.Loading }
                .collect {
                    _defaultProject.value = it
                }
        }
    }

    fun clearDefaultProject() {
        _defaultProject.value = State.Empty
    }

    /**
     * This flag is read inside snapshotFlow, so setting a different value triggers a fresh paging
     * request that carries it.
     */
    fun setProjectSelectionMode(includeWithoutProjectOption: Boolean) {
        this.includeWithoutProjectOption.value = includeWithoutProjectOption
    }
}
