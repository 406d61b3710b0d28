package com.garvatia.aino.kmp.ui.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddCircle
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExposedDropdownMenuAnchorType
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavHostController
import com.garvatia.aino.data.model.AccountItemResponse
import com.garvatia.aino.data.model.ChequeItemResponse
import com.garvatia.aino.data.model.ContactItemResponse
import com.garvatia.aino.data.model.GroupItemResponse
import com.garvatia.aino.data.model.ProductItemResponse
import com.garvatia.aino.data.model.ProjectItemResponse
import com.garvatia.aino.data.model.SourceItemResponse
import com.garvatia.aino.kmp.navigation.Routes
import com.garvatia.aino.kmp.ui.model.SimpleListItem
import com.garvatia.aino.kmp.ui.viewmodel.ChequeViewModel
import com.garvatia.aino.kmp.ui.viewmodel.ProjectViewModel
import com.garvatia.aino.kmp.ui.viewmodel.SourceViewModel

/**
 * SavedStateHandle key under which the serialized DropdownResultRequest is stored before opening a
 * create dialog, so a later step can route the new item back to the right dropdown.
 */
private const val CUSTOM_DROPDOWN_RESULT_REQUEST_KEY: String = "custom_dropdown_result_request"

// Text field inside the dropdown frame: shows the typed search text while focused
// and the selected item's name otherwise.
@Composable
private fun BoxScope.customDropdownMenuBoxField(
    enabled: Boolean,
    searchEnabled: Boolean,
    isMobilePlatform: Boolean,
    isMobileWeb: Boolean,
    expandedReadOnly: MutableState<Boolean>,
    type: DropdownType,
    scope: ExposedDropdownMenuBoxScope,
    inputModifier: Modifier,
    cornerShape: Shape,
    backgroundColor: Color,
    focusRequester: FocusRequester,
    focusManager: FocusManager,
    keyboardController: SoftwareKeyboardController?,
    inputModifierThen: Modifier,
    icon: ImageVector?,
    onClearSelection: () -> Unit,
    sourceViewModel: SourceViewModel,
    projectViewModel: ProjectViewModel,
    chequeViewModel: ChequeViewModel,
    isFocused: MutableState<Boolean>,
    textFieldValue: MutableState<TextFieldValue>,
    selectedDisplayName: MutableState<String>,
    anchorSize: MutableState<IntSize>,
    expanded: MutableState<Boolean>,
    selectedId: MutableState<Long?>,
    selectedName: MutableState<String?>,
    searchQuery: MutableState<String>,
    userClearedSelection: MutableState<Boolean>,
    displayedLabel: String,
    allowClearSelection: Boolean,
    isShowAddButton: Boolean,
    clearSelectionState: (Boolean) -> Unit,
    canCreateDropdownItem: Boolean,
    productType: DropdownProductType,
    sourceType: DropdownSourceType,
    groupType: DropdownGroupType,
    onChooseScreenBackClick: () -> Unit,
    savedStateHandle: SavedStateHandle?,
    newItemResultKey: String,
    mainNavController: NavHostController,
    isDropdownLoading: Boolean,
    pendingRefreshAfterDialog: MutableState<Boolean>
) {
    // While focused the field shows the live edit state, including the user's own selection.
    // Unfocused, it always shows the chosen item's name with the cursor at the end.
    val visibleValue = if (isFocused.value) {
        textFieldValue.value
    } else {
        TextFieldValue(
            text = selectedDisplayName.value,
            selection = TextRange(selectedDisplayName.value.length)
        )
    }
    // Typing is blocked while disabled, without search, or on native mobile while the menu is read-only.
    val isInputReadOnly = !enabled ||
            !searchEnabled ||
            (isMobilePlatform && !isMobileWeb && expandedReadOnly.value && type != DropdownType.SIMPLE)

    TextField(
        value = visibleValue,
        onValueChange = remember(searchEnabled, enabled, type, sourceViewModel, projectViewModel, chequeViewModel, onClearSelection) {
            { newValue: TextFieldValue ->
                if (searchEnabled && enabled && !isMobilePlatform) {
                    textFieldValue.value = newValue
                    selectedDisplayName.value = newValue.text
                    searchQuery.value = newValue.text
                    // The first edit after an explicit clear just consumes the flag, so
                    // onClearSelection is not fired a second time for the same clear.
                    if (userClearedSelection.value) {
                        userClearedSelection.value = false
                    } else if (selectedId.value != null && selectedName.value != newValue.text) {
                        selectedId.value = null
                        selectedName.value = null
                        onClearSelection()
                    }
                    expanded.value = true
                    // Emptying the text reloads the full list for types backed by these view
                    // models. Other types rely on searchQuery alone.
                    if (newValue.text.isEmpty()) {
                        when (type) {
                            DropdownType.SOURCE -> sourceViewModel.loadAllSources()
                            DropdownType.PROJECT -> projectViewModel.loadAllProjects()
                            DropdownType.CHEQUE_RECEIVED -> chequeViewModel.loadAllReceivedCheques()
                            else -> Unit
                        }
                    }
                }
            }
        },
        readOnly = isInputReadOnly,
        enabled = enabled,
        leadingIcon = icon?.let { iconVector ->
            {
                Icon(
                    imageVector = iconVector,
                    contentDescription = null,
                    tint = if (isFocused.value) {
                        MaterialTheme.colorScheme.primary
                    } else {
                        MaterialTheme.colorScheme.onSurfaceVariant
                    }
                )
            }
        },
        trailingIcon = {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                // The clear button appears only while there is non-blank visible text, so an empty
                // field never offers it.
                if (allowClearSelection && visibleValue.text.isNotBlank()) {
                    IconButton(
                        onClick = {
                            clearSelectionState(true)
                        },
                        modifier = Modifier.size(28.dp)
                    ) {
                        Icon(
                            imageVector = Icons.Default.Clear,
                            contentDescription = null,
                            tint = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                    }
                }
                if (isShowAddButton) {
                    IconButton(
                        onClick = {
                            if (!canCreateDropdownItem) return@IconButton
                            clearSelectionState(true)
                            when (type) {
                                DropdownType.PRODUCT -> {
                                    if (productType == DropdownProductType.PRODUCT) {
                                        mainNavController.navigate(Routes.DialogOperationProductScreen())
                                    } else {
                                        mainNavController.navigate(Routes.DialogOperationServiceScreen())
                                    }
                                }

                                DropdownType.SOURCE -> {
                                    when (sourceType) {
                                        DropdownSourceType.BUY_FACTOR -> {
                                            mainNavController.navigate(Routes.DialogOperationBuyFactorSourceScreen())
                                        }

                                        DropdownSourceType.BUY_RETURN -> {
                                            mainNavController.navigate(
                                                Routes.DialogOperationBuyReturnSourceScreen()
                                            )
                                        }

                                        DropdownSourceType.SALE_FACTOR -> {
                                            mainNavController.navigate(Routes.DialogOperationSaleFactorSourceScreen())
                                        }

                                        DropdownSourceType.SALE_RETURN -> {
                                            mainNavController.navigate(Routes.DialogOperationSaleReturnSourceScreen())
                                        }
                                    }
                                }

                                // The choose screen is closed first. The result marker is then set
                                // on the handle before navigating, so it is already present when
                                // the new contact returns.
                                DropdownType.CONTACT -> {
                                    onChooseScreenBackClick()
                                    savedStateHandle?.set("new_contact_result", "new")
                                    mainNavController.navigate(Routes.ContactScreen(true))
                                }

                                DropdownType.PROJECT -> {
                                    onChooseScreenBackClick()
                                    savedStateHandle?.set("new_project_result", "new")
                                    mainNavController.navigate(Routes.DialogOperationProjectScreen())
                                }

                                DropdownType.GROUP -> {
                                    mainNavController.navigate(Routes.DialogOperationGroupScreen(null, groupType.name))
                                }

                                // The refresh flag and the result request are both set before
                                // navigating. This way the cheque list reloads and the new item
                                // can be matched to newItemResultKey on return.
                                DropdownType.CHEQUE_RECEIVED -> {
                                    pendingRefreshAfterDialog.value = true
                                    onChooseScreenBackClick()
                                    savedStateHandle?.set(
                                        CUSTOM_DROPDOWN_RESULT_REQUEST_KEY,
                                        DropdownResultRequest(newItemResultKey, type).toPersistableString()
                                    )
                                    mainNavController.navigate(
                                        Routes.DialogOperationReceivedChequeScreen(
                                            cheque = null,
                                            contactName = "",
                                            contactId = null
                                        )
                                    )
                                }

                                // These types have no create screen, so the add button does
                                // nothing for them.
                                DropdownType.ACCOUNT,
                                DropdownType.PARTNER,
                                DropdownType.SIMPLE -> Unit
                            }
                        },
                        enabled = enabled,
                        modifier = Modifier.size(28.dp)
                    ) {
                        Icon(
                            Icons.Default.AddCircle,
                            null,
                            tint = MaterialTheme.colorScheme.primary
                        )
                    }
                }
                // The loading spinner replaces the dropdown arrow. SIMPLE never shows an arrow.
                if (isDropdownLoading) {
                    CircularProgressIndicator(
                        strokeWidth = 3.dp,
                        modifier = Modifier.size(17.dp)
                    )
                } else if (type != DropdownType.SIMPLE) {
                    ExposedDropdownMenuDefaults.TrailingIcon(expanded = expanded.value)
                }
            }
        },
        label = {
            if (visibleValue.text.isNotEmpty() || isFocused.value) {
                Text(displayedLabel, color = MaterialTheme.colorScheme.primary)
            }
        },
        modifier = scope.run {
            // scope.run is needed because menuAnchor is a member of ExposedDropdownMenuBoxScope.
            inputModifier
                .fillMaxWidth()
                .onGloballyPositioned(
                    remember {
                        { coordinates: LayoutCoordinates ->
                            anchorSize.value = coordinates.size
                        }
                    }
                )
                .menuAnchor(
                    if (searchEnabled) {
                        // An editable anchor keeps the text input usable while the menu opens. A
                        // non-editable anchor opens the menu on click without typing.
                        ExposedDropdownMenuAnchorType.PrimaryEditable
                    } else {
                        ExposedDropdownMenuAnchorType.PrimaryNotEditable
                    },
                    enabled = enabled
                )
        }
            .heightIn(min = fieldMinHeight(true))
            .clip(cornerShape)
            .background(backgroundColor)
            .then(
                if (isMobileWeb && searchEnabled && type != DropdownType.SIMPLE) {
                    // On mobile web the search field passes through dropdownSearchFocusGate, which
                    // works with expandedReadOnly.
                    Modifier.dropdownSearchFocusGate(expandedReadOnly)
                } else {
                    Modifier
                }
            )
            .focusRequester(focusRequester)
            .onFocusChanged(
                remember(enabled, type, searchEnabled, focusManager, keyboardController) {
                    { focusState: FocusState ->
                        isFocused.value = focusState.isFocused
                        // Losing focus discards unconfirmed typed text by resetting it to the
                        // selected name, and it closes the menu. Non-SIMPLE types also hide the
                        // keyboard and force focus to clear.
                        if (!focusState.isFocused) {
                            textFieldValue.value = TextFieldValue(selectedDisplayName.value)
                            expanded.value = false
                            if (type != DropdownType.SIMPLE) {
                                keyboardController?.hide()
                                focusManager.clearFocus(force = true)
                            }
                        } else {
                            // Gaining focus starts editing from the selected name, with the cursor
                            // placed after its last character.
                            textFieldValue.value = TextFieldValue(
                                text = selectedDisplayName.value,
                                selection = TextRange(selectedDisplayName.value.length)
                            )
                        }
                    }
                }
            )
            .then(inputModifierThen),
        textStyle = MaterialTheme.typography.bodyLarge.copy(
            color = MaterialTheme.colorScheme.onSurface
        ),
        singleLine = true,
        colors = TextFieldDefaults.colors(
            focusedContainerColor = Color.Transparent,
            unfocusedContainerColor = Color.Transparent,
            disabledContainerColor = Color.Transparent,
            errorContainerColor = Color.Transparent,
            cursorColor = MaterialTheme.colorScheme.onSurface,
            focusedIndicatorColor = Color.Transparent,
            unfocusedIndicatorColor = Color.Transparent,
            disabledIndicatorColor = Color.Transparent
        )
    )
}

