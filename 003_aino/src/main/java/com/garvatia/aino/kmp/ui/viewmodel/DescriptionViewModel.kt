/*
 * Exposes a paged description list and runs add and delete requests through the repository,
 * publishing each request's progress as Compose state. Add and delete each collect a repository
 * flow, setting Loading before the first emission and then mirroring every emitted State. A
 * Success also bumps the refresh counter. Both operation states keep their last value until
 * clearDescriptionOperations resets them to Empty.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.cachedIn

import com.garvatia.aino.data.model.DescriptionIdRequest
import com.garvatia.aino.data.model.DescriptionItemResponse
import com.garvatia.aino.data.model.DescriptionListRequest
import com.garvatia.aino.data.model.DescriptionOperationRequest
import com.garvatia.aino.data.model.IdResponse
import com.garvatia.aino.data.model.State
import com.garvatia.aino.kmp.data.repository.DescriptionRepository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch

class DescriptionViewModel(
    private val descriptionRepository: DescriptionRepository
) : ViewModel() {
    /**
     * Built once from a default list request; cachedIn shares the loaded pages among collectors
     * for the ViewModel's lifetime.
     */
    val descriptionDataPaging: Flow<PagingData<DescriptionItemResponse>> =
        descriptionRepository.getDescriptionData(DescriptionListRequest())
            .cachedIn(viewModelScope)

    /**
     * Incremented after each successful add or delete (for example, 0 becomes 1 after the first
     * one), so observers of this value see a change.
     */
    val descriptionRefreshTrigger: MutableState<Int> = mutableStateOf(0)
    val addDescriptionData: MutableState<State<IdResponse>> = mutableStateOf(State.Empty)
    val deleteDescriptionData: MutableState<State<String>> = mutableStateOf(State.Empty)

    fun refreshDescriptions() {
        descriptionRefreshTrigger.value++
    }

    fun addDescription(title: String) {
        val cleanTitle = title.trim()
        // Trimming first means a title made only of spaces is dropped without launching a request
        // or touching addDescriptionData.
        if (cleanTitle.isBlank()) return
        viewModelScope.launch {
            descriptionRepository.addDescription(DescriptionOperationRequest(title = cleanTitle))
                .onStart {
                    addDescriptionData.value = State.Loading
                }
                .collect {
                    addDescriptionData.value = it
                    if (it is State.Success) refreshDescriptions()
                }
        }
    }

    fun deleteDescription(descriptionId: Long) {
        viewModelScope.launch {
            descriptionRepository.deleteDescription(DescriptionIdRequest(descriptionId = descriptionId))
                .onStart {
                    deleteDescriptionData.value = State.Loading
                }
                .collect {
                    deleteDescriptionData.value = it
                    if (it is State.Success) refreshDescriptions()
                }
        }
    }

    /**
     * Resets both results together, so a finished Success is not shown again.
     */
    fun clearDescriptionOperations() {
        addDescriptionData.value = State.Empty
        deleteDescriptionData.value = State.Empty
    }
}
