package com.garvatia.aino.kmp.ui.component

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.positionInWindow
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.round
import androidx.compose.ui.unit.sp
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavHostController
import com.garvatia.aino.kmp.navigation.Routes
import com.garvatia.aino.kmp.ui.viewmodel.ChequeViewModel
import com.garvatia.aino.kmp.ui.viewmodel.ProjectViewModel
import com.garvatia.aino.kmp.ui.viewmodel.SourceViewModel

private fun onDropdownExpandedChange(
    enabled: Boolean,
    isMobilePlatform: Boolean,
    type: DropdownType,
    searchEnabled: Boolean,
    requestSearchInput: () -> Unit,
    expandedReadOnly: MutableState<Boolean>,
    focusRequester: FocusRequester,
    focusManager: FocusManager,
    keyboardController: SoftwareKeyboardController?,
    expandedState: MutableState<Boolean>,
    isKeyboardVisibleState: MutableState<Boolean>,
    requestedExpanded: Boolean,
) {
    if (!enabled) return

    // On mobile, a searchable non-SIMPLE dropdown never closes from this handler. What happens
    // depends on whether the menu is open and whether the keyboard is showing.
    if (isMobilePlatform && type != DropdownType.SIMPLE && searchEnabled) {
        // Open menu with visible keyboard: nothing to do
        if (!expandedState.value || !isKeyboardVisibleState.value) {
            when {
                // When the menu is open but the keyboard is hidden, the tap asks for the search
                // input instead of closing the menu.
                expandedState.value && !isKeyboardVisibleState.value -> {
                    requestSearchInput()
                }

                // When the keyboard is already up, the menu opens editable and the field takes
                // focus so typing goes straight to the search.
                !expandedState.value && isKeyboardVisibleState.value -> {
                    expandedState.value = true
                    expandedReadOnly.value = false
                    focusRequester.requestFocus()
                }

                // When neither the menu nor the keyboard is showing, the menu opens read-only with
                // focus cleared and the keyboard hidden. The focus handler then keeps the keyboard
                // away until the user types.
                !expandedState.value && !isKeyboardVisibleState.value -> {
                    expandedState.value = true
                    expandedReadOnly.value = true
                    focusManager.clearFocus(true)
                    keyboardController?.hide()
                }
            }
        }
        return
    }

    // Every other case toggles the menu. requestedExpanded is not consulted.
    expandedState.value = !expandedState.value
}

private fun onMenuAnchorPositioned(
    menuAnchorBoundsState: MutableState<IntRect>,
    coordinates: LayoutCoordinates,
) {
    // Bounds are in window coordinates, with the position rounded to whole pixels.
    menuAnchorBoundsState.value = IntRect(coordinates.positionInWindow().round(), coordinates.size)
}

private fun onAnchorPositioned(
    anchorSizeState: MutableState<IntSize>,
    coordinates: LayoutCoordinates,
) {
    anchorSizeState.value = coordinates.size
}

private fun onDropdownFocusChanged(
    enabled: Boolean,
    isMobilePlatform: Boolean,
    type: DropdownType,
    searchEnabled: Boolean,
    expandedReadOnly: MutableState<Boolean>,
    focusManager: FocusManager,
    keyboardController: SoftwareKeyboardController?,
    isFocusedState: MutableState<Boolean>,
    selectedDisplayNameState: MutableState<String>,
    textFieldValueState: MutableState<TextFieldValue>,
    expandedState: MutableState<Boolean>,
    state: FocusState,
) {
    if (!enabled) return

    // On mobile, a read-only opened menu must not bring up the keyboard
    val shouldSuppressMobileInput = state.isFocused && isMobilePlatform && type != DropdownType.SIMPLE &&
            searchEnabled && expandedReadOnly.value
    if (shouldSuppressMobileInput) {
        // This marks the field unfocused so that a later real focus counts as gaining focus below.
        isFocusedState.value = false
        focusManager.clearFocus(true)
        keyboardController?.hide()
        return
    }

    // This must be computed before isFocusedState is overwritten. It is true only on an
    // unfocused-to-focused transition.
    val gainingFocus = state.isFocused && !isFocusedState.value
    isFocusedState.value = state.isFocused

    // Losing focus drops any typed query and shows the selected display name again, with the caret
    // at its end.
    if (!state.isFocused) {
        textFieldValueState.value = TextFieldValue(
            text = selectedDisplayNameState.value,
            selection = TextRange(selectedDisplayNameState.value.length)
        )
    }

    // Only desktop opens the menu on focus. On mobile, opening goes through
    // onDropdownExpandedChange.
    if (gainingFocus && !isMobilePlatform && !expandedState.value) {
        expandedState.value = true
    }
}

@Composable
private fun DropdownTrailingIcon(
    imageVector: ImageVector,
    isFocusedState: MutableState<Boolean>,
) {
    Icon(
        imageVector = imageVector,
        contentDescription = null,
        modifier = Modifier.size(24.dp),
        tint =
            if (isFocusedState.value)
                MaterialTheme.colorScheme.primary
            else
                MaterialTheme.colorScheme.onSurface
    )
}

