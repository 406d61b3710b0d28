package com.garvatia.aino.kmp.ui.screen.dashboard.setting

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Bold
import com.adamglin.phosphoricons.bold.Check
import com.garvatia.aino.data.di.BusinessValue
import com.garvatia.aino.data.model.AccountItemResponse
import com.garvatia.aino.data.model.AccountKey
import com.garvatia.aino.data.model.CalendarType
import com.garvatia.aino.data.model.EditFinancialRequest
import com.garvatia.aino.data.model.EditFinancialYearRequest
import com.garvatia.aino.data.model.EditPreferenceRequest
import com.garvatia.aino.data.model.PreferenceImageFormat
import com.garvatia.aino.data.model.PreferenceImageUpload
import com.garvatia.aino.data.model.PreferencesFKeys
import com.garvatia.aino.data.model.WarehouseEvaluationMethod
import com.garvatia.aino.data.model.WarehouseSystemType
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.AppBar
import com.garvatia.aino.kmp.ui.component.AppBarButton
import com.garvatia.aino.kmp.ui.component.FieldStates
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnakbarHostState
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.ui.utils.updateText
import com.garvatia.aino.kmp.ui.viewmodel.AccountViewModel
import com.garvatia.aino.kmp.ui.viewmodel.ContactViewModel
import com.garvatia.aino.kmp.ui.viewmodel.FinancialSettingViewModel
import com.garvatia.aino.platform.PreferencesHelper
import com.garvatia.aino.utils.endOfDay
import com.garvatia.aino.utils.startOfDay
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalDateTime

/**
 * Whatever value is passed overwrites the stored suggestion. No comparison is made with the
 * previous value.
 */
private fun setLastSuggestedFinancialYearTitle(
    lastSuggestedFinancialYearTitle: MutableState<String>,
    value: String
) {
    // Writing to MutableState triggers recomposition of readers of this state.
    lastSuggestedFinancialYearTitle.value = value
}

private fun propagateFinancialYearChange(
    financialYearTitleField: FieldStates,
    onFinancialYearChange: (String, LocalDateTime?, LocalDateTime?) -> Unit,
    startDate: MutableState<LocalDate?>,
    endDate: MutableState<LocalDate?>,
    title: String = financialYearTitleField.textField.value.text
) {
    onFinancialYearChange(
        title,
        startDate.value?.startOfDay(),
        endDate.value?.endOfDay()
    )
}

private fun updateDateField(
    calendarType: CalendarType,
    financialYearTitleField: FieldStates,
    onFinancialYearChange: (String, LocalDateTime?, LocalDateTime?) -> Unit,
    startDate: MutableState<LocalDate?>,
    endDate: MutableState<LocalDate?>,
    targetDate: MutableState<LocalDate?>,
    targetField: FieldStates,
    selectedDate: LocalDate
) {
    // The date must be stored before propagating, because the propagation reads startDate and
    // endDate, and targetDate is one of them.
    targetDate.value = selectedDate
    targetField.updateText(formatFinancialDate(selectedDate, calendarType))
    // Picking a date clears any earlier validation error on that field.
    targetField.error.value = ""
    propagateFinancialYearChange(
        financialYearTitleField = financialYearTitleField,
        onFinancialYearChange = onFinancialYearChange,
        startDate = startDate,
        endDate = endDate
    )
}

/**
 * This returns the action held at call time. A later registration is not seen by a lambda obtained
 * earlier.
 */
private fun financialYearSaveAction(saveFinancialYearAction: State<() -> Unit>): () -> Unit =
    saveFinancialYearAction.value

private fun dataUpdatePendingAction(pendingAction: MutableState<DataUpdateAction?>): DataUpdateAction? =
    pendingAction.value

private fun setDataUpdatePendingAction(
    pendingAction: MutableState<DataUpdateAction?>,
    action: DataUpdateAction?
) {
    pendingAction.value = action
}

fun defaultAccountsSaveAction(saveDefaultAccountsAction: State<() -> Unit>): () -> Unit =
    saveDefaultAccountsAction.value

private fun applyDefaultAccount(
    accountItemsSnapshot: List<AccountItemResponse>,
    accountKey: AccountKey,
    idState: MutableState<Long?>,
    nameState: MutableState<String>
) {
    // The first account with a matching key wins. If none matches, the id becomes null and the
    // name becomes empty rather than keeping the old selection.
    val account = accountItemsSnapshot.firstOrNull { it.accountKey == accountKey }
    idState.value = account?.id
    nameState.value = account?.name.orEmpty()
}

fun invoiceSaveAction(saveInvoicePreferencesAction: State<() -> Unit>): () -> Unit =
    saveInvoicePreferencesAction.value

private fun onWarehouseSystemSelected(
    selectedWarehouseSystem: MutableState<WarehouseSystemType?>,
    value: WarehouseSystemType
) {
    selectedWarehouseSystem.value = value
}

private fun onWarehouseEvaluationSelected(
    selectedWarehouseEvaluation: MutableState<WarehouseEvaluationMethod?>,
    value: WarehouseEvaluationMethod
) {
    selectedWarehouseEvaluation.value = value
}

private fun onCalendarSelected(
    selectedCalendar: MutableState<CalendarType?>,
    value: CalendarType
) {
    selectedCalendar.value = value
}

private fun submitFinancial(viewModel: FinancialSettingViewModel, request: EditFinancialRequest) {
    viewModel.editFinancial(request)
}

private fun submitFinancialYear(
    viewModel: FinancialSettingViewModel,
    request: EditFinancialYearRequest
) {
    viewModel.editFinancialYear(request)
}

