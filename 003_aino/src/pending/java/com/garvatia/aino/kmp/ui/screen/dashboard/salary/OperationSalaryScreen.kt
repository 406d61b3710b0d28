package com.garvatia.aino.kmp.ui.screen.dashboard.salary

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.navigation.NavHostController
import com.garvatia.aino.data.di.BusinessValue
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.ErrorThrowable
import com.garvatia.aino.data.model.IdResponse
import com.garvatia.aino.data.model.OperationSalaryRequest
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.LocalMainNavController
import com.garvatia.aino.kmp.LocalRootNavController
import com.garvatia.aino.kmp.extentions.handleErrorResponse
import com.garvatia.aino.kmp.navigation.Routes
import com.garvatia.aino.kmp.navigation.ScreenHelper
import com.garvatia.aino.kmp.ui.component.canSubmitOperationForm
import com.garvatia.aino.kmp.ui.component.OperationFormStateScope
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnackbarDuration
import com.garvatia.aino.kmp.ui.theme.LocalCalendar
import com.garvatia.aino.kmp.ui.theme.LocalFinancialYearEndDate
import com.garvatia.aino.kmp.ui.theme.LocalFinancialYearStartDate
import com.garvatia.aino.kmp.ui.theme.LocalSnackBarHostState
import com.garvatia.aino.kmp.ui.utils.errorMessage
import com.garvatia.aino.kmp.ui.utils.resolveDefaultFinancialDate
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.ui.viewmodel.SalaryViewModel
import com.garvatia.aino.utils.getNow
import com.garvatia.aino.utils.toDateSlash
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.LocalTime
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel

@Composable
fun OperationSalaryScreen(
    salaryId: Long? = null,
    copyFromSalaryId: Long? = null,
    onExit: () -> Unit = {},
    mainNavController: NavHostController = LocalMainNavController.current,
    viewModel: SalaryViewModel = koinViewModel(),
    businessValue: BusinessValue = koinInject()
) {
    val salaryDetailFlow = viewModel.salaryDetailData
    val salarySettingsFlow = viewModel.salarySettingsData
    val addSalaryFlow = viewModel.addSalaryData
    val editSalaryFlow = viewModel.editSalaryData
    val isSaveLoading = remember { mutableStateOf(false) }
    val snackBarHostState = LocalSnackBarHostState.current
    val salaryCreatedText = stringResource(TextKey.salary_recorded)
    val salaryUpdatedText = stringResource(TextKey.salary_updated_successfully)
    val calendar = LocalCalendar.current
    val financialYearStart = LocalFinancialYearStartDate.current
    val financialYearEnd = LocalFinancialYearEndDate.current
    // Survives recreation but restarts at 0 when either id changes. It is bumped after every
    // successful create so the form starts over as a blank new entry.
    val formResetKey = rememberSaveable(salaryId, copyFromSalaryId) { mutableStateOf(0) }
    val showAfterCreate = rememberSaveable(salaryId, copyFromSalaryId) { mutableStateOf(false) }
    // A copy source is used only while formResetKey is 0. After the first create from a copy, the
    // next form loads settings instead of copying the same salary again.
    val detailId = salaryId ?: if (formResetKey.value == 0) copyFromSalaryId else null
    val requestKey = formResetKey.value
    // Reset whenever detailId or requestKey changes, so values left in the flows from the previous
    // form are not shown before the effect below has cleared them.
    val initialRequested = remember(detailId, requestKey) { mutableStateOf(false) }
    // Recomputed on each form reset. If toDateSlash gives null, today's date at midnight is used.
    val defaultDate = remember(calendar, financialYearStart, financialYearEnd, requestKey) {
        LocalDateTime(
            toDateSlash(resolveDefaultFinancialDate(calendar, financialYearStart, financialYearEnd), calendar) ?: getNow().date,
            LocalTime(0, 0)
        )
    }

    LaunchedEffect(salaryId, copyFromSalaryId, requestKey) {
        // Clearing must run before loading; otherwise an old Success could be taken as the initial
        // data for the new form.
        viewModel.clearSalaryOperations()
        viewModel.clearSalaryDetail()
        viewModel.clearSalarySettings()
        loadForm(detailId, viewModel)
        initialRequested.value = true
    }
    if (detailId != null) {
        ObserveResult(salaryDetailFlow.value) { }
    } else {
        ObserveResult(salarySettingsFlow.value) { }
    }
    ObserveResult(addSalaryFlow.value) { state ->
        when (state) {
            is State.Empty -> isSaveLoading.value = false
            is State.Loading -> isSaveLoading.value = true
            is State.Success -> {
                isSaveLoading.value = false
                snackBarHostState.showSuccessSnackbar(salaryCreatedText, duration = StackedSnackbarDuration.Short)
                val createdSalaryId = (state.data as? IdResponse)?.id
                // Read the flag before clearing it, because bumping formResetKey below starts a
                // new form that must not inherit it.
                val shouldOpen = showAfterCreate.value
                showAfterCreate.value = false
                viewModel.clearSalaryOperations()
                // This restarts the load effect, the default date and the form state scope keyed
                // on it.
                formResetKey.value = formResetKey.value + 1
                if (shouldOpen && createdSalaryId != null) {
                    mainNavController.navigate(Routes.SalaryView(createdSalaryId)) { launchSingleTop = true }
                }
            }

            is State.Error -> {
                isSaveLoading.value = false
                // Dropped on failure so a later plain save does not navigate to the created
                // salary.
                showAfterCreate.value = false
            }
        }
    }
    ObserveResult(editSalaryFlow.value) { state ->
        when (state) {
            is State.Empty -> isSaveLoading.value = false
            is State.Loading -> isSaveLoading.value = true
            is State.Success -> {
                isSaveLoading.value = false
                viewModel.clearSalaryOperations()
                snackBarHostState.showSuccessSnackbar(salaryUpdatedText, duration = StackedSnackbarDuration.Short)
                mainNavController.navigateUpOrExit(onExit)
            }

            is State.Error -> isSaveLoading.value = false
        }
    }

    // Counts as loading until the load effect has run once, even if a flow still holds an old
    // non-loading state.
    val detailLoading = !initialRequested.value || when (detailId) {
        null -> salarySettingsFlow.value is State.Loading
        else -> salaryDetailFlow.value is State.Loading
    }
    val initial = when {
        !initialRequested.value -> null
        detailId != null -> (salaryDetailFlow.value as? State.Success)?.data
            ?.takeIf { it.salaryId == detailId }
        else -> (salarySettingsFlow.value as? State.Success)?.data?.let { settings ->
            OperationSalaryRequest(
                date = defaultDate,
                type = settings
            )
        }
    }
    val canSubmit = canSubmitOperationForm(
        isSaving = isSaveLoading.value,
        loaded = true,
        isLoading = detailLoading,
        hasData = initial != null
    ) && businessValue.accessProfile.hasPermission(
        if (salaryId == null) "salary_document.save"
        else "salary_document.edit"
    )

    // formResetKey is part of the key, so saved form state is thrown away after each create.
    OperationFormStateScope("salary", listOf(salaryId, copyFromSalaryId, formResetKey.value)) {
        OperationSalaryScreenForm(
            initial,
            salaryId,
            mainNavController,
            onExit,
            detailId,
            defaultDate,
            isSaveLoading,
            canSubmit,
            viewModel,
            showAfterCreate,
            detailLoading
        )
    }
}

