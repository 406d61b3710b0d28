/*
 * Exposes business settings to Compose as observable state. Each load or edit method launches a
 * repository flow in viewModelScope and sets the matching field to Loading when collection starts.
 * It then copies every emitted State into that field. Business type results also rebuild a flat
 * list of id/name items, and an edit records the submitted name before its request runs.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.garvatia.aino.data.model.BusinessInformationResponse
import com.garvatia.aino.data.model.BusinessTypeDataResponse
import com.garvatia.aino.data.model.EditBusinessRequest
import com.garvatia.aino.data.model.State
import com.garvatia.aino.kmp.data.repository.SettingsRepository
import com.garvatia.aino.kmp.data.repository.UserRepository
import com.garvatia.aino.kmp.ui.model.SimpleListItem
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.onStart

class SettingsViewModel(
    private val userRepository: UserRepository,
    private val settingsRepository: SettingsRepository,
) : ViewModel() {
    val businessTypeData = mutableStateOf<State<BusinessTypeDataResponse?>>(State.Empty)
    val businessTypeList = mutableStateListOf<SimpleListItem>()

    /**
     * Starts as Loading, unlike the other state fields, so observers see a loading state before
     * loadBusinessInformation is first called.
     */
    val businessInformationData =
        mutableStateOf<State<BusinessInformationResponse?>>(State.Loading)

    val editBusinessData = mutableStateOf<State<String?>>(State.Empty)

    /**
     * Only resets the edit result to Empty; an edit flow still being collected can set it again.
     */
    fun clearBusinessOperations() {
        editBusinessData.value = State.Empty
    }

    fun loadBusinessTypeData() {
        viewModelScope.launch {
            userRepository.getBusinessTypeData()
                .onStart { businessTypeData.value = State.Loading }
                .collect { state ->
                    businessTypeData.value = state
                    if (state is State.Success) {
                        // Cleared before refilling so each successful emission replaces the list:
                        // two successes of three types leave three items, not six. The !! means a
                        // Success carrying null data throws here.
                        businessTypeList.clear()
                        state.data!!.businessTypeList.forEach {
                            businessTypeList.add(SimpleListItem(id = it.id, name = it.name))
                        }
                    }
                }
        }
    }

    fun loadBusinessInformation() {
        viewModelScope.launch {
            settingsRepository.getBusinessInformation()
                .onStart { businessInformationData.value = State.Loading }
                .collect { state ->
                    businessInformationData.value = state
                }
        }
    }

    /** The name the last edit sent, which the business context takes once the edit succeeds. */
    var editedBusinessName = ""
        private set

    fun editBusiness(image: ByteArray?, editBusinessRequest: EditBusinessRequest) {
        // Stored synchronously before launching, so the name is already set when editBusinessData
        // first changes.
        editedBusinessName = editBusinessRequest.name
        viewModelScope.launch {
            settingsRepository.editBusiness(image, editBusinessRequest)
                .onStart { editBusinessData.value = State.Loading }
                .collect { state ->
                    editBusinessData.value = state
                }
        }
    }
}
