/*
 * Shows the add and edit form for a product or contact group and reacts to the add, edit and
 * detail results held by GroupViewModel. OperationGroupScreen turns each State it reads into
 * loading flags, snackbars, navigation or a form reset inside DisposableEffects, and marks a
 * Success or Error as done so that result is handled only once. It passes its flags down as
 * MutableState through thin adapters to OperationGroupContent. OperationGroupContent keeps the
 * fields in saveable state and fills them once per reset key or loaded group. It compares the
 * fields with a saved baseline snapshot to drive the unsaved-changes dialog, and checks the input
 * on confirm before calling onSubmit or onUpdate. The private functions at the end map these calls
 * onto the shared components, the request model and the view model.
 */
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
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import com.garvatia.aino.kmp.ui.component.canSubmitOperationForm
import com.garvatia.aino.kmp.ui.component.PatternFormLayout
import com.garvatia.aino.kmp.ui.component.rememberTextField
import com.garvatia.aino.kmp.ui.screen.dialog.UnsavedChangesDialog
import com.garvatia.aino.kmp.ui.screen.dialog.rememberUnsavedChangesHandler
import com.garvatia.aino.platform.PlatformBackHandler
import androidx.compose.runtime.saveable.SaverScope
import androidx.compose.ui.tooling.preview.Preview
import androidx.navigation.compose.rememberNavController
import com.garvatia.aino.kmp.ui.component.DropdownGroupType
import com.garvatia.aino.kmp.ui.component.FieldStates
import com.garvatia.aino.kmp.ui.theme.AinoTheme
import com.garvatia.aino.kmp.ui.utils.clearField
import com.garvatia.aino.kmp.ui.utils.updateText
import com.garvatia.aino.utils.localJson
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.ui.text.input.TextFieldValue
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Bold
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.bold.Check
import com.adamglin.phosphoricons.duotone.SquaresFour
import com.garvatia.aino.kmp.ui.component.AppBarButton
import com.garvatia.aino.kmp.ui.component.AppBarWithCenteredIconContent
import com.garvatia.aino.kmp.ui.screen.dialog.UnsavedChangesHandlerState
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import com.garvatia.aino.kmp.ui.component.CustomDropdownMenuBox
import com.garvatia.aino.kmp.ui.component.CustomTextField
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import com.garvatia.aino.kmp.ui.component.OperationLoadingOverlay
import com.garvatia.aino.platform.MyLazyGridScrollbar
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.TooltipArea
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.Dp
import com.garvatia.aino.data.model.ErrorResponse as GroupErrorResponse
import com.garvatia.aino.kmp.ui.component.MyButton
import com.garvatia.aino.kmp.ui.utils.errorMessage as errorResponseMessage

/**
 * The screen is in edit mode when groupId is non-null, because OperationGroupScreenContent passes
 * isEdit = groupId != null. The view model comes from Koin and the nav controller and snackbar
 * host come from composition locals unless the caller passes them.
 */