@Composable
private fun itemNameText(item: SimpleListItem) {
    Text(item.name)
}

/**
 * Accounts pass no accounting code. The trailing flag is false in every selection helper here.
 */
private fun accountSelected(
    updateSelection: (Long, String?, String?, Any?, Boolean) -> Unit,
    account: AccountItemResponse
) {
    updateSelection(account.id, account.name, null, account, false)
}

private fun contactSelected(
    updateSelection: (Long, String?, String?, Any?, Boolean) -> Unit,
    contact: ContactItemResponse
) {
    updateSelection(
        contact.id,
        contact.nickName,
        contact.accountingCode,
        contact,
        false
    )
}

private fun contactGroupSearchActiveChanged(
    isGroupSearchActive: MutableState<Boolean>,
    active: Boolean
) {
    isGroupSearchActive.value = active
}

private fun productSelected(
    updateSelection: (Long, String?, String?, Any?, Boolean) -> Unit,
    product: ProductItemResponse
) {
    updateSelection(
        product.id,
        product.name,
        product.accountingCode,
        product,
        false
    )
}

private fun productGroupSearchActiveChanged(
    isGroupSearchActive: MutableState<Boolean>,
    active: Boolean
) {
    isGroupSearchActive.value = active
}

/**
 * After the selection is applied, userClearedSelection is reset. The next edit that diverges from
 * the name can then drop the selection again.
 */