private fun onDropdownValueChange(
    searchEnabled: Boolean,
    enabled: Boolean,
    isMobilePlatform: Boolean,
    type: DropdownType,
    expandedReadOnly: MutableState<Boolean>,
    sourceViewModel: SourceViewModel?,
    projectViewModel: ProjectViewModel?,
    chequeViewModel: ChequeViewModel?,
    onClearSelection: () -> Unit,
    selectedIdState: MutableState<Long?>,
    selectedNameState: MutableState<String>,
    selectedDisplayNameState: MutableState<String>,
    textFieldValueState: MutableState<TextFieldValue>,
    searchQueryState: MutableState<String>,
    userClearedSelectionState: MutableState<Boolean>,
    expandedState: MutableState<Boolean>,
    newValue: TextFieldValue,
) {
    if (!searchEnabled || !enabled) return

    // Typing turns a read-only mobile menu editable, so the focus handler stops suppressing the
    // keyboard.
    if (isMobilePlatform && type != DropdownType.SIMPLE) {
        expandedReadOnly.value = false
    }

    // Whitespace-only text, such as "  ", also clears the selection.
    val isClearingText = newValue.text.isBlank()
    if (isClearingText) {
        // This is read before the reset below. The view model clears and onClearSelection run only
        // if something was actually selected.
        val hadSelection = selectedIdState.value != null ||
                selectedNameState.value.isNotBlank() ||
                selectedDisplayNameState.value.isNotBlank()

        textFieldValueState.value = TextFieldValue(text = "")
        searchQueryState.value = ""
        selectedDisplayNameState.value = ""
        selectedNameState.value = ""
        selectedIdState.value = null
        userClearedSelectionState.value = true

        if (hadSelection) {
            if (type == DropdownType.SOURCES && sourceViewModel != null) {
                sourceViewModel.clearDefaultSource()
            }
            if (type == DropdownType.PROJECTS && projectViewModel != null) {
                projectViewModel.clearDefaultProject()
            }
            if (type == DropdownType.RECEIVED_CHEQUES && chequeViewModel != null) {
                chequeViewModel.clearChequeDetail()
            }
            onClearSelection()
        }
        return
    }

    // Typing reopens a closed menu so results are visible.
    if (!expandedState.value) {
        expandedState.value = true
    }

    textFieldValueState.value = newValue
    // The query is normalized for the dropdown type, while the display name keeps the raw text.
    // The two values can therefore differ.
    val searchableValue = newValue.text.toDropdownSearchQuery(type)
    searchQueryState.value = searchableValue
    selectedDisplayNameState.value = newValue.text
    selectedNameState.value = searchableValue
}

@Composable
private fun DropdownFieldLabel(
    visibleValue: TextFieldValue,
    displayedLabel: String,
    isFocusedState: MutableState<Boolean>,
) {
    // Slightly larger label while the field is empty and unfocused
    val fontSize = if (isFocusedState.value) 12.sp
    else if (visibleValue.text.isBlank()) 13.sp
    else 12.sp

    Text(
        text = displayedLabel,
        color =
            if (isFocusedState.value)
                MaterialTheme.colorScheme.primary
            else
                MaterialTheme.colorScheme.onSurfaceVariant,
        fontSize = fontSize
    )
}

private fun onCreateNewItemClick(
    enabled: Boolean,
    canCreateDropdownItem: Boolean,
    onChooseScreenBackClick: () -> Unit,
    savedStateHandle: SavedStateHandle?,
    newItemResultKey: String,
    type: DropdownType,
    mainNavController: NavHostController,
    productType: DropdownProductType,
    sourceType: DropdownSourceType?,
    groupType: DropdownGroupType,
    pendingRefreshAfterDialogState: MutableState<Boolean>,
) {
    if (!enabled || !canCreateDropdownItem) return

    // The choose screen's back callback runs before the request is saved and the dialog is opened.
    onChooseScreenBackClick()

    // Remember which dropdown asked for the new item so the result can be routed back
    savedStateHandle?.set(
        "custom_dropdown_result_request",
        DropdownResultRequest(
            resultKey = newItemResultKey,
            type = type
        ).toPersistableString()
    )

    // The refresh flag is set before navigating so that it is pending when the dialog returns.
    // Types with no case below still save the request and set this flag, but nothing is navigated.
    pendingRefreshAfterDialogState.value = true

    // Open the create dialog for the dropdown's type
    when (type) {
        DropdownType.SOURCES -> {
            // If no source type converts, the dialog gets a null sourceType.
            val selectedSourceType = sourceType.toSourceTypeOrNull()
            mainNavController.navigate(
                Routes.DialogOperationSource(
                    sourceType = selectedSourceType?.name
                )
            )
        }

        DropdownType.ACCOUNTS -> {
            mainNavController.navigate(Routes.DialogOperationAccount())
        }

        DropdownType.PRODUCTS -> {
            // Pass the product type on unless it is ALL
            val selectedProductType = productType
                .takeIf { it != DropdownProductType.ALL }
                ?.name

            mainNavController.navigate(
                Routes.DialogOperationProduct(
                    inventoryPartType = selectedProductType
                )
            )
        }

        DropdownType.CONTACTS -> {
            mainNavController.navigate(Routes.DialogOperationContact())
        }

        DropdownType.PROJECTS -> {
            mainNavController.navigate(Routes.DialogOperationProjectScreen())
        }

        DropdownType.GROUPS -> {
            mainNavController.navigate(
                Routes.DialogOperationGroupScreen(
                    groupType = groupType.toGroupType().name
                )
            )
        }

        else -> Unit
    }
}
