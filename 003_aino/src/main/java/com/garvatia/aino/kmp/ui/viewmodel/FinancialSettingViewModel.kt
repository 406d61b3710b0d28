/*
 * Backs a financial settings screen by turning each SettingsRepository flow into a Compose state
 * field that the UI reads. Every public method launches a coroutine in viewModelScope, sets its
 * own field to State.Loading when collection starts, then copies each emitted State into that
 * field. Reads and writes each have a separate field, so one request never overwrites another's
 * status. No call requires another to run first.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.garvatia.aino.data.model.EditFinancialRequest
import com.garvatia.aino.data.model.EditFinancialYearRequest
import com.garvatia.aino.data.model.EditPreferenceRequest
import com.garvatia.aino.data.model.FinancialInformationResponse
import com.garvatia.aino.data.model.FinancialYearInformationResponse
import com.garvatia.aino.data.model.PreferenceImageUpload
import com.garvatia.aino.data.model.PreferenceKey
import com.garvatia.aino.data.model.PreferenceListResponse
import com.garvatia.aino.data.model.State
import com.garvatia.aino.kmp.data.repository.SettingsRepository
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch

class FinancialSettingViewModel(private val settingsRepository: SettingsRepository) : ViewModel() {
    /**
     * Read fields start as Loading, so a screen drawn before its load call already shows progress.
     */
    val financialInformationData = mutableStateOf<State<FinancialInformationResponse>>(State.Loading)
    val financialYearInformationData =
        mutableStateOf<State<FinancialYearInformationResponse>>(State.Loading)
    /**
     * Write fields start as Empty, which tells "never submitted" apart from an in-flight (Loading)
     * or finished request.
     */
    val editFinancialData = mutableStateOf<State<String>>(State.Empty)
    val editFinancialYearData = mutableStateOf<State<String>>(State.Empty)
    val preferenceData = mutableStateOf<State<PreferenceListResponse>>(State.Loading)
    val editPreferenceData = mutableStateOf<State<String>>(State.Empty)
    val businessLogoData = mutableStateOf<State<ByteArray>>(State.Loading)
    val editBusinessLogoData = mutableStateOf<State<String>>(State.Empty)
    val updateInvoiceDocumentsData = mutableStateOf<State<String>>(State.Empty)
    val updateContactCashFlowDocumentsData = mutableStateOf<State<String>>(State.Empty)

    /**
     * For example, if financialInformationData already holds a result, a second call resets it to
     * Loading before the flow starts, and each emission then replaces it. Nothing cancels an
     * earlier collection, so overlapping calls all write here.
     */
    fun loadFinancialInformation() {
        viewModelScope.launch {
            settingsRepository.getFinancialInformation()
                .onStart { financialInformationData.value = State.Loading }
                .collect { financialInformationData.value = it }
        }
    }

    fun loadFinancialYearInformation() {
        viewModelScope.launch {
            settingsRepository.getFinancialYearInformation()
                .onStart { financialYearInformationData.value = State.Loading }
                .collect { financialYearInformationData.value = it }
        }
    }

    /**
     * editFinancialData reports only this call's outcome. financialInformationData is not
     * refreshed here, so call loadFinancialInformation afterwards to show the edited values.
     */
    fun editFinancial(request: EditFinancialRequest) {
        viewModelScope.launch {
            settingsRepository.editFinancial(request)
                .onStart { editFinancialData.value = State.Loading }
                .collect { editFinancialData.value = it }
        }
    }

    fun editFinancialYear(request: EditFinancialYearRequest) {
        viewModelScope.launch {
            settingsRepository.editFinancialYear(request)
                .onStart { editFinancialYearData.value = State.Loading }
                .collect { editFinancialYearData.value = it }
        }
    }

    fun loadPreferences() {
        viewModelScope.launch {
            settingsRepository.getPreferenceList()
                .onStart { preferenceData.value = State.Loading }
                .collect { preferenceData.value = it }
        }
    }

    /**
     * imageFiles is sent with the request in a single repository call, and an empty map is
     * forwarded as it is.
     */
    fun editPreferences(
        request: EditPreferenceRequest,
        imageFiles: Map<PreferenceKey, PreferenceImageUpload>
    ) {
        viewModelScope.launch {
            settingsRepository.editPreferences(request, imageFiles)
                .onStart { editPreferenceData.value = State.Loading }
                .collect { editPreferenceData.value = it }
        }
    }

    fun loadBusinessLogo() {
        viewModelScope.launch {
            settingsRepository.getBusinessLogo()
                .onStart { businessLogoData.value = State.Loading }
                .collect { businessLogoData.value = it }
        }
    }

    /**
     * A null image is forwarded unchanged, and this method adds no check of its own.
     */
    fun editBusinessLogo(image: PreferenceImageUpload?) {
        viewModelScope.launch {
            settingsRepository.editBusinessLogo(image)
                .onStart { editBusinessLogoData.value = State.Loading }
                .collect { editBusinessLogoData.value = it }
        }
    }

    /**
     * The outcome lands only in updateInvoiceDocumentsData, separate from the contact cash flow
     * update, so both can run at once with independent status.
     */
    fun updateInvoiceDocuments() {
        viewModelScope.launch {
            settingsRepository.updateInvoiceDocuments()
                .onStart { updateInvoiceDocumentsData.value = State.Loading }
                .collect { updateInvoiceDocumentsData.value = it }
        }
    }

    fun updateContactCashFlowDocuments() {
        viewModelScope.launch {
            settingsRepository.updateContactCashFlowDocuments()
                .onStart { updateContactCashFlowDocumentsData.value = State.Loading }
                .collect { updateContactCashFlowDocumentsData.value = it }
        }
    }
}
