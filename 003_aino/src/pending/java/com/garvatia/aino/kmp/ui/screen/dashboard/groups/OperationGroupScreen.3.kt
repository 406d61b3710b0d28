package com.garvatia.aino.kmp.ui.screen.dashboard.groups

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.SaverScope
import androidx.compose.ui.tooling.preview.Preview
import androidx.navigation.compose.rememberNavController
import com.garvatia.aino.data.model.GroupOperationRequest
import com.garvatia.aino.data.model.GroupType
import com.garvatia.aino.data.model.IdResponse
import com.garvatia.aino.data.model.State
import com.garvatia.aino.kmp.ui.component.DropdownGroupType
import com.garvatia.aino.kmp.ui.component.FieldStates
import com.garvatia.aino.kmp.ui.theme.AinoTheme
import com.garvatia.aino.kmp.ui.utils.clearField
import com.garvatia.aino.kmp.ui.utils.updateText
import com.garvatia.aino.kmp.ui.viewmodel.GroupViewModel
import com.garvatia.aino.utils.localJson
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString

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

private fun GroupType.toDropdownGroupType(): DropdownGroupType {
    // There is no else branch, so every GroupType value needs its own mapping here.
    return when (this) {
        GroupType.PRODUCT -> DropdownGroupType.PRODUCT
        GroupType.CONTACT -> DropdownGroupType.CONTACT
    }
}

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
    return GroupOperationRequest(
        groupId = requestGroupId,
        name = nameField.textField.value.text.trim(),
        groupType = groupType,
        groupParentId = parentGroupId.value,
        groupParentName = parentGroupName.value.takeIf { it.isNotBlank() },
    )
}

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
    // The snapshot is taken after clearing, with a null id, so an untouched empty form reports no
    // changes.
    originalGroupSnapshot.value = buildGroupRequest(
        groupId = groupId,
        nameField = nameField,
        groupType = groupType,
        parentGroupId = parentGroupId,
        parentGroupName = parentGroupName,
        requestGroupId = null,
    )
}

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
    // The snapshot is read back from the fields after they are set rather than copied from group.
    // It therefore holds the same trimmed, null-for-blank values that hasFormChanges builds.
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
    // The name is checked first and returns early, so a parent error is not shown or cleared while
    // the name is empty.
    if (nameField.textField.value.text.trim().isEmpty()) {
        nameField.error.value = pleaseEnterGroupNameString
        // Focus moves to the name field so the error is visible where input is needed.
        nameField.focusRequester.requestFocus()
        return false
    }
    nameField.error.value = ""

    // A group cannot reference itself as its parent.
    if (isEdit && groupId != null && parentGroupId.value == groupId) {
        parentGroupError.value = referenceGroupCannotBeCurrentString
        return false
    }

    parentGroupError.value = ""
    return true
}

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
    // Validation is skipped entirely when submission is disabled, so no error messages appear.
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
    // In add mode groupId is null, so the request carries no id.
    if (isEdit) onUpdate(request) else onSubmit(request)
}

private fun hasFormChanges(
    originalGroupSnapshot: MutableState<GroupOperationRequest?>,
    nameField: FieldStates,
    groupId: Long?,
    groupType: GroupType,
    parentGroupId: MutableState<Long?>,
    parentGroupName: MutableState<String>,
): Boolean {
    // Without a snapshot there is no baseline, so any non-blank name counts as a change.
    val original = originalGroupSnapshot.value ?: return nameField.textField.value.text.isNotBlank()
    // The snapshot's own id is reused so that an id difference alone never marks the form as
    // changed.
    val current = buildGroupRequest(
        groupId = groupId,
        nameField = nameField,
        groupType = groupType,
        parentGroupId = parentGroupId,
        parentGroupName = parentGroupName,
        requestGroupId = original.groupId,
    )
    // Both sides go through buildGroupRequest, so the name is trimmed and a blank parent name is
    // null on each side. Whitespace-only edits therefore never count as changes.
    return current != original
}

// An empty string stands for a missing snapshot.
private fun operationGroupSnapshotToString(
    formStringSaver: SaverScope,
    state: MutableState<GroupOperationRequest?>,
): String {
    // A null snapshot is saved as "", which operationGroupSnapshotFromString turns back into null.
    return state.value?.let { localJson.encodeToString<GroupOperationRequest>(it) } ?: ""
}

private fun operationGroupSnapshotFromString(encoded: String): MutableState<GroupOperationRequest?> {
    return mutableStateOf(
        encoded.takeIf { it.isNotBlank() }?.let {
            // A snapshot that fails to decode becomes null rather than throwing, and
            // hasFormChanges then falls back to the name check.
            runCatching {
                localJson.decodeFromString<GroupOperationRequest>(it)
            }.getOrNull()
        },
    )
}

private fun operationGroupScreenAddGroup(viewModel: GroupViewModel, request: GroupOperationRequest) {
    viewModel.addGroup(request)
}

private fun operationGroupScreenEditGroup(viewModel: GroupViewModel, request: GroupOperationRequest) {
    viewModel.editGroup(request)
}
