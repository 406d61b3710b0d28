/*
 * Loads the print preference list from the settings repository into Compose state. It also sends
 * edited preferences back, together with any image uploads keyed by preference. Each call launches
 * a collector in viewModelScope that sets its state to Loading on start and then copies in every
 * repository emission.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.garvatia.aino.data.model.EditPreferenceRequest
import com.garvatia.aino.data.model.PreferenceImageUpload
import com.garvatia.aino.data.model.PreferenceKey
import com.garvatia.aino.data.model.PreferenceListResponse
import com.garvatia.aino.data.model.State
import com.garvatia.aino.kmp.data.repository.SettingsRepository
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch

class PrintSettingViewModel(
    private val settingsRepository: SettingsRepository,
) : ViewModel() {
    val preferenceData: MutableState<State<PreferenceListResponse>> =
        mutableStateOf<State<PreferenceListResponse>>(State.Loading)
    /**
     * Starts as Empty rather than Loading, so nothing shows as in progress until editPreferences
     * is called; its String payload is whatever the repository emits.
     */
    val editPreferenceData: MutableState<State<String>> = mutableStateOf<State<String>>(State.Empty)

    fun loadPreferences() {
        viewModelScope.launch {
            settingsRepository.getPreferenceList()
                .onStart { preferenceData.value = State.Loading }
                .collect { state ->
                    preferenceData.value = state
                }
        }
    }

    fun editPreferences(
        request: EditPreferenceRequest,
        imageFiles: Map<PreferenceKey, PreferenceImageUpload>
    ) {
        viewModelScope.launch {
            settingsRepository.editPreferences(request, imageFiles)
                .onStart { editPreferenceData.value = State.Loading }
                .collect { state ->
                    editPreferenceData.value = state
                }
        }
    }

    /**
     * Returns the repository's URL directly, without launching a coroutine or touching either
     * state.
     */
    fun getPreferenceImageUrl(preferenceKey: PreferenceKey, imageName: String): String {
        return settingsRepository.getPreferenceImageUrl(preferenceKey, imageName)
    }
}
