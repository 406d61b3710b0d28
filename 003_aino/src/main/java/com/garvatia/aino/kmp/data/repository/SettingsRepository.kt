/*
 * Declares the settings operations: dashboard widgets, layout and options, business, preference,
 * financial and financial-year settings, the home dashboard, the onboarding tour, the business
 * logo and financial-year closing. Every member except getPreferenceImageUrl returns a Flow of
 * State, so callers collect it to get the outcome.
 */
package com.garvatia.aino.kmp.data.repository

import com.garvatia.aino.data.model.BusinessInformationResponse
import com.garvatia.aino.data.model.CloseFinancialYearRequest
import com.garvatia.aino.data.model.CloseFinancialYearResponse
import com.garvatia.aino.data.model.DashboardLayout
import com.garvatia.aino.data.model.DashboardLayoutResponse
import com.garvatia.aino.data.model.DashboardOptionsResponse
import com.garvatia.aino.data.model.DashboardWidgetRequest
import com.garvatia.aino.data.model.DashboardWidgetResponse
import com.garvatia.aino.data.model.EditBusinessRequest
import com.garvatia.aino.data.model.EditFinancialRequest
import com.garvatia.aino.data.model.EditFinancialYearRequest
import com.garvatia.aino.data.model.EditPreferenceRequest
import com.garvatia.aino.data.model.FinancialInformationResponse
import com.garvatia.aino.data.model.FinancialYearCloseDataResponse
import com.garvatia.aino.data.model.FinancialYearInformationResponse
import com.garvatia.aino.data.model.HomeDashboardRequest
import com.garvatia.aino.data.model.HomeDashboardResponse
import com.garvatia.aino.data.model.OnboardingTourAction
import com.garvatia.aino.data.model.OnboardingTourResponse
import com.garvatia.aino.data.model.PreferenceImageUpload
import com.garvatia.aino.data.model.PreferenceKey
import com.garvatia.aino.data.model.PreferenceListResponse
import com.garvatia.aino.data.model.State

import kotlinx.coroutines.flow.Flow

interface SettingsRepository {
    /**
     * getDashboardWidget and getDashboardOptions take the same DashboardWidgetRequest but yield
     * different response types.
     */
    fun getDashboardWidget(request: DashboardWidgetRequest): Flow<State<DashboardWidgetResponse>>
    fun getDashboardLayout(): Flow<State<DashboardLayoutResponse>>
    /**
     * Saving a layout yields the same response type that reading one does.
     */
    fun saveDashboardLayout(layout: DashboardLayout): Flow<State<DashboardLayoutResponse>>
    fun getDashboardOptions(request: DashboardWidgetRequest): Flow<State<DashboardOptionsResponse>>
    fun getBusinessInformation(): Flow<State<BusinessInformationResponse>>
    /**
     * The image is nullable, so a business edit can be sent without one; the result is a State of
     * String rather than a typed response.
     */
    fun editBusiness(image: ByteArray?, editBusinessRequest: EditBusinessRequest): Flow<State<String>>
    fun getPreferenceList(): Flow<State<PreferenceListResponse>>
    /**
     * Image uploads are keyed by PreferenceKey, so a preference edit carries at most one upload
     * per key.
     */
    fun editPreferences(
        request: EditPreferenceRequest,
        imageFiles: Map<PreferenceKey, PreferenceImageUpload>
    ): Flow<State<String>>
    /**
     * Returns a String directly, with no Flow or State, so there is no loading or error reporting
     * for it.
     */
    fun getPreferenceImageUrl(preferenceKey: PreferenceKey, imageName: String): String
    fun getFinancialInformation(): Flow<State<FinancialInformationResponse>>
    fun editFinancial(request: EditFinancialRequest): Flow<State<String>>
    fun getFinancialYearInformation(): Flow<State<FinancialYearInformationResponse>>
    fun editFinancialYear(request: EditFinancialYearRequest): Flow<State<String>>
    /**
     * updateInvoiceDocuments and updateContactCashFlowDocuments take no arguments, so their scope
     * is decided entirely by the implementation.
     */
    fun updateInvoiceDocuments(): Flow<State<String>>
    fun updateContactCashFlowDocuments(): Flow<State<String>>
    fun getHomeDashboardData(request: HomeDashboardRequest): Flow<State<HomeDashboardResponse>>
    fun getOnboardingTourData(): Flow<State<OnboardingTourResponse>>
    /**
     * Takes an OnboardingTourAction and answers with the same response type that
     * getOnboardingTourData yields.
     */
    fun updateOnboardingTour(action: OnboardingTourAction): Flow<State<OnboardingTourResponse>>
    /**
     * The logo arrives as raw bytes, while editBusinessLogo takes a nullable PreferenceImageUpload
     * rather than a ByteArray as editBusiness does.
     */
    fun getBusinessLogo(): Flow<State<ByteArray>>
    fun editBusinessLogo(image: PreferenceImageUpload?): Flow<State<String>>
    /**
     * Reading the close data and performing the close use separate request and response types.
     */
    fun getCloseFinancialYearData(): Flow<State<FinancialYearCloseDataResponse>>
    fun closeFinancialYear(request: CloseFinancialYearRequest): Flow<State<CloseFinancialYearResponse>>
}
