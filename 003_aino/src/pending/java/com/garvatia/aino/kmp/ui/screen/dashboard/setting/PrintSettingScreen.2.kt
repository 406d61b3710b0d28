package com.garvatia.aino.kmp.ui.screen.dashboard.setting

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.navigation.NavHostController
import coil3.network.NetworkHeaders
import com.garvatia.aino.data.di.BusinessValue
import com.garvatia.aino.data.model.EditPreferenceRequest
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.ErrorThrowable
import com.garvatia.aino.data.model.PreferenceKey
import com.garvatia.aino.data.model.PreferenceListResponse
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.LocalBusinessNavController
import com.garvatia.aino.kmp.LocalRootNavController
import com.garvatia.aino.kmp.extentions.handleErrorResponse
import com.garvatia.aino.kmp.navigation.ScreenHelper
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnackbarDuration
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnakbarHostState
import com.garvatia.aino.kmp.ui.theme.LocalSnackBarHostState
import com.garvatia.aino.kmp.ui.utils.errorMessage
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.ui.viewmodel.PrintSettingViewModel
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel

@Composable
fun PrintSettingScreen(
    viewModel: PrintSettingViewModel = koinViewModel(),
    businessNavController: NavHostController = LocalBusinessNavController.current,
    snackBarHostState: StackedSnakbarHostState = LocalSnackBarHostState.current,
) {
    val preferenceState by viewModel.preferenceData
    val editPreferenceState by viewModel.editPreferenceData

    var isDetailLoading by remember { mutableStateOf(false) }
    // This flag survives recreation through saved state, unlike the loading flag and loaded
    // values.
    var isSaving by rememberSaveable { mutableStateOf(false) }
    var loadedPrefs by remember { mutableStateOf<Map<String, String>>(emptyMap()) }

    val loadFailedText = stringResource(TextKey.print_settings_load_failed)
    val savedText = stringResource(TextKey.print_settings_saved)
    val logoErrorRes = stringResource(TextKey.image_was_not_selected_please_try_again)

    // Keyed on Unit, so this loads once each time the screen enters composition.
    LaunchedEffect(Unit) {
        viewModel.loadPreferences()
    }

    val screenHelper = koinInject<ScreenHelper>()
    val mainNavController = LocalRootNavController.current
    val mySnackBar = LocalSnackBarHostState.current

    // Loading the preferences: each Success/Error result is handled only once
    val preferenceResult = preferenceState
    // An error that is not an ErrorThrowable is treated as an unknown status, so an Error state
    // always has a response to pass on.
    val preferenceError = if (preferenceResult is State.Error) {
        (preferenceResult.error as? ErrorThrowable)?.errorResponse ?: ErrorResponse(StatusResponse.UnKnown)
    } else {
        null
    }
    val preferenceErrorMessage = preferenceError?.errorMessage() ?: ""
    // Keyed on the message too, so a new error text re-runs the effect even if the state object is
    // unchanged.
    DisposableEffect(preferenceResult, preferenceErrorMessage) {
        fun handlePreferenceState(state: State<PreferenceListResponse>) {
            when (state) {
                is State.Empty -> {
                    isDetailLoading = false
                    loadedPrefs = emptyMap()
                }
                is State.Loading -> isDetailLoading = true
                is State.Success -> {
                    isDetailLoading = false
                    // With duplicate names the last value wins, and missing data gives an empty
                    // map.
                    loadedPrefs = state.data?.preferences?.associate { it.name to it.value } ?: emptyMap()
                }
                is State.Error -> {
                    isDetailLoading = false
                    loadedPrefs = emptyMap()
                    snackBarHostState.showErrorSnackbar(loadFailedText, duration = StackedSnackbarDuration.Short)
                }
            }
        }

        // Empty and Loading only set flags and clear data, so repeating them is harmless and they
        // skip the done check.
        when (preferenceResult) {
            is State.Empty, is State.Loading -> handlePreferenceState(preferenceResult)
            is State.Success -> if (!preferenceResult.done) {
                handlePreferenceState(preferenceResult)
                preferenceResult.done = true
            }
            is State.Error -> if (!preferenceResult.done) {
                // The shared error handling runs before the local handler, which then clears the
                // list and shows the load-failed snackbar as well.
                handleErrorResponse(preferenceError, screenHelper, mainNavController, mySnackBar, preferenceErrorMessage)
                handlePreferenceState(preferenceResult)
                preferenceResult.done = true
            }
        }
        // DisposableEffect requires this block even when there is nothing to release.
        onDispose { }
    }

    // Saving the preferences: each Success/Error result is handled only once
    val editResult = editPreferenceState
    val editError = if (editResult is State.Error) {
        (editResult.error as? ErrorThrowable)?.errorResponse ?: ErrorResponse(StatusResponse.UnKnown)
    } else {
        null
    }
    val editErrorMessage = editError?.errorMessage() ?: ""
    DisposableEffect(editResult, editErrorMessage) {
        fun handleEditState(state: State<String>) {
            when (state) {
                is State.Empty -> isSaving = false
                is State.Loading -> isSaving = true
                is State.Success -> {
                    isSaving = false
                    snackBarHostState.showSuccessSnackbar(savedText, duration = StackedSnackbarDuration.Short)
                    // After a save, preferences are fetched again so the form shows what the
                    // server stored.
                    viewModel.loadPreferences()
                }
                is State.Error -> isSaving = false
            }
        }

        when (editResult) {
            is State.Empty, is State.Loading -> handleEditState(editResult)
            is State.Success -> if (!editResult.done) {
                handleEditState(editResult)
                editResult.done = true
            }
            is State.Error -> if (!editResult.done) {
                handleErrorResponse(editError, screenHelper, mainNavController, mySnackBar, editErrorMessage)
                handleEditState(editResult)
                editResult.done = true
            }
        }
        onDispose { }
    }

    val businessValue = koinInject<BusinessValue>()
    val businessId = businessValue.businessId
    val yearId = businessValue.financialYearId
    // Rebuilt only when the business or financial year changes; for example, business 12 and year
    // 3 send the headers "12" and "3".
    val headers: NetworkHeaders = remember(businessId, yearId) {
        NetworkHeaders.Builder()
            .set("BusinessId", businessId.toString())
            .set("FinancialId", yearId.toString())
            .build()
    }

    val onBack: () -> Unit = remember(businessNavController) {
        { businessNavController.navigateUp() }
    }

    // Kept as the same lambda across recompositions unless the view model changes.
    val onImagePicked = remember(viewModel) {
        { key: PreferenceKey, path: String -> viewModel.updateImage(key, path) }
    }

    val onSave: (EditPreferenceRequest, Map<PreferenceKey, String>) -> Unit = remember(viewModel) {
        { request: EditPreferenceRequest, images: Map<PreferenceKey, String> ->
            viewModel.editPreferences(request, images)
        }
    }

    PrintSettingContent(
        preferences = loadedPrefs,
        isLoading = isDetailLoading,
        isSavePreferring = isSaving,
        isDetailSuccess = preferenceState is State.Success,
        snackBarHostState = snackBarHostState,
        logoErrorText = logoErrorRes,
        onBack = onBack,
        onSave = onSave,
        headers = headers,
        onImagePicked = onImagePicked
    )
}