// Hands each new state to onResult once; errors are reported through the shared error handler first.
@Composable
private fun ObserveResult(state: State<*>, onResult: (State<*>) -> Unit) {
    val screenHelper = koinInject<ScreenHelper>()
    val rootNavController = LocalRootNavController.current
    val snackBar = LocalSnackBarHostState.current
    val error = if (state is State.Error) {
        (state.error as? ErrorThrowable)?.errorResponse ?: ErrorResponse(StatusResponse.UnKnown)
    } else {
        null
    }
    // Part of the effect key, so a changed message for an error counts as a new event.
    val errorMessage = error?.let { it.errorMessage() } ?: ""
    DisposableEffect(state, errorMessage) {
        when (state) {
            is State.Empty -> onResult(state)
            is State.Loading -> onResult(state)
            is State.Success -> if (!state.done) {
                onResult(state)
                state.done = true
            }

            is State.Error -> if (!state.done) {
                // The shared error handler runs before onResult sees the error.
                error.handleErrorResponse(screenHelper, rootNavController, snackBar, errorMessage)
                onResult(state)
                state.done = true
            }
        }
        onDispose { }
    }
}

@Composable
private fun OperationSalaryScreenForm(
    initial: OperationSalaryRequest?,
    salaryId: Long?,
    mainNavController: NavHostController,
    onExit: () -> Unit,
    detailId: Long?,
    defaultDate: LocalDateTime,
    isSaveLoading: MutableState<Boolean>,
    canSubmit: Boolean,
    viewModel: SalaryViewModel,
    showAfterCreate: MutableState<Boolean>,
    isLoading: Boolean
) {
    when (initial) {
        null -> OperationSkeleton()
        else -> key(salaryId, detailId, defaultDate) {
            OperationShortCopyLongSaleDate.invoke {
                OperationSalaryHost(
                    viewModel.initialRequest ?: initial,
                    mainNavController,
                    {
                        if (salaryId == null && detailId == null) {
                            viewModel.addSalary(it)
                        } else {
                            viewModel.editSalary(it)
                        }
                    },
                    calendar = LocalCalendar.current,
                    financialYearStart = LocalFinancialYearStartDate.current,
                    financialYearEnd = LocalFinancialYearEndDate.current,
                    onBack = {
                        viewModel.clearSalaryOperations()
                        mainNavController.navigateUpOrExit(onExit)
                    },
                    readOnly = !canSubmit,
                    allowDeleteItems = salaryId != null,
                    isSaveLoading = isSaveLoading.value,
                    onSaveAndOpen = if (salaryId == null && detailId == null && canSubmit) {
                        { request ->
                            showAfterCreate.value = true
                            viewModel.addSalary(request)
                        }
                    } else null,
                    isLoading = isLoading,
                )
            }
        }
    }
}