private fun sourceSelected(
    updateSelection: (Long, String?, String?, Any?, Boolean) -> Unit,
    userClearedSelection: MutableState<Boolean>,
    source: SourceItemResponse
) {
    updateSelection(
        source.id,
        source.name,
        source.accountingCode,
        source,
        false
    )
    userClearedSelection.value = false
}

private fun projectSelected(
    updateSelection: (Long, String?, String?, Any?, Boolean) -> Unit,
    userClearedSelection: MutableState<Boolean>,
    project: ProjectItemResponse
) {
    updateSelection(
        project.id,
        project.name,
        null,
        project,
        false
    )
    userClearedSelection.value = false
}

private fun groupSelected(
    updateSelection: (Long, String?, String?, Any?, Boolean) -> Unit,
    userClearedSelection: MutableState<Boolean>,
    group: GroupItemResponse
) {
    updateSelection(
        group.id,
        group.name,
        null,
        group,
        false
    )
    userClearedSelection.value = false
}

/**
 * The selection is cleared only if the deleted group is the one currently selected. Deleting any
 * other group leaves it alone.
 */
private fun groupDeleted(
    clearSelectionState: (Boolean) -> Unit,
    selectedId: MutableState<Long?>,
    deletedId: Long
) {
    if (selectedId.value == deletedId) {
        clearSelectionState(false)
    }
}