@Composable
fun OperationGroupScreen(
    groupType: GroupType,
    groupId: Long? = null,
    viewModel: GroupViewModel = koinViewModel(),
    mainNavController: NavHostController = LocalMainNavController.current,
    mySnackBar: StackedSnakbarHostState = LocalSnackBarHostState.current,
    isDialog: Boolean = false
) {
    // Reading the three view-model states through delegates subscribes this composable, so each
    // new State object causes a recomposition and reruns the matching DisposableEffect below.
    val addGroupData by viewModel.addGroupData
    val editGroupData by viewModel.editGroupData
    val groupDetailData by viewModel.groupDetailData

    // The detail holder and its loading flag are keyed on groupId, so opening another group starts
    // from fresh holders. They are not saveable, so after recreation they are filled again from
    // the detail request.
    val groupDetail = remember(groupId) { mutableStateOf<GroupOperationRequest?>(null) }
    val isDetailLoading = remember(groupId) { mutableStateOf(false) }
    // isSaveLoading is shared by the add and edit effects, and both set it from their own result.
    // It is keyed on type and id so that switching the target starts with the flag cleared.
    val isSaveLoading = remember(groupType, groupId) { mutableStateOf(false) }
    // formResetKey goes up by one after each successful add that did not return to a dropdown, and
    // the form clears itself when it sees a new value. It is saveable so that it matches the
    // saveable applied key in OperationGroupContent after recreation, and the restored input is
    // not wiped.
    val formResetKey = rememberSaveable(groupType, groupId) { mutableStateOf(0) }
    // The strings are resolved during composition because the effect bodies that show snackbars
    // run outside a composable context.
    val groupCreatedString = stringResource(TextKey.group_created)
    val groupUpdatedString = stringResource(TextKey.group_updated)
    val groupLoadFailedString = stringResource(TextKey.group_load_failed)

    // Clears earlier add and edit results held by the view model before the result effects below
    // read them, so a result that is already there when the screen opens is not handled again here.
    remember { viewModel.clearGroupOperations() }

    // This effect is keyed on Unit, so it runs only on the first composition, even if groupId
    // changes later.
    LaunchedEffect(Unit) {
        if (groupId == null) {
            viewModel.clearGroupDetail()
            groupDetail.value = null
        }
    }

    // This effect reruns whenever groupId changes. A non-null id starts a detail load whose result
    // comes back through groupDetailData. A null id clears both the view model's detail and the
    // local copy.
    LaunchedEffect(groupId) {
        if (groupId != null) {
            viewModel.getGroupOperationData(groupId)
        } else {
            viewModel.clearGroupDetail()
            groupDetail.value = null
        }
    }

    // screenHelper, the root nav controller and the local snackbar host are handed to
    // handleErrorResponse for every failed load or save.
    val screenHelper: ScreenHelper = koinInject()
    val rootNavController = LocalRootNavController.current
    val localSnackBar = LocalSnackBarHostState.current

    val groupDetailResult = groupDetailData
    // For an Error, the error is cast to ErrorThrowable to take its errorResponse. Any other
    // throwable, or a null errorResponse, falls back to ErrorResponse(StatusResponse.UnKnown), and
    // every non-error state gives null.
    val groupDetailError = if (groupDetailResult is State.Error) (groupDetailResult.error as? ErrorThrowable)?.errorResponse
        ?: ErrorResponse(StatusResponse.UnKnown) else null
    // The message is resolved here because errorMessage is composable. It is an empty string when
    // there is no error, and it is also a key of the effect below.
    val groupDetailErrorMessage = groupDetailError?.let { errorMessage(it) }.orEmpty()
    // The effect reruns whenever the result object or its message changes. The done flag set below
    // stops a rerun from showing the same snackbar or navigation a second time.
    DisposableEffect(groupDetailResult, groupDetailErrorMessage) {
        // Each state maps to the loading flag and to the detail that the form is filled from.
        // Empty and Error both drop the detail to null.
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
                    // The load-failed snackbar is shown in addition to the message that
                    // handleErrorResponse shows for the same error.
                    mySnackBar.showErrorSnackbar(groupLoadFailedString, duration = StackedSnackbarDuration.Short)
                }
            }
        }
        // Success and Error are handled only while done is false, so a Success already marked done
        // leaves groupDetail untouched. Empty and Loading have no flag and are applied on every
        // run.
        when (val s = groupDetailResult) {
            is State.Success -> if (!s.done) {
                handleState(s)
                s.done = true
            }
            is State.Error -> if (!s.done) {
                // The shared error handler runs before the flags are updated, and it receives the
                // root nav controller, not the main one.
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
    // This effect handles the add result with the same done-flag rule as the detail effect. An
    // Error only clears the loading flag here, because its message comes from handleErrorResponse
    // in the outer when.
    DisposableEffect(addGroupResult, addGroupErrorMessage) {
        fun handleState(it: State<IdResponse>) {
            when (it) {
                is State.Empty -> isSaveLoading.value = false
                is State.Loading -> isSaveLoading.value = true
                is State.Success -> {
                    isSaveLoading.value = false
                    // The new id, which is null when the response carries no data, is offered to a
                    // dropdown that may be waiting for a group. The returned Boolean chooses the
                    // branch below.
                    val handledResult = sendDropdownResultIfNeeded(
                        mainNavController,
                        DropdownType.GROUPS,
                        it.data?.id
                    )
                    // Go back when a dropdown asked for the new group, otherwise start a fresh form
                    if (handledResult) {
                        mainNavController.navigateUp()
                    } else {
                        // Raising the key, for example from 0 to 1, makes the reset effect in
                        // OperationGroupContent clear the fields and scroll back to the first
                        // item.
                        formResetKey.value = formResetKey.value + 1
                    }
                    mySnackBar.showSuccessSnackbar(groupCreatedString, duration = StackedSnackbarDuration.Short)
                    // The held add and edit results are cleared once the success is handled. The
                    // done flag already keeps this Success from being handled twice.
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
    // This effect handles the edit result. Unlike an add, a successful edit always navigates up
    // and does not clear the view model's results.
    DisposableEffect(editGroupResult, editGroupErrorMessage) {
        fun handleState(it: State<IdResponse>) {
            when (it) {
                is State.Empty -> isSaveLoading.value = false
                is State.Loading -> isSaveLoading.value = true
                is State.Success -> {
                    isSaveLoading.value = false
                    // The id falls back to the screen's groupId when the response has no id. For
                    // example, data null with groupId 42 sends 42, and when both are null nothing
                    // is sent.
                    val updatedId = it.data?.id ?: groupId
                    if (updatedId != null) {
                        // The Boolean result is ignored here because the screen navigates up in
                        // either case.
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

    // The form is composed under the tag "group" with the type and id pair, and the holders are
    // passed as MutableState so the child reads their current values.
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

/**
 * Both 0 and DUMMY_GROUP_ID mean that no parent is set. For example, 0 and -1 give null, while 17
 * stays 17.
 */
private fun normalizeGroupParentId(parentId: Long) =
    parentId.takeIf { it != 0L && it != DUMMY_GROUP_ID }

/**
 * The baseline snapshot is saved as one string of nine fields joined by U+0001, in this order:
 * name, id, parent id, subsidiary, parent name, type key, amount, total and a trailing empty
 * field. Restore reads back indices 0 to 7, and a null snapshot is saved as an empty string that
 * restores to null.
 */
private val operationGroupSnapshotSaver: Saver<MutableState<GroupOperationRequest?>, String> = formStringSaver(
    save = { state ->
        state.value?.let { request ->
            buildString {
                append(request.group)
                append('\u0001')
                append(request.groupId)
                append('\u0001')
                // A null parent id or parent name is written as an empty field and read back as
                // null through the isNotBlank checks in restore.
                append(request.parentGroupId ?: "")
                append('\u0001')
                append(request.subsidiary)
                append('\u0001')
                append(request.parentGroupName ?: "")
                append('\u0001')
                append(request.types)
                append('\u0001')
                append(request.amount)
                append('\u0001')
                append(request.total)
                append('\u0001')
                append("")
            }
        }.orEmpty()
    },
    restore = { value ->
        val parts = value.split('\u0001')
        mutableStateOf(
            value.takeIf { it.isNotEmpty() }?.let {
                // The flat builder below turns the fields back into the model. An id that is not a
                // number becomes 0, and the type key goes through GroupType.valueOf.
                GroupOperationRequest(
                    group = parts.getOrNull(0).orEmpty(),
                    groupId = parts.getOrNull(1)?.toLongOrNull() ?: 0L,
                    parentGroupId = parts.getOrNull(2)?.takeIf { it.isNotBlank() }?.toLongOrNull(),
                    subsidiary = parts.getOrNull(3).orEmpty(),
                    parentGroupName = parts.getOrNull(4)?.takeIf { it.isNotBlank() },
                    types = parts.getOrNull(5).orEmpty(),
                    amount = parts.getOrNull(6).orEmpty(),
                    total = parts.getOrNull(7).orEmpty(),
                )
            }
        )
    }
)

/**
 * This is the form itself. It holds the name field, the chosen parent and a baseline snapshot,
 * keeps them in step with the caller's reset key and loaded group, and turns the confirm click
 * into onSubmit or onUpdate.
 */
@Composable
fun OperationGroupContent(
    onBackClick: () -> Unit = {},
    onSubmit: (GroupOperationRequest) -> Unit = {},
    onUpdate: (GroupOperationRequest) -> Unit = {},
    isEdit: Boolean = false,
    groupId: Long? = null,
    initialGroup: GroupOperationRequest? = null,
    groupType: GroupType,
    isSaveLoading: Boolean = false,
    isDetailLoading: Boolean = false,
    formResetKey: Int = 0,
    isDialog: Boolean = false
) {
    val groupNameRequiredText = stringResource(TextKey.group_name_required)
    val referenceGroupCannotBeCurrentText =
        stringResource(TextKey.reference_group_cannot_be_the_current_group)
    // The name field is a FieldStates holding the text, the error and a focus requester. The
    // private extensions clearText and setText act on it.
    val groupName = rememberTextField()

    // The parent id, name and error are saveable, so a chosen reference group survives recreation.
    val parentGroupId = rememberSaveable { mutableStateOf<Long?>(null) }
    val parentGroupName = rememberSaveable { mutableStateOf("") }
    // Error for the parent/reference field; reset whenever the field changes.
    val parentGroupError = rememberSaveable { mutableStateOf("") }
    // Each group gets its own chooser key, such as "OperationGroupParentChooser-42", or
    // "OperationGroupParentChooser-new" for an add. The key is used as the dropdown's cacheKey.
    val groupChooserFieldId = remember(groupId) {
        "OperationGroupParentChooser-${groupId ?: "new"}"
    }

    // The baseline is what hasFormChanges compares against. Null means no baseline has been taken
    // yet, and the form then counts as changed.
    val originalGroupSnapshot = rememberSaveable(saver = operationGroupSnapshotSaver) {
        mutableStateOf<GroupOperationRequest?>(null)
    }

    // These keys record which reset key and which loaded group have already been applied. Because
    // they are saveable, the effects below skip after recreation and leave restored input in
    // place.
    var appliedNewGroupResetKey by rememberSaveable { mutableStateOf<Int?>(null) }
    var appliedLoadedGroupKey by rememberSaveable { mutableStateOf<String?>(null) }

    val gridState = rememberLazyGridState()

    // Clears every field and sets a baseline that has the same field values buildGroupRequest()
    // gives for the emptied form: an empty name, a null parent and the type key. An untouched new
    // form therefore reports no changes.
    fun resetForm() {
        groupName.clearText()
        parentGroupId.value = null
        parentGroupName.value = ""
        parentGroupError.value = ""
        originalGroupSnapshot.value = GroupOperationRequest(
            groupId = groupId ?: 0L,
            group = "",
            parentGroupId = groupType.selectedGroupId(),
            subsidiary = "",
            parentGroupName = null,
            types = groupType.key
        )
    }

    // The request is built from the current fields. The name is trimmed, so "  Tools " becomes
    // "Tools", and a blank parent name becomes null. selectedGroupId() would take priority over
    // the chosen parent, but it returns null, so the chosen parent id is used.
    fun buildGroupRequest(): GroupOperationRequest {
        return GroupOperationRequest(
            groupId = groupId ?: 0L,
            group = groupName.text.trim(),
            parentGroupId = groupType.selectedGroupId() ?: parentGroupId.value,
            subsidiary = "",
            parentGroupName = parentGroupName.value.ifBlank { null },
            types = groupType.key
        )
    }

    // The parent id is normalized, and the baseline is then taken from buildGroupRequest() after
    // the fields are set. The baseline therefore matches the trimmed and normalized form. For
    // example, a loaded parent id of 0 becomes null in both the field and the baseline, so it does
    // not count as a change.
    fun populateForm(group: GroupOperationRequest) {
        groupName.setText(group.group)
        parentGroupId.value = normalizeGroupParentId(group.parentGroupId ?: 0L)
        parentGroupName.value = group.parentGroupName.orEmpty()
        parentGroupError.value = ""
        originalGroupSnapshot.value = buildGroupRequest()
    }

    // datasetSignature returns the request itself, so this is an equality check on the whole
    // request built from the form against the baseline.
    fun hasFormChanges(): Boolean {
        val currentGroup = buildGroupRequest()
        val originalGroup = originalGroupSnapshot.value ?: return true
        return currentGroup.datasetSignature() != originalGroup.datasetSignature()
    }

    // Reset the new-group form once per reset key.
    LaunchedEffect(isEdit, formResetKey) {
        // The reset effect applies only to new groups. In edit mode the fields come from the
        // loaded group.
        if (isEdit) return@LaunchedEffect

        // The key was already applied, for example after recreation with saved state, so the
        // restored input is kept.
        if (appliedNewGroupResetKey == formResetKey) {
            return@LaunchedEffect
        }

        resetForm()
        // The key is 0 on first open and above 0 only after a successful add, so the scroll back
        // to the top happens only between adds.
        if (formResetKey > 0) {
            gridState.scrollToItem(0)
        }
        // Clearing the loaded-group key lets a later switch to edit mode populate again.
        appliedNewGroupResetKey = formResetKey
        appliedLoadedGroupKey = null
    }

    LaunchedEffect(initialGroup?.groupId, isDetailLoading, isEdit) {
        // New-group forms are handled by the reset effect above.
        if (!isEdit) return@LaunchedEffect

        // The load key names the group being edited, for example "edit:42", or "edit:missing" when
        // neither id is known.
        val targetGroupId = initialGroup?.groupId ?: groupId
        val loadKey = "edit:${targetGroupId ?: "missing"}"
        // A group that was already applied under this key is not loaded again, so recomposition or
        // recreation does not overwrite the user's edits.
        if (appliedLoadedGroupKey == loadKey) return@LaunchedEffect

        val loadedGroup = initialGroup
        // The form is filled only once the detail has arrived and loading has finished.
        if (loadedGroup != null && !isDetailLoading) {
            populateForm(loadedGroup)
            appliedLoadedGroupKey = loadKey
        } else if (!isDetailLoading && originalGroupSnapshot.value == null) {
            resetForm()
            originalGroupSnapshot.value = buildGroupRequest()
        }
    }

    // The submit state comes from the shared rule, given whether a save is running, whether the
    // form is in edit mode, whether the detail is loading and whether edit data has arrived.
    val canSubmit = canSubmitOperationForm(
        isSaveLoading = isSaveLoading,
        isEdit = isEdit,
        isDetailLoading = isDetailLoading,
        hasLoadedEditData = initialGroup != null
    )

    // The lambda is keyed on the state holder objects, not on their values. It keeps the same
    // instance across recompositions and still reads the current values each time it is called.
    val hasChanges: () -> Boolean =
        remember(originalGroupSnapshot, groupName, groupId, groupType, parentGroupId, parentGroupName) {
            { hasFormChanges() }
        }
    // The handler calls hasChanges to decide between leaving at once through onBackClick and
    // showing the unsaved-changes dialog.
    val unsavedChangesHandler = rememberUnsavedChangesHandler(hasChanges, onBackClick)
    // Back presses go through the unsaved-changes handler while its dialog is hidden.
    PlatformBackHandler(enabled = !unsavedChangesHandler.isDialogVisible) {
        unsavedChangesHandler.handleBackNavigation()
    }

    // The positional values fill the adapter's topHeight, patternErrorText, startWidth, width,
    // height and contentScrollable in that order. The pattern background is hidden when the form
    // is shown as a dialog.
    PatternFormLayout(
        230.dp,
        patternErrorText = null,
        300.dp,
        800.dp,
        500.dp,
        false,
        showBackground = !isDialog,
        appBarContent = {

            CommonTopAppBar(
                title = if (isEdit) groupType.editTitle() else groupType.title(),
                onCloseClick = unsavedChangesHandler::handleCancelClick,
                confirmText = when {
                    // TextKey.processing and TextKey.add are private aliases of loading and
                    // add_group. The chosen text only becomes the check button's content
                    // description.
                    isSaveLoading -> stringResource(TextKey.processing)
                    isEdit -> stringResource(TextKey.apply)
                    else -> stringResource(TextKey.add)
                },
                onConfirmClick = {
                    val group = buildGroupRequest()
                    when {
                        // Only the first matching branch runs. A blank trimmed name, such as "
                        // ", sets the name error and sends nothing.
                        group.group.isBlank() -> {
                            groupName.setError(groupNameRequiredText)
                        }
                        // A parent error that is still showing blocks submission without changing
                        // anything. Choosing, clearing or selecting a parent clears that error.
                        groupType.requiresReference() &&
                            parentGroupError.value.isNotBlank() -> Unit
                        // The self-reference check applies in both add and edit mode whenever
                        // groupId is non-null. For example, id 42 with parent 42 shows the error.
                        groupId != null && parentGroupId.value == groupId -> {
                            parentGroupError.value = referenceGroupCannotBeCurrentText
                        }
                        // selectedGroupId() returns null, so this branch holds in edit mode for
                        // any non-null groupId.
                        isEdit && groupId != groupType.selectedGroupId() -> {
                            onUpdate(group)
                        }
                        // When no branch matches, for example in edit mode with a null groupId,
                        // the click does nothing.
                        !isEdit -> {
                            onSubmit(group)
                        }
                    }
                },
                confirmEnabled = canSubmit,
                confirmIsLoading = isSaveLoading
            )

        },
        formContent = {
            PatternGrid(gridState = gridState) {
                // The name row has an info tooltip titled after the group type key, with "PRODUCT"
                // showing the product text and any other key showing the contact text.
                item {
                    patternGridTextFiled(
                        verticalPadding = padding16,
                        field = groupName,
                        text = stringResource(TextKey.name),
                        supportFiled = {
                            CommonTooltipIconButton(
                                tooltipTitle = groupType.key.toKeyTitle(),
                                onClick = {}
                            )
                        }
                    )
                }

                // A full-width heading above the reference field. titleLabel() returns the
                // reference-group text for every type.
                title {
                    groupType.titleLabel()?.let { title ->
                        Text(title, style = MaterialTheme.typography.labelLarge)
                    }
                }

                // requiresReference() returns true for every type, so the chooser branch is the
                // one composed here.
                if (groupType.requiresReference()) {
                    item {
                        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                            // Chooser for the reference group.
                            val chooseReferenceText = stringResource(TextKey.choose)
                            // Pressing the choose button clears any parent error before a new
                            // choice is made.
                            CommonButton(
                                label = chooseReferenceText,
                                onClick = { parentGroupError.value = "" },
                                fieldId = groupChooserFieldId,
                                modifier = Modifier.fillMaxWidth()
                            )
                            // The modal manager and the lookup spec are remembered, and the spec
                            // is rebuilt only when the group type changes.
                            val parentGroupManager = remember { ModalManager() }
                            val parentLookupSpec = remember(groupType) {
                                entityLookupSpec(groupType, selectParent = true)
                            }
                            // The chooser lists groups of the same type. Removing the selection
                            // calls onValueChange("") and so clears the id, while a pick sets both
                            // the name and the id.
                            CommonChooserField(
                                modalManager = parentGroupManager,
                                value = parentGroupName.value,
                                onValueChange = { name ->
                                    parentGroupName.value = name
                                    parentGroupError.value = ""
                                    if (name.isBlank()) {
                                        // Clearing the name sets the id to null, so no
                                        // parent is sent unless selectedGroupId() is non-null.
                                        parentGroupId.value = null
                                    }
                                },
                                label = stringResource(TextKey.reference_group),
                                windowWidth = 650.dp,
                                windowHeight = 500.dp,
                                required = true,
                                spec = parentLookupSpec,
                                supportingText = parentGroupError.value,
                                activeFieldId = groupChooserFieldId,
                                onChooseClick = { parentGroupError.value = "" },
                                onItemSelected = { parent ->
                                    // Store the chosen group as the reference.
                                    parentGroupName.value = parent.name
                                    parentGroupId.value = parent.id
                                    parentGroupError.value = ""
                                }
                            )
                        }
                    }
                } else {
                    item {
                        // The message is chosen by layout direction and includes the enum name of
                        // the type, for example PRODUCT.
                        val isRtl = LocalLayoutDirection.current == LayoutDirection.Rtl
                        val infoTooltip = if (isRtl)
                            "مرجع ضروری نیست برای $groupType"
                        else
                            "Reference is not necessary for $groupType"
                        CommonInfoCard(
                            text = infoTooltip,
                            style = InfoCardStyle.Primary
                        )
                    }
                }

            }
        }
    )
    // The dialog is placed after the layout so that it is composed on top of it. The handler
    // decides when it is visible.
    UnsavedChangesDialog(
        handler = unsavedChangesHandler
    )
}

/**
 * Only the group type and the nav controller reach the screen, so the preview opens a new PRODUCT
 * group in add mode.
 */
@Preview
@Composable
private fun OperationGroupPreview() {
    AinoTheme {
        OperationGroupScreen(
            navController = rememberNavController(),
            args = OperationGroupArgs(operation = OperationMode.ADD, groupType = GroupType.PRODUCT),
        )
    }
}

/**
 * The when is exhaustive over the two GroupType values, so each type maps to the dropdown type of
 * the same name.
 */
private fun GroupType.toDropdownGroupType(): DropdownGroupType {
    return when (this) {
        GroupType.PRODUCT -> DropdownGroupType.PRODUCT
        GroupType.CONTACT -> DropdownGroupType.CONTACT
    }
}

/**
 * This and the helpers below only read or write the value of the given MutableState.
 */
private fun readAddGroupData(addGroupData: MutableState<State<IdResponse>>): State<IdResponse> = addGroupData.value

private fun readEditGroupData(editGroupData: MutableState<State<IdResponse>>): State<IdResponse> = editGroupData.value

private fun readGroupDetailData(groupDetailData: MutableState<State<GroupOperationRequest>>): State<GroupOperationRequest> = groupDetailData.value

private fun readFormResetKey(formResetKey: MutableState<Int>): Int = formResetKey.value

private fun writeFormResetKey(formResetKey: MutableState<Int>, value: Int) {
    formResetKey.value = value
}

private fun readAppliedNewGroupResetKey(appliedNewGroupResetKey: MutableState<Int?>): Int? = appliedNewGroupResetKey.value

private fun writeAppliedNewGroupResetKey(state: MutableState<Int?>, value: Int?) {
    state.value = value
}

private fun readAppliedLoadedGroupKey(appliedLoadedGroupKey: MutableState<String?>): String? = appliedLoadedGroupKey.value

private fun writeAppliedLoadedGroupKey(state: MutableState<String?>, value: String?) {
    state.value = value
}

// A blank parent group name is sent as null.
private fun buildGroupRequest(
    groupId: Long?,
    nameField: FieldStates,
    groupType: GroupType,
    parentGroupId: MutableState<Long?>,
    parentGroupName: MutableState<String>,
    requestGroupId: Long? = groupId,
): GroupOperationRequest {
    // The request goes through the five-argument builder further down. requestGroupId lets a
    // caller put a different id in the request than the form's groupId, and it defaults to
    // groupId.
    return GroupOperationRequest(
        groupId = requestGroupId,
        name = nameField.textField.value.text.trim(),
        groupType = groupType,
        groupParentId = parentGroupId.value,
        groupParentName = parentGroupName.value.takeIf { it.isNotBlank() },
    )
}

/**
 * After the fields are cleared, the baseline is built with a null id. The comparison in
 * hasFormChanges below substitutes the baseline's own id, so the id never counts as a change.
 */
private fun resetForm(
    nameField: FieldStates,
    parentGroupId: MutableState<Long?>,
    parentGroupName: MutableState<String>,
    parentGroupError: MutableState<String>,
    originalGroupSnapshot: MutableState<GroupOperationRequest?>,
    groupId: Long?,
    groupType: GroupType,
) {
    clearField(nameField)
    parentGroupId.value = null
    parentGroupName.value = ""
    parentGroupError.value = ""
    originalGroupSnapshot.value = buildGroupRequest(
        groupId = groupId,
        nameField = nameField,
        groupType = groupType,
        parentGroupId = parentGroupId,
        parentGroupName = parentGroupName,
        requestGroupId = null,
    )
}

/**
 * Unlike the local populateForm, the parent id is copied as it is without normalizing. The
 * baseline takes the loaded group's own id.
 */
private fun populateForm(
    nameField: FieldStates,
    parentGroupId: MutableState<Long?>,
    parentGroupName: MutableState<String>,
    parentGroupError: MutableState<String>,
    originalGroupSnapshot: MutableState<GroupOperationRequest?>,
    groupId: Long?,
    groupType: GroupType,
    group: GroupOperationRequest,
) {
    nameField.updateText(group.name)
    parentGroupId.value = group.groupParentId
    parentGroupName.value = group.groupParentName.orEmpty()
    parentGroupError.value = ""
    originalGroupSnapshot.value = buildGroupRequest(
        groupId = groupId,
        nameField = nameField,
        groupType = groupType,
        parentGroupId = parentGroupId,
        parentGroupName = parentGroupName,
        requestGroupId = group.groupId,
    )
}

private fun validateForm(
    nameField: FieldStates,
    pleaseEnterGroupNameString: String,
    isEdit: Boolean,
    groupId: Long?,
    parentGroupId: MutableState<Long?>,
    parentGroupError: MutableState<String>,
    referenceGroupCannotBeCurrentString: String,
): Boolean {
    // The name is trimmed before the check, so a name of only spaces fails. The error is set and
    // focus moves to the field.
    if (nameField.textField.value.text.trim().isEmpty()) {
        nameField.error.value = pleaseEnterGroupNameString
        nameField.focusRequester.requestFocus()
        return false
    }
    // An earlier name error is cleared once the name passes.
    nameField.error.value = ""

    // A group cannot reference itself as its parent.
    if (isEdit && groupId != null && parentGroupId.value == groupId) {
        parentGroupError.value = referenceGroupCannotBeCurrentString
        return false
    }

    // A stale parent error is cleared when the whole form is valid.
    parentGroupError.value = ""
    return true
}

/**
 * Nothing is sent while canSubmit is false or while validation fails. Otherwise the request
 * carries groupId and goes to onUpdate in edit mode or to onSubmit when adding.
 */
private fun submitForm(
    canSubmit: Boolean,
    groupId: Long?,
    isEdit: Boolean,
    onUpdate: (GroupOperationRequest) -> Unit,
    onSubmit: (GroupOperationRequest) -> Unit,
    nameField: FieldStates,
    pleaseEnterGroupNameString: String,
    parentGroupId: MutableState<Long?>,
    parentGroupError: MutableState<String>,
    referenceGroupCannotBeCurrentString: String,
    groupType: GroupType,
    parentGroupName: MutableState<String>,
) {
    if (!canSubmit) return
    if (!validateForm(
            nameField = nameField,
            pleaseEnterGroupNameString = pleaseEnterGroupNameString,
            isEdit = isEdit,
            groupId = groupId,
            parentGroupId = parentGroupId,
            parentGroupError = parentGroupError,
            referenceGroupCannotBeCurrentString = referenceGroupCannotBeCurrentString,
        )
    ) {
        return
    }

    val request = buildGroupRequest(
        groupId = groupId,
        nameField = nameField,
        groupType = groupType,
        parentGroupId = parentGroupId,
        parentGroupName = parentGroupName,
        requestGroupId = groupId,
    )
    if (isEdit) onUpdate(request) else onSubmit(request)
}

/**
 * With no baseline, the form counts as changed only when the name is not blank. Otherwise the
 * current request is built with the baseline's id, so only the name, parent and type decide the
 * result.
 */
private fun hasFormChanges(
    originalGroupSnapshot: MutableState<GroupOperationRequest?>,
    nameField: FieldStates,
    groupId: Long?,
    groupType: GroupType,
    parentGroupId: MutableState<Long?>,
    parentGroupName: MutableState<String>,
): Boolean {
    val original = originalGroupSnapshot.value ?: return nameField.textField.value.text.isNotBlank()
    val current = buildGroupRequest(
        groupId = groupId,
        nameField = nameField,
        groupType = groupType,
        parentGroupId = parentGroupId,
        parentGroupName = parentGroupName,
        requestGroupId = original.groupId,
    )
    return current != original
}

// An empty string stands for a missing snapshot.
private fun operationGroupSnapshotToString(
    formStringSaver: SaverScope,
    state: MutableState<GroupOperationRequest?>,
): String {
    // The snapshot is encoded as JSON with localJson.
    return state.value?.let { localJson.encodeToString<GroupOperationRequest>(it) } ?: ""
}

/**
 * A blank string or text that fails to decode restores to a null snapshot, which runCatching turns
 * from a thrown error into null.
 */
private fun operationGroupSnapshotFromString(encoded: String): MutableState<GroupOperationRequest?> {
    return mutableStateOf(
        encoded.takeIf { it.isNotBlank() }?.let {
            runCatching {
                localJson.decodeFromString<GroupOperationRequest>(it)
            }.getOrNull()
        },
    )
}

/**
 * Passes the request straight to the view model's add call, whose result arrives through
 * addGroupData.
 */
private fun operationGroupScreenAddGroup(viewModel: GroupViewModel, request: GroupOperationRequest) {
    viewModel.addGroup(request)
}

/**
 * Passes the request straight to the view model's edit call, whose result arrives through
 * editGroupData.
 */
private fun operationGroupScreenEditGroup(viewModel: GroupViewModel, request: GroupOperationRequest) {
    viewModel.editGroup(request)
}

/**
 * Reads the MutableState values at this level and passes plain values to the form. The callbacks
 * are remembered per nav controller and view model, so their identity stays the same across
 * recompositions.
 */
@Composable
private fun OperationGroupScreenContent(
    mainNavController: NavHostController,
    viewModel: GroupViewModel,
    groupId: Long?,
    groupDetail: MutableState<GroupOperationRequest?>,
    groupType: GroupType,
    isSaveLoading: MutableState<Boolean>,
    isDetailLoading: MutableState<Boolean>,
    isDialog: Boolean,
    formResetKey: MutableState<Int>,
) {
    val onBack: () -> Unit = remember(mainNavController) { { mainNavController.navigateUp() } }
    // updateGroup and submitGroup are private extensions that call editGroup and addGroup.
    val onUpdate = remember(viewModel) { { r: GroupOperationRequest -> viewModel.updateGroup(r) } }
    val onSubmit = remember(viewModel) { { r: GroupOperationRequest -> viewModel.submitGroup(r) } }
    OperationGroupContent(
        onBack = onBack,
        onUpdate = onUpdate,
        onSubmit = onSubmit,
        isEdit = groupId != null,
        groupId = groupId,
        groupDetail = groupDetail.value,
        groupType = groupType,
        isSaveLoading = isSaveLoading.value,
        isDetailLoading = isDetailLoading.value,
        formResetKey = formResetKey.value,
        isDialog = isDialog,
    )
}

/**
 * This app bar shows the check button as loading during a save, and during the detail load in edit
 * mode. A click goes through submitForm, which checks canSubmit and validates the form first.
 */
@Composable
private fun ColumnScope.OperationGroupContentAppBar(
    isEdit: Boolean,
    unsavedChangesHandler: UnsavedChangesHandlerState,
    isSaveLoading: Boolean,
    isDetailLoading: Boolean,
    onUpdate: (GroupOperationRequest) -> Unit,
    onSubmit: (GroupOperationRequest) -> Unit,
    canSubmit: Boolean,
    nameField: FieldStates,
    pleaseEnterGroupNameString: String,
    groupId: Long?,
    parentGroupId: MutableState<Long?>,
    parentGroupError: MutableState<String>,
    referenceGroupCannotBeCurrentString: String,
    groupType: GroupType,
    parentGroupName: MutableState<String>,
) {
    AppBarWithCenteredIconContent(
            title = if (isEdit) stringResource(TextKey.edit_group) else stringResource(TextKey.add_group),
            startIcon = PhosphorIcons.Duotone.SquaresFour,
            onStartIconButtonClick = { unsavedChangesHandler.handleBackNavigation() },
            iconContainerSize = 100.dp,
            iconSize = 25.dp,
            isCentered = true,
            endContent = {
                AppBarButton(
                    onClick = {
                        submitForm(
                            canSubmit,
                            groupId,
                            isEdit,
                            onUpdate,
                            onSubmit,
                            nameField,
                            pleaseEnterGroupNameString,
                            parentGroupId,
                            parentGroupError,
                            referenceGroupCannotBeCurrentString,
                            groupType,
                            parentGroupName
                        )
                    },
                    icon = PhosphorIcons.Bold.Check,
                    iconSize = 18.dp,
                    isLoading = isSaveLoading || (isEdit && isDetailLoading),
                    isEnabled = canSubmit
                )
            }
        
    )
}

// Clears the name text while keeping the rest of the field value, and resets its error.
private fun clearNameText(nameField: FieldStates, it: TextFieldValue) {
    nameField.textField.value = it.copy(text = "")
    nameField.error.value = ""
}

/**
 * The error clears only when the new text is not blank. For example, typing "a" clears "name
 * required", but typing a space keeps it.
 */
private fun onNameTextChange(nameField: FieldStates, value: TextFieldValue) {
    nameField.textField.value = value
    if (nameField.error.value.isNotEmpty() && value.text.isNotBlank()) {
        nameField.error.value = ""
    }
}

/**
 * Both typing and the Done action go to the field's onValueChange. The keyboard action passes the
 * value that was current when the field was composed.
 */
@Composable
private fun LazyGridItemScope.operationGroupNameItem(nameField: FieldStates) {
    CustomTextField(
        modifier = Modifier.fillMaxWidth(),
        leadingIcon = PhosphorIcons.Duotone.SquaresFour,
        keyboardType = KeyboardType.Text,
        imeAction = ImeAction.Done,
        label = stringResource(TextKey.name),
        value = nameField.textField.value,
        showError = true,
        errorMessage = nameField.error.value,
        height = 40,
        focusRequester = nameField.focusRequester,
        onValueChange = { nameField.setFieldValue(it) },
        onKeyboardAction = { nameField.updateFieldValue(it) },
    )
}

/**
 * The dropdown lists groups of the given type, opens one level deep and leaves out the group being
 * edited, so a group cannot pick itself as its parent.
 */
@Composable
private fun LazyGridItemScope.operationGroupParentItem(
    parentGroupId: MutableState<Long?>,
    parentGroupName: MutableState<String>,
    groupType: GroupType,
    parentGroupError: MutableState<String>,
    groupChooserKey: String,
    groupId: Long?
) {
    CustomDropdownMenuBox(
        modifier = Modifier.fillMaxWidth(),
        placeholder = stringResource(TextKey.reference_group),
        placeholderIcon = PhosphorIcons.Duotone.SquaresFour,
        menuValueId = parentGroupId.value,
        menuValueName = parentGroupName.value,
        showError = true,
        errorMessage = parentGroupError.value,
        dropdownType = DropdownType.GROUPS,
        showGroupTypeBadge = false,
        groupType = groupType.toDropdownGroupType(),
        onItemSelected = { id, name, _, _, _ ->
            parentGroupId.value = id
            parentGroupName.value = name
            parentGroupError.value = ""
        },
        // Clears the chosen parent group
        onItemReSelected = {
            parentGroupId.value = null
            parentGroupName.value = ""
            parentGroupError.value = ""
        },
        navigationKey = groupChooserKey,
        selectionLevel = 1,
        removedItemId = groupId,
    )
}

// Lays out the operation group form grid with its scrollbar and, while an edited group
// is still loading, a loading overlay.
@Composable
private fun ColumnScope.OperationGroupColumnContent(
    gridState: LazyGridState,
    nameField: FieldStates,
    parentGroupId: MutableState<Long?>,
    parentGroupName: MutableState<String>,
    groupType: GroupType,
    parentGroupError: MutableState<String>,
    groupChooserKey: String,
    groupId: Long?,
    isEdit: Boolean,
    isDetailLoading: Boolean,
) {
    // The Box stacks the scrollbar and the loading overlay on top of the grid.
    Box(modifier = Modifier.fillMaxWidth()) {
        LazyVerticalGrid(
            columns = GridCells.Fixed(1),
            modifier = Modifier
                .fillMaxSize()
                .padding(start = 0.dp, top = 0.dp, end = 0.dp, bottom = 10.dp),
            state = gridState,
            contentPadding = PaddingValues(horizontal = 20.dp),
            verticalArrangement = Arrangement.spacedBy(20.dp),
            horizontalArrangement = Arrangement.spacedBy(20.dp),
        ) {
            addOperationGroupItems(nameField, parentGroupId, parentGroupName, groupType, parentGroupError, groupChooserKey, groupId)
        }
        MyLazyGridScrollbar(gridState)
        // The overlay is shown only while an edited group's detail is loading.
        OperationLoadingOverlay(isEdit && isDetailLoading)
    }
}

// Adds the name field item and the parent group chooser item to the grid.
private fun LazyGridScope.addOperationGroupItems(
    nameField: FieldStates,
    parentGroupId: MutableState<Long?>,
    parentGroupName: MutableState<String>,
    groupType: GroupType,
    parentGroupError: MutableState<String>,
    groupChooserKey: String,
    groupId: Long?,
) {
    // The scope adapters below let these extension composables run inside the grid items.
    item { OperationGroupNameItem(nameField = nameField, scope = this) }
    item {
        OperationGroupParentItem(
            parentGroupId = parentGroupId,
            parentGroupName = parentGroupName,
            groupType = groupType,
            parentGroupError = parentGroupError,
            groupChooserKey = groupChooserKey,
            groupId = groupId,
            scope = this,
        )
    }
}

// Adapters: the pieces above call the settled components, model and view model under other names
// and shapes; each form below hands on to the one that does the job.

@Composable
private fun errorMessage(error: ErrorResponse): String = error.errorResponseMessage()

/**
 * The error handler is an extension on a nullable ErrorResponse. The screen passes its root nav
 * controller here, under the parameter name mainNavController.
 */
private fun handleErrorResponse(
    error: ErrorResponse?,
    screenHelper: ScreenHelper,
    mainNavController: NavHostController,
    mySnackBar: StackedSnakbarHostState,
    message: String,
) = error.handleErrorResponse(screenHelper, mainNavController, mySnackBar, message)

/**
 * Forwards every argument unchanged to OperationGroupScreenContent.
 */
@Composable
private fun OperationGroupFormContent(
    mainNavController: NavHostController,
    viewModel: GroupViewModel,
    groupId: Long?,
    groupDetail: MutableState<GroupOperationRequest?>,
    groupType: GroupType,
    isSaveLoading: MutableState<Boolean>,
    isDetailLoading: MutableState<Boolean>,
    isDialog: Boolean,
    formResetKey: MutableState<Int>,
) = OperationGroupScreenContent(
    mainNavController, viewModel, groupId, groupDetail, groupType, isSaveLoading, isDetailLoading, isDialog, formResetKey
)

/**
 * Maps onBack to onBackClick and groupDetail to initialGroup. The named arguments pick the public
 * OperationGroupContent, because only that one has parameters with these names.
 */
@Composable
private fun OperationGroupContent(
    groupType: GroupType,
    onBack: () -> Unit,
    onUpdate: (GroupOperationRequest) -> Unit,
    onSubmit: (GroupOperationRequest) -> Unit,
    isEdit: Boolean,
    groupId: Long?,
    groupDetail: GroupOperationRequest?,
    isSaveLoading: Boolean,
    isDetailLoading: Boolean,
    formResetKey: Int,
    isDialog: Boolean,
) = OperationGroupContent(
    onBackClick = onBack,
    onSubmit = onSubmit,
    onUpdate = onUpdate,
    isEdit = isEdit,
    groupId = groupId,
    initialGroup = groupDetail,
    groupType = groupType,
    isSaveLoading = isSaveLoading,
    isDetailLoading = isDetailLoading,
    formResetKey = formResetKey,
    isDialog = isDialog,
)

/**
 * The screen's update and submit callbacks end up in the view model's editGroup and addGroup.
 */
private fun GroupViewModel.updateGroup(request: GroupOperationRequest) = editGroup(request)

private fun GroupViewModel.submitGroup(request: GroupOperationRequest) = addGroup(request)

/**
 * Maps the form's names onto the model's own parameters: name, type, groupParentId and
 * groupParentName.
 */
private fun GroupOperationRequest(
    groupId: Long?,
    name: String,
    groupType: GroupType,
    groupParentId: Long?,
    groupParentName: String?,
) = GroupOperationRequest(groupId = groupId, name = name, type = groupType, groupParentId = groupParentId, groupParentName = groupParentName)

// The form's flat snapshot shape: the group's name, parent and type key; subsidiary, amount and
// total have no field in the request.
private fun GroupOperationRequest(
    groupId: Long,
    group: String,
    parentGroupId: Long?,
    subsidiary: String,
    parentGroupName: String?,
    types: String,
    amount: String = "",
    total: String = "",
) = GroupOperationRequest(
    groupId = groupId,
    name = group,
    type = GroupType.valueOf(types),
    groupParentId = parentGroupId,
    groupParentName = parentGroupName,
)

/**
 * These properties expose the model under the flat snapshot names. subsidiary, amount and total
 * always read as empty, so those saver fields are always empty.
 */
private val GroupOperationRequest.group: String get() = name
private val GroupOperationRequest.parentGroupId: Long? get() = groupParentId
private val GroupOperationRequest.parentGroupName: String? get() = groupParentName
private val GroupOperationRequest.subsidiary: String get() = ""
private val GroupOperationRequest.types: String get() = type.key
private val GroupOperationRequest.amount: String get() = ""
private val GroupOperationRequest.total: String get() = ""

/**
 * Returning the request itself makes every change check a whole-request equality.
 */
private fun GroupOperationRequest.datasetSignature(): GroupOperationRequest = this

/**
 * The type key is the enum name, for example "PRODUCT", which GroupType.valueOf in the flat
 * builder turns back into the enum.
 */
private val GroupType.key: String get() = name

// No group type fixes its parent: the chosen reference group is used.
private fun GroupType.selectedGroupId(): Long? = null

// Every group type can take a reference group (the parent chooser of the form).
private fun GroupType.requiresReference(): Boolean = true

/**
 * These titles do not depend on the type: every type gets the same add, edit and heading text.
 */
@Composable
private fun GroupType.title(): String = stringResource(TextKey.add_group)

@Composable
private fun GroupType.editTitle(): String = stringResource(TextKey.edit_group)

@Composable
private fun GroupType.titleLabel(): String? = stringResource(TextKey.reference_group)

/**
 * Only the PRODUCT name maps to the product text, and any other string, including an empty one,
 * gets the contact text.
 */
@Composable
private fun String.toKeyTitle(): String = when (this) {
    GroupType.PRODUCT.name -> stringResource(TextKey.product)
    else -> stringResource(TextKey.contact)
}

/**
 * These aliases let the form refer to keys by other names: processing is loading, add is add_group
 * and choose is select.
 */
private val TextKey.Companion.processing: TextKey get() = TextKey.loading
private val TextKey.Companion.add: TextKey get() = TextKey.add_group
private val TextKey.Companion.choose: TextKey get() = TextKey.select

/**
 * The vertical padding, 16 dp, above and below the name row.
 */
private val padding16 = 16.dp

// The marker a group chooser gives for "no parent".
private const val DUMMY_GROUP_ID = -1L

/**
 * clearText and setText pass through to the field's own clearField and updateText.
 */
private fun FieldStates.clearText() = clearField()

private fun FieldStates.setText(text: String) = updateText(text)

/**
 * Typing and the keyboard action both end in the field's onValueChange.
 */
private fun FieldStates.setFieldValue(value: TextFieldValue) = onValueChange(value)

private fun FieldStates.updateFieldValue(value: TextFieldValue) = onValueChange(value)

/**
 * A top-level form used by the top-level resetForm.
 */
private fun clearField(field: FieldStates) = field.clearField()

/**
 * The close button uses the same unsaved-changes check as the back press.
 */
private fun UnsavedChangesHandlerState.handleCancelClick() = handleBackNavigation()

/**
 * Renames the form's inputs to the shared rule's parameters, with edit mode as the condition that
 * loaded detail is required.
 */
@Composable
private fun canSubmitOperationForm(
    isSaveLoading: Boolean,
    isEdit: Boolean,
    isDetailLoading: Boolean,
    hasLoadedEditData: Boolean,
): Boolean = canSubmitOperationForm(
    isSaving = isSaveLoading,
    requiresLoadedDetail = isEdit,
    isDetailLoading = isDetailLoading,
    hasLoadedDetail = hasLoadedEditData,
)

/**
 * Passes the handler on as the shared dialog's state.
 */
@Composable
private fun UnsavedChangesDialog(handler: UnsavedChangesHandlerState) = UnsavedChangesDialog(state = handler)

/**
 * A non-null patternErrorText is shown in the error color above the form content. showBackground
 * controls the pattern background.
 */
@Composable
private fun PatternFormLayout(
    topHeight: Dp,
    patternErrorText: String?,
    startWidth: Dp,
    width: Dp,
    height: Dp,
    contentScrollable: Boolean,
    showBackground: Boolean,
    appBarContent: @Composable ColumnScope.() -> Unit,
    formContent: @Composable ColumnScope.() -> Unit,
) = PatternFormLayout(
    topHeight = topHeight,
    startWidth = startWidth,
    width = width,
    height = height,
    contentScrollable = contentScrollable,
    enablePatternBackground = showBackground,
    // The app bar with the group icon fills its slot: the side slot (topContent), as in the sign-in screens.
    topContent = appBarContent,
    formContent = {
        patternErrorText?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        formContent()
    },
)

/**
 * The check button is the only extra app-bar action. confirmText is used only as its content
 * description, and the close action is the bar's back click.
 */
@Composable
private fun ColumnScope.CommonTopAppBar(
    title: String,
    onCloseClick: () -> Unit,
    confirmText: String,
    onConfirmClick: () -> Unit,
    confirmEnabled: Boolean,
    confirmIsLoading: Boolean,
) = AppBarWithCenteredIconContent(
    title = title,
    icon = PhosphorIcons.Duotone.SquaresFour,
    onBackClick = onCloseClick,
    showMoreButton = true,
    moreButtons = {
        AppBarButton(
            onClick = onConfirmClick,
            icon = PhosphorIcons.Bold.Check,
            iconSize = 18.dp,
            isLoading = confirmIsLoading,
            enabled = confirmEnabled,
            contentDescription = confirmText,
        )
    },
)

/**
 * A single-column grid with 20 dp gaps, a 10 dp bottom padding and a scrollbar drawn at its
 * top-end corner.
 */
@Composable
private fun ColumnScope.PatternGrid(gridState: LazyGridState, content: LazyGridScope.() -> Unit) {
    Box(modifier = Modifier.fillMaxWidth()) {
        LazyVerticalGrid(
            columns = GridCells.Fixed(1),
            modifier = Modifier.fillMaxSize().padding(bottom = 10.dp),
            state = gridState,
            contentPadding = PaddingValues(horizontal = 20.dp),
            verticalArrangement = Arrangement.spacedBy(20.dp),
            content = content,
        )
        MyLazyGridScrollbar(gridState, Modifier.align(androidx.compose.ui.Alignment.TopEnd))
    }
}

// A full-width heading row of the grid.
private fun LazyGridScope.title(content: @Composable LazyGridItemScope.() -> Unit) =
    item(span = { GridItemSpan(maxLineSpan) }, content = content)

/**
 * The text field takes the remaining width, and the support content sits after it. An empty error
 * shows no error, and the clear button empties the text and clears the error.
 */
@Composable
private fun patternGridTextFiled(
    verticalPadding: Dp,
    field: FieldStates,
    text: String,
    supportFiled: @Composable () -> Unit,
) {
    androidx.compose.foundation.layout.Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = verticalPadding),
        verticalAlignment = androidx.compose.ui.Alignment.CenterVertically,
    ) {
        CustomTextField(
            modifier = Modifier.weight(1f),
            value = field.textField.value,
            onValueChange = { onNameTextChange(field, it) },
            label = text,
            focusRequester = field.focusRequester,
            error = field.error.value.ifEmpty { null },
            onClearClick = { clearNameText(field, field.textField.value) },
        )
        supportFiled()
    }
}

/**
 * The tooltip appears over the info icon, and TooltipArea needs the experimental foundation
 * opt-in.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun CommonTooltipIconButton(tooltipTitle: String, onClick: () -> Unit) {
    TooltipArea(tooltip = { Surface(shape = MaterialTheme.shapes.small) { Text(tooltipTitle, Modifier.padding(8.dp)) } }) {
        IconButton(onClick = onClick) { Icon(Icons.Outlined.Info, contentDescription = tooltipTitle) }
    }
}

/**
 * The label, click handler and modifier are passed on to MyButton.
 */
@Composable
private fun CommonButton(label: String, onClick: () -> Unit, fieldId: String, modifier: Modifier = Modifier) =
    MyButton(modifier = modifier, text = label, onClick = onClick)

// Holds the chooser's open state.
private class ModalManager {
    // A mutable flag read and written as state, so a change to it triggers recomposition.
    val isOpen = mutableStateOf(false)
}

/**
 * Carries the group type that the chooser lists, and whether a parent is being chosen.
 */
private class EntityLookupSpec(val groupType: GroupType, val selectParent: Boolean)

private fun entityLookupSpec(groupType: GroupType, selectParent: Boolean) = EntityLookupSpec(groupType, selectParent)

/**
 * The id and name of the group chosen in the dropdown. The id may be null.
 */
private class ChosenGroup(val id: Long?, val name: String)

/**
 * Shows value as the selected name, shows supportingText as the error only when it is not empty,
 * and uses activeFieldId as the cache key. A pick is wrapped in a ChosenGroup.
 */
@Composable
private fun CommonChooserField(
    modalManager: ModalManager,
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    windowWidth: Dp,
    windowHeight: Dp,
    required: Boolean,
    spec: EntityLookupSpec,
    supportingText: String,
    activeFieldId: String,
    onChooseClick: () -> Unit,
    onItemSelected: (ChosenGroup) -> Unit,
) = CustomDropdownMenuBox(
    modifier = Modifier.fillMaxWidth(),
    label = label,
    errorMessage = supportingText.ifEmpty { null },
    dropdownType = DropdownType.GROUPS,
    selectedItemName = value,
    onItemSelected = { id, name, _, _, _ -> onItemSelected(ChosenGroup(id, name)) },
    onRemoveSelectedItem = { onValueChange("") },
    cacheKey = activeFieldId,
    groupType = spec.groupType.toDropdownGroupType(),
)

/**
 * A card style with the single value Primary.
 */
private enum class InfoCardStyle { Primary }

/**
 * A full-width card with the text in the primary color and 16 dp of padding.
 */
@Composable
private fun CommonInfoCard(text: String, style: InfoCardStyle) {
    Card(modifier = Modifier.fillMaxWidth()) {
        Text(text, modifier = Modifier.padding(16.dp), color = MaterialTheme.colorScheme.primary)
    }
}

/**
 * Maps the parameter names: startIcon becomes icon, the start click becomes the back click,
 * iconContainerSize is passed as iconSize and endContent fills moreButtons.
 */
@Composable
private fun AppBarWithCenteredIconContent(
    title: String,
    startIcon: ImageVector,
    onStartIconButtonClick: () -> Unit,
    iconContainerSize: Dp,
    iconSize: Dp,
    isCentered: Boolean,
    endContent: @Composable () -> Unit,
) = AppBarWithCenteredIconContent(
    title = title,
    icon = startIcon,
    onBackClick = onStartIconButtonClick,
    iconSize = iconContainerSize,
    showMoreButton = true,
    moreButtons = endContent,
)

/**
 * Passes isEnabled on as enabled, with the other arguments unchanged.
 */
@Composable
private fun AppBarButton(
    onClick: () -> Unit,
    icon: ImageVector,
    iconSize: Dp,
    isLoading: Boolean,
    isEnabled: Boolean,
) = AppBarButton(onClick = onClick, icon = icon, iconSize = iconSize, isLoading = isLoading, enabled = isEnabled)

/**
 * The error is shown only when showError is true and the message is not empty. The IME action
 * hands back the value that was passed in.
 */
@Composable
private fun CustomTextField(
    modifier: Modifier,
    leadingIcon: ImageVector,
    keyboardType: KeyboardType,
    imeAction: ImeAction,
    label: String,
    value: TextFieldValue,
    showError: Boolean,
    errorMessage: String,
    height: Int,
    focusRequester: androidx.compose.ui.focus.FocusRequester,
    onValueChange: (TextFieldValue) -> Unit,
    onKeyboardAction: (TextFieldValue) -> Unit,
) = CustomTextField(
    modifier = modifier,
    value = value,
    onValueChange = onValueChange,
    label = label,
    leadingIcon = leadingIcon,
    focusRequester = focusRequester,
    keyboardType = keyboardType,
    imeAction = imeAction,
    error = errorMessage.takeIf { showError && it.isNotEmpty() },
    onImeAction = { onKeyboardAction(value) },
)

/**
 * Maps the placeholder to the label and selectionLevel to the default expand level. removedItemId
 * becomes the group left out of the list, and the error shows only when showError is true and the
 * message is not empty.
 */
@Composable
private fun CustomDropdownMenuBox(
    modifier: Modifier,
    placeholder: String,
    placeholderIcon: ImageVector,
    menuValueId: Long?,
    menuValueName: String,
    showError: Boolean,
    errorMessage: String,
    dropdownType: DropdownType,
    showGroupTypeBadge: Boolean,
    groupType: DropdownGroupType,
    onItemSelected: (Long?, String, String?, Any?, Boolean) -> Unit,
    onItemReSelected: () -> Unit,
    navigationKey: String,
    selectionLevel: Int,
    removedItemId: Long?,
) = CustomDropdownMenuBox(
    modifier = modifier,
    label = placeholder,
    leadingIcon = placeholderIcon,
    errorMessage = errorMessage.takeIf { showError && it.isNotEmpty() },
    dropdownType = dropdownType,
    selectedItemId = menuValueId,
    selectedItemName = menuValueName,
    onItemSelected = onItemSelected,
    onRemoveSelectedItem = onItemReSelected,
    cacheKey = navigationKey,
    groupType = groupType,
    defaultGroupExpandLevel = selectionLevel,
    excludedGroupId = removedItemId,
)

/**
 * Runs the name item inside the given grid item scope.
 */
@Composable
private fun OperationGroupNameItem(nameField: FieldStates, scope: LazyGridItemScope) =
    with(scope) { operationGroupNameItem(nameField) }

/**
 * Runs the parent item inside the given grid item scope.
 */
@Composable
private fun OperationGroupParentItem(
    parentGroupId: MutableState<Long?>,
    parentGroupName: MutableState<String>,
    groupType: GroupType,
    parentGroupError: MutableState<String>,
    groupChooserKey: String,
    groupId: Long?,
    scope: LazyGridItemScope,
) = with(scope) {
    operationGroupParentItem(parentGroupId, parentGroupName, groupType, parentGroupError, groupChooserKey, groupId)
}

/**
 * The two operation modes used to build preview arguments.
 */
private enum class OperationMode { ADD, EDIT }

/**
 * Preview arguments: an operation mode and a group type.
 */
private class OperationGroupArgs(val operation: OperationMode, val groupType: GroupType)

/**
 * Opens the screen with only the group type and the nav controller, so no groupId is given and the
 * screen is in add mode.
 */
@Composable
private fun OperationGroupScreen(navController: NavHostController, args: OperationGroupArgs) =
    OperationGroupScreen(groupType = args.groupType, mainNavController = navController)

/**
 * Aligns the scrollbar to the top-end corner of the enclosing Box.
 */
@Composable
private fun androidx.compose.foundation.layout.BoxScope.MyLazyGridScrollbar(state: LazyGridState) =
    MyLazyGridScrollbar(state = state, modifier = Modifier.align(androidx.compose.ui.Alignment.TopEnd))
