package com.garvatia.aino.kmp.ui.screen.dashboard.groups

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import com.garvatia.aino.data.model.GroupOperationRequest
import com.garvatia.aino.data.model.GroupType
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.canSubmitOperationForm
import com.garvatia.aino.kmp.ui.component.formStringSaver
import com.garvatia.aino.kmp.ui.component.PatternFormLayout
import com.garvatia.aino.kmp.ui.component.rememberTextField
import com.garvatia.aino.kmp.ui.screen.dialog.UnsavedChangesDialog
import com.garvatia.aino.kmp.ui.screen.dialog.rememberUnsavedChangesHandler
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.platform.PlatformBackHandler

/**
 * Both 0 and DUMMY_GROUP_ID collapse to null, so every "no parent" marker compares equal in change
 * detection.
 */
private fun normalizeGroupParentId(parentId: Long) =
    parentId.takeIf { it != 0L && it != com.garvatia.aino.kmp.ui.screen.dialog.DUMMY_GROUP_ID }

private val operationGroupSnapshotSaver: Saver<MutableState<GroupOperationRequest?>, String> = formStringSaver(
    save = { state ->
        state.value?.let { request ->
            buildString {
                append(request.group)
                append('\u0001')
                append(request.groupId)
                append('\u0001')
                // A null parent id is written as "" and read back as null.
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
                // This trailing empty field is never read back, because restore reads only indices
                // 0 to 7.
                append("")
            }
        }.orEmpty()
    },
    restore = { value ->
        val parts = value.split('\u0001')
        mutableStateOf(
            value.takeIf { it.isNotEmpty() }?.let {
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
    val groupName = rememberTextField()

    val parentGroupId = rememberSaveable { mutableStateOf<Long?>(null) }
    val parentGroupName = rememberSaveable { mutableStateOf("") }
    // Error for the parent/reference field; reset whenever the field changes.
    val parentGroupError = rememberSaveable { mutableStateOf("") }
    // The id includes groupId, with "new" when it is null, so the add and edit forms never share a
    // chooser id.
    val groupChooserFieldId = remember(groupId) {
        "OperationGroupParentChooser-${groupId ?: "new"}"
    }

    val originalGroupSnapshot = rememberSaveable(saver = operationGroupSnapshotSaver) {
        mutableStateOf<GroupOperationRequest?>(null)
    }

    // These keys are saveable so that after recreation the effects below see the work as already
    // done and keep the user's edits.
    var appliedNewGroupResetKey by rememberSaveable { mutableStateOf<Int?>(null) }
    var appliedLoadedGroupKey by rememberSaveable { mutableStateOf<String?>(null) }

    val gridState = rememberLazyGridState()

    fun resetForm() {
        groupName.clearText()
        parentGroupId.value = null
        parentGroupName.value = ""
        parentGroupError.value = ""
        // The baseline mirrors buildGroupRequest() on an empty form: a blank trimmed name, a
        // parent of selectedGroupId() and a null name. A fresh form therefore reports no changes.
        originalGroupSnapshot.value = GroupOperationRequest(
            groupId = groupId ?: 0L,
            group = "",
            parentGroupId = groupType.selectedGroupId(),
            subsidiary = "",
            parentGroupName = null,
            types = groupType.key
        )
    }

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

    fun populateForm(group: GroupOperationRequest) {
        groupName.setText(group.group)
        parentGroupId.value = normalizeGroupParentId(group.parentGroupId ?: 0L)
        parentGroupName.value = group.parentGroupName.orEmpty()
        parentGroupError.value = ""
        // The snapshot is built from the form after the fields are set, not from the group as
        // loaded. This way trimming and parent normalization are not counted as edits. It must
        // stay after the assignments above.
        originalGroupSnapshot.value = buildGroupRequest()
    }

    fun hasFormChanges(): Boolean {
        val currentGroup = buildGroupRequest()
        // With no baseline yet, any back press is treated as leaving unsaved changes.
        val originalGroup = originalGroupSnapshot.value ?: return true
        return currentGroup.datasetSignature() != originalGroup.datasetSignature()
    }

    // Reset the new-group form once per reset key.
    LaunchedEffect(isEdit, formResetKey) {
        if (isEdit) return@LaunchedEffect

        // This effect relaunches when isEdit changes and after recreation. The saved key stops
        // either case from wiping a form that was already reset for this key.
        if (appliedNewGroupResetKey == formResetKey) {
            return@LaunchedEffect
        }

        resetForm()
        // The first key, 0, is the initial open and needs no scroll. Later keys scroll the grid
        // back to the top.
        if (formResetKey > 0) {
            gridState.scrollToItem(0)
        }
        appliedNewGroupResetKey = formResetKey
        // Clearing this key lets a later switch to edit mode populate the form again.
        appliedLoadedGroupKey = null
    }

    LaunchedEffect(initialGroup?.groupId, isDetailLoading, isEdit) {
        if (!isEdit) return@LaunchedEffect

        val targetGroupId = initialGroup?.groupId ?: groupId
        // The key is "edit:missing" when neither id is known, so a group that arrives later still
        // gets a new key.
        val loadKey = "edit:${targetGroupId ?: "missing"}"
        if (appliedLoadedGroupKey == loadKey) return@LaunchedEffect

        val loadedGroup = initialGroup
        // The form is filled only once loading has finished, and the key is recorded only here. An
        // empty result therefore does not block a later populate.
        if (loadedGroup != null && !isDetailLoading) {
            populateForm(loadedGroup)
            appliedLoadedGroupKey = loadKey
        } else if (!isDetailLoading && originalGroupSnapshot.value == null) {
            resetForm()
            originalGroupSnapshot.value = buildGroupRequest()
        }
    }

    val canSubmit = canSubmitOperationForm(
        isSaveLoading = isSaveLoading,
        isEdit = isEdit,
        isDetailLoading = isDetailLoading,
        hasLoadedEditData = initialGroup != null
    )

    // The keys are the state holders, which are stable, not their values. The lambda reads the
    // current values each time it is called.
    val hasChanges: () -> Boolean =
        remember(originalGroupSnapshot, groupName, groupId, groupType, parentGroupId, parentGroupName) {
            { hasFormChanges() }
        }
    val unsavedChangesHandler = rememberUnsavedChangesHandler(hasChanges, onBackClick)
    // Back presses go through the unsaved-changes handler while its dialog is hidden.
    PlatformBackHandler(enabled = !unsavedChangesHandler.isDialogVisible) {
        unsavedChangesHandler.handleBackNavigation()
    }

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
                    isSaveLoading -> stringResource(TextKey.processing)
                    isEdit -> stringResource(TextKey.apply)
                    else -> stringResource(TextKey.add)
                },
                onConfirmClick = {
                    val group = buildGroupRequest()
                    when {
                        // The first matching branch wins. The name check runs before the reference
                        // checks, and nothing is sent while any error branch matches.
                        group.group.isBlank() -> {
                            groupName.error = groupNameRequiredText
                        }
                        // An existing reference error blocks submission without setting a new
                        // message.
                        groupType.requiresReference() &&
                            parentGroupError.value.isNotBlank() -> Unit
                        // In the add form groupId is null, so this self-reference check is
                        // skipped.
                        groupId != null && parentGroupId.value == groupId -> {
                            parentGroupError.value = referenceGroupCannotBeCurrentText
                        }
                        // In edit mode, when groupId equals selectedGroupId() no branch matches
                        // and the click does nothing.
                        isEdit && groupId != groupType.selectedGroupId() -> {
                            onUpdate(group)
                        }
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

                title {
                    groupType.titleLabel()?.let { title ->
                        Text(title, style = MaterialTheme.typography.labelLarge)
                    }
                }

                if (groupType.requiresReference()) {
                    item {
                        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                            // Chooser for the reference group.
                            val chooseReferenceText = stringResource(TextKey.choose)
                            CommonButton(
                                label = chooseReferenceText,
                                onClick = { parentGroupError.value = "" },
                                fieldId = groupChooserFieldId,
                                modifier = Modifier.fillMaxWidth()
                            )
                            val parentGroupManager = remember { ModalManager() }
                            // The lookup spec is rebuilt only when groupType changes.
                            val parentLookupSpec = remember(groupType) {
                                entityLookupSpec(groupType, selectParent = true)
                            }
                            CommonChooserField(
                                modalManager = parentGroupManager,
                                value = parentGroupName.value,
                                onValueChange = { name ->
                                    parentGroupName.value = name
                                    parentGroupError.value = ""
                                    if (name.isBlank()) {
                                        // Clearing the name sets the id to 0L, not null.
                                        // buildGroupRequest() passes this 0L on unless
                                        // selectedGroupId() is non-null.
                                        parentGroupId.value = 0L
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
                        // The text is chosen by layout direction here rather than through
                        // stringResource.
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
    // This sits outside the layout and is shown or hidden by the handler's state.
    UnsavedChangesDialog(
        handler = unsavedChangesHandler
    )
}
