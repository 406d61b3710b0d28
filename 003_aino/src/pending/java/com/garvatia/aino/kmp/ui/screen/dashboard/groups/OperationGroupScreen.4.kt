package com.garvatia.aino.kmp.ui.screen.dashboard.groups

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Bold
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.bold.Check
import com.adamglin.phosphoricons.duotone.SquaresFour
import com.garvatia.aino.data.model.GroupOperationRequest
import com.garvatia.aino.data.model.GroupType
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.AppBarButton
import com.garvatia.aino.kmp.ui.component.AppBarWithCenteredIconContent
import com.garvatia.aino.kmp.ui.component.FieldStates
import com.garvatia.aino.kmp.ui.screen.dialog.UnsavedChangesHandlerState
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.ui.viewmodel.GroupViewModel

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
    // Remembered per nav controller, so the same lambda instance is passed on every recomposition
    // until the controller changes.
    val onBack: () -> Unit = remember(mainNavController) { { mainNavController.navigateUp() } }
    // Keyed on the view model, so a new view model gets a new callback and an unchanged one keeps
    // the same instance.
    val onUpdate = remember(viewModel) { { r: GroupOperationRequest -> viewModel.updateGroup(r) } }
    val onSubmit = remember(viewModel) { { r: GroupOperationRequest -> viewModel.submitGroup(r) } }
    // Reading each state's value here recomposes this wrapper on change and hands the child plain
    // values; a non-null groupId means edit mode.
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
    parentGroupError: MutableState<String?>,
    referenceGroupCannotBeCurrentString: String,
    groupType: GroupType,
    parentGroupName: MutableState<String?>,
) {
    // In edit mode the save button also spins while details load, and it is enabled only when
    // canSubmit is true.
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
 * Every edit is stored, blank text included, and an existing error is cleared only by valid input.
 */
private fun onNameTextChange(nameField: FieldStates, value: TextFieldValue) {
    nameField.textField.value = value
    // Whitespace-only input keeps the current error, and nothing is written when there is no error
    // to clear.
    if (nameField.error.value.isNotEmpty() && value.text.isNotBlank()) {
        nameField.error.value = ""
    }
}
