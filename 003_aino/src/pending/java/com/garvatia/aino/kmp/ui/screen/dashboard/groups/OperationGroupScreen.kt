package com.garvatia.aino.kmp.ui.screen.dashboard.groups

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.navigation.NavHostController
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.ErrorThrowable
import com.garvatia.aino.data.model.GroupOperationRequest
import com.garvatia.aino.data.model.GroupType
import com.garvatia.aino.data.model.IdResponse
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.LocalMainNavController
import com.garvatia.aino.kmp.LocalRootNavController
import com.garvatia.aino.kmp.extentions.handleErrorResponse
import com.garvatia.aino.kmp.navigation.ScreenHelper
import com.garvatia.aino.kmp.ui.component.DropdownType
import com.garvatia.aino.kmp.ui.component.OperationFormStateScope
import com.garvatia.aino.kmp.ui.component.formStringSaver
import com.garvatia.aino.kmp.ui.component.sendDropdownResultIfNeeded
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnackbarDuration
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnakbarHostState
import com.garvatia.aino.kmp.ui.theme.LocalSnackBarHostState
import com.garvatia.aino.kmp.ui.utils.errorMessage
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.ui.viewmodel.GroupViewModel
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel

/**
 * Saves the form request through a string encoding, so it can be stored and restored across
 * configuration changes.
 */
private val operationGroupSnapshotSaver: Saver<MutableState<GroupOperationRequest>, String> =
    formStringSaver(
        { state -> operationGroupSnapshotSave(state) },
        { encoded -> operationGroupSnapshotRestore(encoded) }
    )

