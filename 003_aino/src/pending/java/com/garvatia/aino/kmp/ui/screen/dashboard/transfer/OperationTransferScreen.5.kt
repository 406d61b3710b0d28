package com.garvatia.aino.kmp.ui.screen.dashboard.transfer

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.duotone.ArrowsLeftRight
import com.adamglin.phosphoricons.duotone.Newspaper
import com.adamglin.phosphoricons.regular.Eye
import com.garvatia.aino.data.model.CalendarType
import com.garvatia.aino.data.model.OperationTransferRequest
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.AppBar
import com.garvatia.aino.kmp.ui.component.FieldStates
import com.garvatia.aino.kmp.ui.component.MyTab
import com.garvatia.aino.kmp.ui.component.TabOrientation
import com.garvatia.aino.kmp.ui.model.PopUpItem
import com.garvatia.aino.kmp.ui.model.PopUpMenuItem
import com.garvatia.aino.kmp.ui.model.TabItem
import com.garvatia.aino.kmp.ui.screen.dialog.UnsavedChangesHandlerState
import com.garvatia.aino.kmp.ui.utils.stringResource

/**
 * Renders the app bar with the submit actions. Both submit paths call submitForm with the same
 * arguments and differ only in show, so any change to one argument list must be made in the other
 * too.
 */
@Composable
private fun OperationTransferContent(
    isEdit: Boolean,
    isSaveLoading: Boolean,
    isDetailLoading: Boolean,
    onUpdate: (OperationTransferRequest) -> Unit,
    onSubmit: (OperationTransferRequest, Boolean) -> Unit,
    canSubmit: Boolean,
    numberField: FieldStates,
    selectedMainTab: MutableState<Int>,
    pleaseEnterValidValueString: String,
    dateField: FieldStates,
    calendarType: CalendarType,
    pleaseEnterDateString: String,
    amountField: FieldStates,
    amountError: MutableState<String>,
    pleaseEnterAmountString: String,
    selectedOriginId: MutableState<Long?>,
    originError: MutableState<String>,
    pleaseSelectOriginString: String,
    selectedDestinationId: MutableState<Long?>,
    destinationError: MutableState<String>,
    pleaseSelectDestinationString: String,
    initialTransfer: OperationTransferRequest,
    transferId: Long?,
    originWageField: FieldStates,
    destinationWageField: FieldStates,
    transferHour: MutableState<String>,
    transferMinute: MutableState<String>,
    selectedProjectId: MutableState<Long?>,
    selectedProjectName: MutableState<String>,
    selectedOriginName: MutableState<String>,
    selectedOriginType: MutableState<String>,
    selectedDestinationName: MutableState<String>,
    selectedDestinationType: MutableState<String>,
    descriptionField: FieldStates,
    originReferenceField: FieldStates,
    destinationReferenceField: FieldStates,
    unsavedChangesHandler: UnsavedChangesHandlerState
) {
    val appBarTitle = if (isEdit) stringResource(TextKey.edit_transfer) else stringResource(TextKey.new_transfer)
    // A new transfer has no existing detail to load, so detail loading only counts as busy when
    // editing; while it runs, submitting is blocked.
    val isSubmitLoading = isSaveLoading || (isEdit && isDetailLoading)
    
    // The "submit and display" option is only offered for new transfers. In edit mode the empty
    // list leaves just the primary action.
    val submitMenuItems = if (isEdit) emptyList()
        else listOf(
            PopUpMenuItem(
                1, PopUpItem.SAVE_AND_SHOW, stringResource(TextKey.submit_and_display), PhosphorIcons.Regular.Eye, MaterialTheme.colorScheme.onSurface, MaterialTheme.colorScheme.onSurface, onClick = {
                    submitForm(
                        canSubmit, isEdit, initialTransfer, transferId, onUpdate, onSubmit, numberField,
                        pleaseEnterValidValueString, dateField, calendarType, pleaseEnterDateString,
                        amountField, amountError, pleaseEnterAmountString, selectedOriginId, originError,
                        pleaseSelectOriginString, selectedDestinationId, destinationError,
                        pleaseSelectDestinationString, selectedMainTab, originWageField, destinationWageField,
                        selectedProjectId, selectedProjectName, selectedOriginName, selectedOriginType,
                        selectedDestinationName, selectedDestinationType, descriptionField,
                        originReferenceField, destinationReferenceField,
                        transferHour, transferMinute,
                        show = true
                    )
                }
            )
        )

    // The submit button stays enabled in edit mode even when canSubmit is false, but is always
    // disabled while loading. Back navigation goes through the unsaved-changes handler rather than
    // leaving directly.
    AppBar(
        title = appBarTitle,
        canBack = true,
        onBackClick = { unsavedChangesHandler.handleBackNavigation() },
        onTrailingContent = {
            SubmitDropdownButton(
                menuItems = submitMenuItems,
                onPrimaryClick = {
                    submitForm(
                        canSubmit, isEdit, initialTransfer, transferId, onUpdate, onSubmit, numberField,
                        pleaseEnterValidValueString, dateField, calendarType, pleaseEnterDateString,
                        amountField, amountError, pleaseEnterAmountString, selectedOriginId, originError,
                        pleaseSelectOriginString, selectedDestinationId, destinationError,
                        pleaseSelectDestinationString, selectedMainTab, originWageField, destinationWageField,
                        selectedProjectId, selectedProjectName, selectedOriginName, selectedOriginType,
                        selectedDestinationName, selectedDestinationType, descriptionField,
                        originReferenceField, destinationReferenceField,
                        transferHour, transferMinute,
                        show = false
                    )
                },
                isLoading = isSubmitLoading,
                enabled = !isSubmitLoading && (canSubmit || isEdit)
            )
        }
    )
}

@Composable
private fun OperationTransferTabs(
    isLandscapeOrientation: Boolean,
    selectedMainTab: MutableState<Int>
) {
    // The list order sets the tab indices: 0 is the profile tab and 1 is the transfer tab. Values
    // stored in selectedMainTab refer to this order.
    val tabItems = mutableListOf(
        TabItem(
            title = stringResource(TextKey.profile),
            imageVector = PhosphorIcons.Duotone.Newspaper,
        ),
        TabItem(
            title = stringResource(TextKey.transfer),
            imageVector = PhosphorIcons.Duotone.ArrowsLeftRight,
        )
    )

    // Landscape uses vertical tabs with 10dp vertical padding. Portrait uses a horizontal bar with
    // no vertical padding.
    MyTab(
        modifier = Modifier.padding(horizontal = 15.dp, vertical = if(isLandscapeOrientation) 10.dp else 0.dp),
        selectedTabIndex = selectedMainTab.value,
        tabs = tabItems,
        orientation = if (isLandscapeOrientation) {
            TabOrientation.Vertical
        } else {
            TabOrientation.HorizontalNavigationBar
        },
        onTabSelected = { index -> selectedMainTab.value = index }
    )
}

/**
 * Empties the text and clears any error message. The other properties of it are kept through copy.
 */
private fun clearNumberField(numberField: FieldStates, it: TextFieldValue) {
    numberField.textField.value = it.copy(text = "")
    numberField.error.value = ""
}

/**
 * Any edit clears the previous validation error, so the message disappears once the user types.
 */
private fun updateNumberField(numberField: FieldStates, value: TextFieldValue) {
    numberField.textField.value = value
    numberField.error.value = ""
}
