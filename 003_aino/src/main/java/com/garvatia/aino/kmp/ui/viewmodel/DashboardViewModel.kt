/*
 * Holds the dashboard screen's state as Compose MutableState fields and fills it from two
 * repositories. Each loader cancels its previous job, then collects a repository flow in
 * viewModelScope, writing every emitted State into a field the UI reads. Successful results that
 * carry data are also copied into cached fields, so the last good payload stays available while a
 * later load shows Loading or Error. Call updateHomeDashboardFilters before loadHomeDashboardData,
 * because the filters are read only when the flow is created.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.garvatia.aino.data.model.DashboardMenuSummaryResponse
import com.garvatia.aino.data.model.FinancialYearListResponse
import com.garvatia.aino.data.model.HomeDashboardRequest
import com.garvatia.aino.data.model.HomeDashboardResponse
import com.garvatia.aino.data.model.OnboardingTourAction
import com.garvatia.aino.data.model.OnboardingTourResponse
import com.garvatia.aino.data.model.State
import com.garvatia.aino.kmp.data.repository.SettingsRepository
import com.garvatia.aino.kmp.data.repository.UserRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch
import kotlinx.datetime.LocalDate

class DashboardViewModel(
    private val settingsRepository: SettingsRepository,
    private val userRepository: UserRepository
) : ViewModel() {
    val homeDashboardData: MutableState<State<HomeDashboardResponse>> =
        mutableStateOf<State<HomeDashboardResponse>>(State.Empty)
    /**
     * Holds the last successful home dashboard payload, which this class never resets to null.
     */
    val cachedHomeDashboardData: MutableState<HomeDashboardResponse?> =
        mutableStateOf<HomeDashboardResponse?>(null)
    val homeDashboardFilters: MutableState<HomeDashboardRequest> = mutableStateOf(HomeDashboardRequest())
    val homeDashboardPullRefreshing: MutableState<Boolean> = mutableStateOf(false)
    val onboardingTourData: MutableState<State<OnboardingTourResponse>> =
        mutableStateOf<State<OnboardingTourResponse>>(State.Empty)
    val onboardingTourUpdating: MutableState<Boolean> = mutableStateOf(false)
    val financialYearListData: MutableState<State<FinancialYearListResponse>> =
        mutableStateOf<State<FinancialYearListResponse>>(State.Empty)
    val dashboardMenuSummaryData: MutableState<State<DashboardMenuSummaryResponse>> =
        mutableStateOf<State<DashboardMenuSummaryResponse>>(State.Empty)
    val cachedDashboardMenuSummaryData: MutableState<DashboardMenuSummaryResponse?> =
        mutableStateOf<DashboardMenuSummaryResponse?>(null)

    private var homeDashboardJob: Job? = null
    /**
     * Incremented on every home dashboard load, so a finishing job can tell whether it is still
     * the newest one.
     */
    private var homeDashboardRequestId = 0L
    private var onboardingTourJob: Job? = null
    private var onboardingTourActionJob: Job? = null
    private var onboardingTourActionId = 0L
    private var financialYearListJob: Job? = null
    private var dashboardMenuSummaryJob: Job? = null
    /**
     * Remembers which business the cached menu summary belongs to, so a switch to another business
     * can drop it.
     */
    private var dashboardMenuBusinessId: Long? = null

    /**
     * Every parameter after the dates defaults to its current value, so
     * updateHomeDashboardFilters(a, b) changes only the dates and keeps projectId and the include
     * flags. Passing null for a date clears it.
     */
    fun updateHomeDashboardFilters(
        startDate: LocalDate?,
        endDate: LocalDate?,
        projectId: Long? = homeDashboardFilters.value.projectId,
        includeProfitLoss: Boolean = homeDashboardFilters.value.includeProfitLoss,
        includeSaleInvoices: Boolean = homeDashboardFilters.value.includeSaleInvoices,
        includePurchaseInvoices: Boolean = homeDashboardFilters.value.includePurchaseInvoices,
        includeReceivedCheques: Boolean = homeDashboardFilters.value.includeReceivedCheques,
        includePaidCheques: Boolean = homeDashboardFilters.value.includePaidCheques
    ) {
        homeDashboardFilters.value = homeDashboardFilters.value.copy(
            startDate = startDate,
            endDate = endDate,
            projectId = projectId,
            includeProfitLoss = includeProfitLoss,
            includeSaleInvoices = includeSaleInvoices,
            includePurchaseInvoices = includePurchaseInvoices,
            includeReceivedCheques = includeReceivedCheques,
            includePaidCheques = includePaidCheques
        )
    }

    fun loadHomeDashboardData(showPullRefresh: Boolean = false) {
        homeDashboardJob?.cancel()
        // If load A gets id 1 and load B gets id 2, A's finally block sees 1 != 2 and leaves the
        // indicator to B. Cancellation is cooperative, so A's finally block can run after B has
        // already set the flag.
        val requestId = ++homeDashboardRequestId
        homeDashboardPullRefreshing.value = showPullRefresh
        homeDashboardJob = viewModelScope.launch {
            try {
                // The filters are read once, here, so a later filter change has no effect until
                // this method is called again.
                settingsRepository.getHomeDashboardData(homeDashboardFilters.value)
                    .onStart {
                        // Loading replaces any earlier result, so the UI needs
                        // cachedHomeDashboardData to keep showing content during a refresh.
                        homeDashboardData.value = State.Loading
                    }
                    .collect {
                        homeDashboardData.value = it
                        if (it is State.Success && it.data != null) {
                            cachedHomeDashboardData.value = it.data
                        }
                    }
            } finally {
                // Only the latest request may clear the pull-refresh indicator
                if (requestId == homeDashboardRequestId) {
                    homeDashboardPullRefreshing.value = false
                }
            }
        }
    }

    fun loadOnboardingTour() {
        onboardingTourJob?.cancel()
        onboardingTourJob = viewModelScope.launch {
            settingsRepository.getOnboardingTourData()
                .onStart {
                    // Loading is shown only on the first load, so a reload keeps an existing
                    // Success or Error visible.
                    if (onboardingTourData.value == State.Empty) {
                        onboardingTourData.value = State.Loading
                    }
                }
                .collect {
                    val current = onboardingTourData.value
                    // A Success always replaces the current value. Any other state is applied only
                    // while the current value is neither Success nor Error. For example, if the
                    // current value is Success and an Error arrives, the Error is ignored, so a
                    // failed refresh keeps the loaded tour.
                    if (
                        it is State.Success ||
                        current !is State.Success && current !is State.Error
                    ) {
                        onboardingTourData.value = it
                    }
                }
        }
    }

    fun updateOnboardingTour(action: OnboardingTourAction) {
        onboardingTourActionJob?.cancel()
        val actionId = ++onboardingTourActionId
        onboardingTourUpdating.value = true
        onboardingTourActionJob = viewModelScope.launch {
            try {
                // Only Success results reach onboardingTourData. Loading and failures from the
                // update show up only through onboardingTourUpdating.
                settingsRepository.updateOnboardingTour(action).collect {
                    if (it is State.Success) {
                        onboardingTourData.value = it
                    }
                }
            } finally {
                // Only the latest action clears the flag, on success, failure or cancellation alike.
                if (actionId == onboardingTourActionId) {
                    onboardingTourUpdating.value = false
                }
            }
        }
    }

    fun loadFinancialYearList(businessId: Long) {
        financialYearListJob?.cancel()
        // No cache is kept, so every call replaces the previous list with Loading.
        financialYearListJob = viewModelScope.launch {
            userRepository.getFinancialYearList(businessId)
                .onStart { financialYearListData.value = State.Loading }
                .collect { financialYearListData.value = it }
        }
    }

    fun loadDashboardMenuSummary(businessId: Long) {
        // A new business ID clears both the cache and the state, so the summary of the previous
        // business is never shown. Reloading the same business keeps the cache.
        if (dashboardMenuBusinessId != businessId) {
            dashboardMenuBusinessId = businessId
            cachedDashboardMenuSummaryData.value = null
            dashboardMenuSummaryData.value = State.Empty
        }
        // Cancels the previous collection so that it stops writing into the shared summary fields.
        dashboardMenuSummaryJob?.cancel()
        dashboardMenuSummaryJob = viewModelScope.launch {
            userRepository.getDashboardMenuSummary(businessId)
                .onStart { dashboardMenuSummaryData.value = State.Loading }
                .collect {
                    dashboardMenuSummaryData.value = it
                    if (it is State.Success && it.data != null) {
                        cachedDashboardMenuSummaryData.value = it.data
                    }
                }
        }
    }
}