@Composable
fun OperationGroupScreen(
    groupType: GroupType,
    groupId: Long? = null,
    viewModel: GroupViewModel = koinViewModel(),
    mainNavController: NavHostController = LocalMainNavController.current,
    mySnackBar: StackedSnakbarHostState = LocalSnackBarHostState.current,
    isDialog: Boolean = false
) {
    val addGroupData by viewModel.addGroupData
    val editGroupData by viewModel.editGroupData
    val groupDetailData by viewModel.groupDetailData

    // Keyed on groupId, so switching to another group drops the detail and loading flag of the
    // previous one.
    val groupDetail = remember(groupId) { mutableStateOf<GroupOperationRequest?>(null) }
    val isDetailLoading = remember(groupId) { mutableStateOf(false) }
    // Shared by the add and edit effects below. Whichever result changes last sets the flag.
    val isSaveLoading = remember(groupType, groupId) { mutableStateOf(false) }
    val formResetKey = rememberSaveable(groupType, groupId) { mutableStateOf(0) }
    val groupCreatedString = stringResource(TextKey.group_created)
    val groupUpdatedString = stringResource(TextKey.group_updated)
    val groupLoadFailedString = stringResource(TextKey.group_load_failed)

    LaunchedEffect(Unit) {
        // Clears earlier add and edit results held by the view model, so a result that is already
        // there when the screen opens is not handled again here.
        viewModel.clearGroupOperations()
        if (groupId == null) {
            viewModel.clearGroupDetail()
            groupDetail.value = null
        }
    }

    // With no groupId the screen creates a new group, so any loaded detail is cleared and the form
    // starts empty.
    LaunchedEffect(groupId) {
        if (groupId != null) {
            viewModel.getGroupOperationData(groupId)
        } else {
            viewModel.clearGroupDetail()
            groupDetail.value = null
        }
    }

    val screenHelper: ScreenHelper = koinInject()
    val rootNavController = LocalRootNavController.current
    val localSnackBar = LocalSnackBarHostState.current

    val groupDetailResult = groupDetailData
    // A failure that is not an ErrorThrowable still gets an ErrorResponse with an unknown status,
    // so an error state always has something to report.
    val groupDetailError = if (groupDetailResult is State.Error) (groupDetailResult.error as? ErrorThrowable)?.errorResponse
        ?: ErrorResponse(StatusResponse.UnKnown) else null
    val groupDetailErrorMessage = groupDetailError?.let { errorMessage(it) }.orEmpty()
    // Keyed on the message as well as the result, so the effect runs again once the message for
    // the current error is resolved.
    DisposableEffect(groupDetailResult, groupDetailErrorMessage) {
        fun handleState(it: State<GroupOperationRequest>) {
            when (it) {
                is State.Empty -> {
                    isDetailLoading.value = false
                    groupDetail.value = null
                }
                is State.Loading -> isDetailLoading.value = true
                is State.Success -> {
                    isDetailLoading.value = false
                    groupDetail.value = it.data
                }
                is State.Error -> {
                    isDetailLoading.value = false
                    groupDetail.value = null
                    mySnackBar.showErrorSnackbar(groupLoadFailedString, duration = StackedSnackbarDuration.Short)
                }
            }
        }
        when (val s = groupDetailResult) {
            is State.Success -> if (!s.done) {
                handleState(s)
                s.done = true
            }
            is State.Error -> if (!s.done) {
                // The shared error handler runs before the local state update, which only clears
                // the loading flag and the detail and shows the load-failed snackbar.
                handleErrorResponse(groupDetailError, screenHelper, rootNavController, localSnackBar, groupDetailErrorMessage)
                handleState(s)
                s.done = true
            }
            else -> handleState(s)
        }
        onDispose { }
    }

    val addGroupResult = addGroupData
    val addGroupError = if (addGroupResult is State.Error) (addGroupResult.error as? ErrorThrowable)?.errorResponse
        ?: ErrorResponse(StatusResponse.UnKnown) else null
    val addGroupErrorMessage = addGroupError?.let { errorMessage(it) }.orEmpty()
    DisposableEffect(addGroupResult, addGroupErrorMessage) {
        fun handleState(it: State<IdResponse>) {
            when (it) {
                is State.Empty -> isSaveLoading.value = false
                is State.Loading -> isSaveLoading.value = true
                is State.Success -> {
                    isSaveLoading.value = false
                    val handledResult = sendDropdownResultIfNeeded(
                        mainNavController,
                        DropdownType.GROUPS,
                        it.data?.id
                    )
                    // Go back when a dropdown asked for the new group, otherwise start a fresh form
                    if (handledResult) {
                        mainNavController.navigateUp()
                    } else {
                        // Bumping the key starts a fresh form after a create. The key is saveable,
                        // so the count survives recreation.
                        formResetKey.value = formResetKey.value + 1
                    }
                    mySnackBar.showSuccessSnackbar(groupCreatedString, duration = StackedSnackbarDuration.Short)
                    // Clears the add result once it has been handled, so the next save on the
                    // fresh form starts from a cleared result.
                    viewModel.clearGroupOperations()
                }
                is State.Error -> isSaveLoading.value = false
            }
        }
        when (val s = addGroupResult) {
            is State.Success -> if (!s.done) {
                handleState(s)
                s.done = true
            }
            is State.Error -> if (!s.done) {
                handleErrorResponse(addGroupError, screenHelper, rootNavController, localSnackBar, addGroupErrorMessage)
                handleState(s)
                s.done = true
            }
            else -> handleState(s)
        }
        onDispose { }
    }

    val editGroupResult = editGroupData
    val editGroupError = if (editGroupResult is State.Error) (editGroupResult.error as? ErrorThrowable)?.errorResponse
        ?: ErrorResponse(StatusResponse.UnKnown) else null
    val editGroupErrorMessage = editGroupError?.let { errorMessage(it) }.orEmpty()
    DisposableEffect(editGroupResult, editGroupErrorMessage) {
        fun handleState(it: State<IdResponse>) {
            when (it) {
                is State.Empty -> isSaveLoading.value = false
                is State.Loading -> isSaveLoading.value = true
                is State.Success -> {
                    isSaveLoading.value = false
                    // If the response has no id, this falls back to the id being edited. The
                    // dropdown result is skipped only when both are null.
                    val updatedId = it.data?.id ?: groupId
                    if (updatedId != null) {
                        sendDropdownResultIfNeeded(
                            mainNavController,
                            DropdownType.GROUPS,
                            updatedId
                        )
                    }
                    mySnackBar.showSuccessSnackbar(groupUpdatedString, duration = StackedSnackbarDuration.Short)
                    mainNavController.navigateUp()
                }
                is State.Error -> isSaveLoading.value = false
            }
        }
        when (val s = editGroupResult) {
            is State.Success -> if (!s.done) {
                handleState(s)
                s.done = true
            }
            is State.Error -> if (!s.done) {
                handleErrorResponse(editGroupError, screenHelper, rootNavController, localSnackBar, editGroupErrorMessage)
                handleState(s)
                s.done = true
            }
            else -> handleState(s)
        }
        onDispose { }
    }

    // The form state is scoped to this type and id pair, so a different group or type gets its own
    // form state.
    OperationFormStateScope("group", groupType to groupId) {
        OperationGroupFormContent(
            mainNavController = mainNavController,
            viewModel = viewModel,
            groupId = groupId,
            groupDetail = groupDetail,
            groupType = groupType,
            isSaveLoading = isSaveLoading,
            isDetailLoading = isDetailLoading,
            isDialog = isDialog,
            formResetKey = formResetKey
        )
    }
}