/**
 * Closes the choose screen, stores the result request, and flags a refresh before opening the
 * group dialog for group.id. That order ensures the request is present when the dialog returns.
 */
private fun groupCreated(
    onChooseScreenBackClick: () -> Unit,
    savedStateHandle: SavedStateHandle?,
    newItemResultKey: String,
    type: DropdownType,
    mainNavController: NavHostController,
    groupType: DropdownGroupType,
    pendingRefreshAfterDialog: MutableState<Boolean>,
    group: GroupItemResponse
) {
    onChooseScreenBackClick()
    savedStateHandle?.set(
        CUSTOM_DROPDOWN_RESULT_REQUEST_KEY,
        DropdownResultRequest(newItemResultKey, type).toPersistableString()
    )
    pendingRefreshAfterDialog.value = true
    mainNavController.navigate(
        Routes.DialogOperationGroupScreen(group.id, groupType.name)
    )
}

private fun chequeSelected(
    updateSelection: (Long, String?, String?, Any?, Boolean) -> Unit,
    userClearedSelection: MutableState<Boolean>,
    cheque: ChequeItemResponse
) {
    updateSelection(
        cheque.id,
        receivedChequeDropdownName(cheque),
        null,
        cheque,
        false
    )
    userClearedSelection.value = false
}