private fun onBusinessLogoSelected(
    businessLogoBytes: MutableState<ByteArray?>,
    businessLogoUrl: MutableState<String?>,
    businessLogoUpload: MutableState<PreferenceImageUpload?>,
    bytes: ByteArray?,
    format: PreferenceImageFormat?
) {
    businessLogoBytes.value = bytes
    businessLogoUrl.value = null
    // An upload is only prepared when both bytes and format are present. Clearing the URL makes
    // the new local pick replace any remote logo, and null bytes clears the logo entirely.
    businessLogoUpload.value = if (bytes != null && format != null) {
        PreferenceImageUpload(bytes, format)
    } else {
        null
    }
}

private fun onVatChanged(vatValue: MutableState<String?>, value: String) {
    vatValue.value = value
}

private fun onFinancialYearChanged(
    financialYearTitle: MutableState<String?>,
    startDate: MutableState<LocalDateTime?>,
    endDate: MutableState<LocalDateTime?>,
    title: String,
    startAt: LocalDateTime?,
    endAt: LocalDateTime?
) {
    financialYearTitle.value = title
    startDate.value = startAt
    endDate.value = endAt
}

private fun submitPreferences(viewModel: FinancialSettingViewModel, request: EditPreferenceRequest) {
    viewModel.editPreferences(request, emptyMap())
}

@Composable
private fun FinancialSettingScreenRecompose(
    viewModel: FinancialSettingViewModel,
    businessNavController: NavHostController,
    snackBarHostState: StackedSnakbarHostState,
    preferencesHelper: PreferencesHelper,
    preferencesFKeys: PreferencesFKeys,
    currentBusiness: BusinessValue?,
    contactViewModel: ContactViewModel,
    accountViewModel: AccountViewModel
) {
    FinancialSettingScreen(
        viewModel,
        businessNavController,
        snackBarHostState,
        preferencesHelper,
        preferencesFKeys,
        currentBusiness,
        contactViewModel,
        accountViewModel
    )
}

private fun onTabSelected(
    pagerState: PagerState,
    coroutineScope: CoroutineScope,
    index: Int
) {
    // Tapping the tab that is already shown launches no scroll animation.
    if (index != pagerState.currentPage) {
        coroutineScope.launch { pagerState.animateScrollToPage(index) }
    }
}

@Composable
private fun financialSettingContentSaveButton(
    canSaveCurrentTab: Boolean,
    pagerState: PagerState,
    onSaveBusinessLogo: () -> Unit,
    isSaving: Boolean,
    saveFinancialTabAction: MutableState<(() -> Unit)?>,
    saveFinancialYearAction: MutableState<(() -> Unit)?>,
    saveInvoiceAction: MutableState<(() -> Unit)?>,
    saveDefaultAccountsAction: MutableState<(() -> Unit)?>
) {
    AppBarButton(
        icon = PhosphorIcons.Bold.Check,
        iconSize = 18.dp,
        isLoading = isSaving,
        enabled = canSaveCurrentTab,
        onClick = remember(canSaveCurrentTab, pagerState, onSaveBusinessLogo) {
            {
                // Runs the save action registered by the tab on the current page
                if (canSaveCurrentTab) {
                    // Page indices must match the tab order: 0 financial, 1 financial year, 2
                    // logo, 3 invoice, 4 default accounts. Any other page does nothing, and a tab
                    // that has not registered its action yet is a silent no-op.
                    when (pagerState.currentPage) {
                        0 -> saveFinancialTabAction.value?.invoke()
                        1 -> saveFinancialYearAction.value?.invoke()
                        // The logo page registers no action in a holder and saves through the
                        // callback passed in directly.
                        2 -> onSaveBusinessLogo()
                        3 -> saveInvoiceAction.value?.invoke()
                        4 -> saveDefaultAccountsAction.value?.invoke()
                    }
                }
            }
        }
    )
}

@Composable
private fun financialSettingContentTopBar(
    pagerState: PagerState,
    onBack: () -> Unit,
    canSaveCurrentTab: Boolean,
    onSaveBusinessLogo: () -> Unit,
    isSaving: Boolean,
    saveFinancialTabAction: MutableState<(() -> Unit)?>,
    saveFinancialYearAction: MutableState<(() -> Unit)?>,
    saveInvoiceAction: MutableState<(() -> Unit)?>,
    saveDefaultAccountsAction: MutableState<(() -> Unit)?>
) {
    AppBar(
        title = stringResource(TextKey.financial_settings),
        showBack = pagerState.currentPage in 0..4,
        onBack = onBack,
        trailingContent = {
            financialSettingContentSaveButton(
                canSaveCurrentTab = canSaveCurrentTab,
                pagerState = pagerState,
                onSaveBusinessLogo = onSaveBusinessLogo,
                isSaving = isSaving,
                saveFinancialTabAction = saveFinancialTabAction,
                saveFinancialYearAction = saveFinancialYearAction,
                saveInvoiceAction = saveInvoiceAction,
                saveDefaultAccountsAction = saveDefaultAccountsAction
            )
        }
    )
}

private fun setFinancialTabOnSave(saveFinancialTabAction: MutableState<(() -> Unit)?>, value: () -> Unit) {
    saveFinancialTabAction.value = value
}

private fun setFinancialYearTabOnSave(saveFinancialYearAction: MutableState<(() -> Unit)?>, value: () -> Unit) {
    saveFinancialYearAction.value = value
}

private fun setInvoiceTabOnSave(saveInvoiceAction: MutableState<(() -> Unit)?>, value: () -> Unit) {
    saveInvoiceAction.value = value
}

private fun setDefaultAccountsTabOnSave(saveDefaultAccountsAction: MutableState<(() -> Unit)?>, value: () -> Unit) {
    saveDefaultAccountsAction.value = value
}
