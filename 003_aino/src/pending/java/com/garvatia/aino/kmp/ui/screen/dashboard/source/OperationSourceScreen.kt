package com.garvatia.aino.kmp.ui.screen.dashboard.source

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.navigation.NavHostController
import com.garvatia.aino.data.di.BusinessValue
import com.garvatia.aino.data.model.SourceOperationRequest
import com.garvatia.aino.data.model.SourceType
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.LocalMainNavController
import com.garvatia.aino.kmp.extentions.Result
import com.garvatia.aino.kmp.extentions.handleState
import com.garvatia.aino.kmp.ui.component.DropdownType
import com.garvatia.aino.kmp.ui.component.OperationFormStateScope
import com.garvatia.aino.kmp.ui.component.formStringSaver
import com.garvatia.aino.kmp.ui.component.sendDropdownResultIfNeeded
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnackbarDuration
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnakbarHostState
import com.garvatia.aino.kmp.ui.component.tour.rememberFirstVisitGuidedTour
import com.garvatia.aino.kmp.ui.theme.LocalSnackBarHostState
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.ui.viewmodel.SourceViewModel
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel

// Saves the source form snapshot as a string so it survives recreation.
private val operationSourceSnapshotSaver: Saver<MutableState<SourceOperationRequest>, String> =
    formStringSaver(
        { state -> Json.encodeToString(state.value) },
        { mutableStateOf(Json.decodeFromString<SourceOperationRequest>(it)) },
    )

/**
 * Add/edit screen for a money source. A null sourceId means create mode; otherwise the source is
 * loaded and edited.
 */
@Composable
fun OperationSourceScreen(
    sourceId: Long? = null,
    sourceType: SourceType? = null,
    viewModel: SourceViewModel = koinViewModel(),
    mainNavController: NavHostController = LocalMainNavController.current,
    businessValue: BusinessValue = koinInject(),
    mySnackBar: StackedSnakbarHostState = LocalSnackBarHostState.current,
    isDialog: Boolean = false,
) {
    val allowedSourceTypes = allowedSourceSaveTypes(businessValue.accessProfile)
    // Uses the route type first, then the first type the access profile allows, and BANK when none
    // is allowed.
    val guidedTourSourceType = sourceType
        ?: firstAllowedSourceType(allowedSourceTypes)
        ?: SourceType.BANK
    // The tour is offered only in create mode. It has one step per SourceTourTarget entry.
    val guidedTour = rememberFirstVisitGuidedTour(
        sourceGuidedTourId(guidedTourSourceType),
        businessValue.businessId,
        SourceTourTarget.entries.size,
        sourceId == null,
    )

    val addSourceData by viewModel.addSourceData
    val editSourceData by viewModel.editSourceData
    val sourceDetailData by viewModel.sourceDetailData
    val sourceDetail = remember(sourceId) {
        mutableStateOf<SourceOperationRequest?>(null)
    }
    val isDetailLoading = remember(sourceId) { mutableStateOf(false) }
    // Keyed on both route arguments so a spinner from one source does not carry over to another.
    val isSaveLoading = remember(sourceId, sourceType) { mutableStateOf(false) }
    // This counter is saveable so it survives recreation. Bumping it after a create clears the
    // form for another entry.
    val formResetKey = rememberSaveable(sourceId, sourceType) { mutableStateOf(0) }
    val submittedSourceType = remember(sourceId, sourceType) {
        mutableStateOf<SourceType?>(null)
    }

    // The name in the snackbar comes from the type just submitted, then the loaded source, then
    // the route argument, and falls back to bank.
    val submittedSourceName = when (submittedSourceType.value ?: sourceDetail.value?.type ?: sourceType) {
        SourceType.CASH -> stringResource(TextKey.cashbox)
        SourceType.WALLET -> stringResource(TextKey.wallet)
        else -> stringResource(TextKey.bank)
    }
    val sourceCreatedString = stringResource(TextKey.item_created, submittedSourceName)
    val sourceUpdatedString = stringResource(TextKey.item_edited, submittedSourceName)
    val sourceLoadFailedString = stringResource(TextKey.money_source_load_failed)

    // Runs once on entry and clears old add/edit results, so an earlier success is not handled
    // again (navigation or snackbar).
    LaunchedEffect(Unit) {
        viewModel.clearSourceOperations()
        if (sourceId == null) {
            viewModel.clearSourceDetail()
            sourceDetail.value = null
        }
    }
    // Reloads whenever sourceId changes. A switch to create mode drops the previously loaded
    // detail.
    LaunchedEffect(sourceId) {
        if (sourceId != null) {
            viewModel.getSourceOperationData(sourceId)
        } else {
            viewModel.clearSourceDetail()
            sourceDetail.value = null
        }
    }

    // A failed or empty load leaves sourceDetail null, so the form shows no stale values.
    sourceDetailData.Result { state ->
        isDetailLoading.handleState(
            state,
            onEmpty = { sourceDetail.value = null },
            onSuccess = { sourceDetail.value = it.data },
            onError = {
                sourceDetail.value = null
                mySnackBar.showErrorSnackbar(sourceLoadFailedString, duration = StackedSnackbarDuration.Short)
            },
        )
    }

    addSourceData.Result { state ->
        isSaveLoading.handleState(
            state,
            onSuccess = {
                // Hands the new source back to a waiting dropdown; otherwise the form is reset for another entry.
                val handledResult = sendDropdownResultIfNeeded(
                    mainNavController,
                    DropdownType.SOURCES,
                    it.data?.id,
                )
                if (handledResult) {
                    // The new source was delivered to the dropdown's screen, so return there
                    // instead of resetting.
                    mainNavController.navigateUp()
                } else {
                    formResetKey.value = formResetKey.value + 1
                }
                mySnackBar.showSuccessSnackbar(sourceCreatedString, duration = StackedSnackbarDuration.Short)
                viewModel.clearSourceOperations()
            },
        )
    }

    editSourceData.Result { state ->
        isSaveLoading.handleState(
            state,
            onSuccess = {
                mainNavController.navigateUp()
                mySnackBar.showSuccessSnackbar(sourceUpdatedString, duration = StackedSnackbarDuration.Short)
                viewModel.clearSourceOperations()
            },
        )
    }

    // Form state is scoped to the id and type pair, so changing either starts a separate form
    // state.
    OperationFormStateScope("source", sourceId to sourceType) {
        operationSourceFormContent(
            mainNavController,
            viewModel,
            submittedSourceType,
            sourceId,
            sourceDetail,
            isSaveLoading,
            isDetailLoading,
            sourceType,
            allowedSourceTypes,
            isDialog,
            guidedTour,
            guidedTourSourceType,
            formResetKey,
        )
    }
}
