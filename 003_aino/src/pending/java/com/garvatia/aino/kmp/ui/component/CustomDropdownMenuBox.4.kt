package com.garvatia.aino.kmp.ui.component

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.PopupProperties
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.SavedStateHandle
import org.jetbrains.compose.resources.stringResource
import kotlin.math.roundToInt

import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Bold
import com.adamglin.phosphoricons.bold.MagnifyingGlass
import com.garvatia.aino.kmp.ui.model.SimpleListItem
import com.garvatia.aino.kmp.ui.viewmodel.AccountViewModel
import com.garvatia.aino.kmp.ui.viewmodel.ChequeViewModel
import com.garvatia.aino.kmp.ui.viewmodel.GroupViewModel
import com.garvatia.aino.kmp.ui.viewmodel.ProjectViewModel
import com.garvatia.aino.kmp.ui.viewmodel.SourceViewModel

/** Opens the dropdown and focuses the search field (used by CustomDropdownMenuBox). */
internal fun requestDropdownSearchInput(
    enabled: Boolean,
    searchEnabled: Boolean,
    isMobilePlatform: Boolean,
    type: DropdownType,
    expandedReadOnly: MutableState<Boolean>,
    isMobileWeb: Boolean,
    focusManager: FocusManager,
    focusRequester: FocusRequester,
    keyboardController: SoftwareKeyboardController?,
    expanded: MutableState<Boolean>,
) {
    // Nothing happens unless both flags are true, so a disabled or search-less dropdown never
    // opens or takes focus here.
    if (enabled && searchEnabled) {
        expanded.value = true
        // On native mobile, every type except SIMPLE only leaves read-only mode here. The field is
        // not focused, so no keyboard is shown.
        if (isMobilePlatform && type != DropdownType.SIMPLE) {
            expandedReadOnly.value = false
        }
        // Focus and the keyboard are requested on desktop, on mobile web, and for SIMPLE on any
        // platform.
        if (!isMobilePlatform || isMobileWeb || type == DropdownType.SIMPLE) {
            if (isMobileWeb) {
                // On mobile web, focus is first cleared with force, so the following request
                // starts from no focused element.
                focusManager.clearFocus(true)
            }
            focusRequester.requestFocus()
            keyboardController?.show()
        }
    }
}

/** Search button shown by CustomDropdownMenuBox. */
@Composable
internal fun DropdownSearchButton(
    enabled: Boolean,
    searchEnabled: Boolean,
    requestSearchInput: () -> Unit,
) {
    AppBarButton(
        onClick = requestSearchInput,
        icon = PhosphorIcons.Bold.MagnifyingGlass,
        iconSize = 18.dp,
        enabled = enabled && searchEnabled,
    )
}

/** Closes the dropdown and the search input, hiding the keyboard. */
internal fun closeDropdownSearch(
    expandedReadOnly: MutableState<Boolean>,
    focusManager: FocusManager,
    keyboardController: SoftwareKeyboardController?,
    expanded: MutableState<Boolean>,
    isGroupSearchActive: MutableState<Boolean>,
) {
    expanded.value = false
    isGroupSearchActive.value = false
    // This restores read-only mode, so the next open on mobile starts read-only again until search
    // is requested.
    expandedReadOnly.value = true
    focusManager.clearFocus(true)
    keyboardController?.hide()
}

/** Applies a chosen item to the dropdown state and reports it. */
internal fun selectDropdownItem(
    type: DropdownType,
    onChooseScreenBackClick: () -> Unit,
    onItemSelected: (Long, String, String, Any?, Boolean) -> Unit,
    savedStateHandle: SavedStateHandle?,
    newItemResultKey: String,
    pendingAutoSelectionId: MutableState<Long?>,
    selectedId: MutableState<Long?>,
    selectedName: MutableState<String>,
    selectedDisplayName: MutableState<String>,
    textFieldValue: MutableState<TextFieldValue>,
    searchQuery: MutableState<String>,
    userClearedSelection: MutableState<Boolean>,
    idValue: Long,
    name: String,
    accountingCode: Long?,
    item: Any?,
    isAuto: Boolean,
) {
    // A selection counts as automatic if the caller says so or if its id is the pending
    // auto-selection. This must be read before the pending id is reset below.
    val resolvedIsAuto = isAuto || pendingAutoSelectionId.value == idValue
    // The stored name and the search query use the type-normalised name. Only the display text
    // adds the accounting code formatting.
    val searchableName = name.toDropdownSearchQuery(type)
    val display = formatSelectedName(type, searchableName, accountingCode)
    selectedId.value = idValue
    selectedName.value = searchableName
    selectedDisplayName.value = display
    // The cursor goes to the end of the display text. For a 12-character display the selection is
    // TextRange(12).
    textFieldValue.value = TextFieldValue(display, TextRange(display.length))
    searchQuery.value = searchableName
    onChooseScreenBackClick()
    userClearedSelection.value = false
    // The pending id is cleared before onItemSelected runs, so the callback sees no pending
    // auto-selection.
    pendingAutoSelectionId.value = null
    onItemSelected(idValue, searchableName, display, item, resolvedIsAuto)
    // A stored new-item result is removed only if it belongs to this type and this id. A result
    // for another type or id stays in the saved state.
    val pendingResult = savedStateHandle?.get<String>(newItemResultKey)?.toDropdownNewItemResultOrNull()
    if (pendingResult?.type == type && pendingResult.id == idValue && savedStateHandle != null) {
        savedStateHandle[newItemResultKey] = null
    }
}

/** Resets the selection and any pending new-item result. */
internal fun clearDropdownSelection(
    savedStateHandle: SavedStateHandle?,
    newItemResultKey: String,
    type: DropdownType,
    sourceViewModel: SourceViewModel?,
    projectViewModel: ProjectViewModel?,
    groupViewModel: GroupViewModel?,
    chequeViewModel: ChequeViewModel?,
    onClearSelection: () -> Unit,
    textFieldValue: MutableState<TextFieldValue>,
    searchQuery: MutableState<String>,
    selectedId: MutableState<Long?>,
    selectedDisplayName: MutableState<String>,
    selectedName: MutableState<String>,
    userClearedSelection: MutableState<Boolean>,
    pendingAutoSelectionId: MutableState<Long?>,
    expanded: MutableState<Boolean>,
    shouldCloseDropdown: Boolean,
) {
    textFieldValue.value = TextFieldValue("", TextRange(0))
    searchQuery.value = ""
    selectedId.value = null
    selectedDisplayName.value = ""
    selectedName.value = ""
    userClearedSelection.value = true
    pendingAutoSelectionId.value = null
    // The saved new-item result is cleared for every type, not only for the types with a view
    // model below.
    savedStateHandle?.set(newItemResultKey, null)
    // View model state is reset only for the matching type, and only when that view model was
    // passed in.
    if (type == DropdownType.SOURCES && sourceViewModel != null) {
        sourceViewModel.clearDefaultSource()
    }
    if (type == DropdownType.PROJECTS && projectViewModel != null) {
        projectViewModel.clearDefaultProject()
    }
    if (type == DropdownType.GROUPS && groupViewModel != null) {
        groupViewModel.clearGroupItem()
    }
    if (type == DropdownType.RECEIVED_CHEQUES && chequeViewModel != null) {
        chequeViewModel.clearChequeDetail()
    }
    if (shouldCloseDropdown) {
        expanded.value = false
    }
    // The caller is told last, after every field has been reset.
    onClearSelection()
}

/** Handles an item created on another screen for this dropdown type. */
internal fun handleDropdownNewItemResult(
    type: DropdownType,
    accountViewModel: AccountViewModel?,
    onChooseScreenBackClick: () -> Unit,
    refreshTrigger: MutableState<Int>,
    pendingRefreshAfterDialog: MutableState<Boolean>,
    pendingNewAccountSelectionId: MutableState<Long?>,
    selectedId: MutableState<Long?>,
    selectedName: MutableState<String>,
    selectedDisplayName: MutableState<String>,
    textFieldValue: MutableState<TextFieldValue>,
    searchQuery: MutableState<String>,
    userClearedSelection: MutableState<Boolean>,
    result: DropdownNewItemResult,
) {
    // Results for other dropdown types are ignored. Their saved value is left untouched.
    if (result.type != type) return
    // Bumping the trigger reloads the list now, so any refresh still pending after a dialog is
    // dropped.
    refreshTrigger.value += 1
    pendingRefreshAfterDialog.value = false
    if (type == DropdownType.ACCOUNTS) {
        // Accounts are selected once the reloaded list contains the new id
        if (pendingNewAccountSelectionId.value != result.id) {
            // This guards against a repeated delivery of the same id. Such a delivery would
            // otherwise reload the account list again on every resume.
            pendingNewAccountSelectionId.value = result.id
            accountViewModel?.getAccountList()
        }
        onChooseScreenBackClick()
        return
    }
    // Other types keep only the new id. Name, display text and query are emptied, not filled from
    // the result.
    selectedId.value = result.id
    selectedName.value = ""
    selectedDisplayName.value = ""
    textFieldValue.value = TextFieldValue("", TextRange(0))
    searchQuery.value = ""
    onChooseScreenBackClick()
    userClearedSelection.value = false
}

/** Checks on resume for a pending refresh and a new-item result stored in the saved state. */
internal fun DisposableEffectScope.observeDropdownNewItemResult(
    lifecycleOwner: LifecycleOwner,
    savedStateHandle: SavedStateHandle?,
    newItemResultKey: String,
    handleNewItemResult: (DropdownNewItemResult) -> Unit,
    pendingRefreshAfterDialog: MutableState<Boolean>,
    refreshTrigger: MutableState<Int>,
): DisposableEffectResult {
    // The stored result is not removed here. It is delivered again on each resume until
    // selectDropdownItem or clearDropdownSelection clears it.
    val lifecycle = lifecycleOwner.lifecycle
    val observer = LifecycleEventObserver { _, event ->
        if (event != Lifecycle.Event.ON_RESUME) return@LifecycleEventObserver
        // A pending refresh is applied before the stored result is handled.
        if (pendingRefreshAfterDialog.value) {
            refreshTrigger.value += 1
            pendingRefreshAfterDialog.value = false
        }
        val encoded = savedStateHandle?.get<String>(newItemResultKey)
        val result = encoded?.toDropdownNewItemResultOrNull()
        if (result != null) {
            handleNewItemResult(result)
        }
    }
    lifecycle.addObserver(observer)
    // Removing the observer on dispose keeps it from outliving the effect that added it.
    return onDispose {
        lifecycle.removeObserver(observer)
    }
}

/**
 * Multi-select dropdown. The caller owns the selected list; this component only reports a new list
 * through onSelectedItemsChange.
 */
@Composable
fun CustomMultiDropdownMenuBox(
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    title: String,
    contentDescription: String,
    items: List<SimpleListItem>,
    selectedItems: List<SimpleListItem>,
    onSelectedItemsChange: (List<SimpleListItem>) -> Unit,
    titleIcon: (@Composable () -> Unit)? = null,
    closeOnSelect: Boolean = true,
    chooseScreenTitle: String? = null,
    chooseScreenSubtitle: String? = null,
) {
    var expanded by remember { mutableStateOf(false) }
    var textFieldValue by remember { mutableStateOf(TextFieldValue(text = "", selection = TextRange.Zero)) }
    var searchQuery by remember { mutableStateOf("") }
    var anchorSize by remember { mutableStateOf(IntSize.Zero) }
    var menuAnchorBounds by remember { mutableStateOf(IntRect.Zero) }
    var refreshTrigger by remember { mutableStateOf(0) }
    val chooseOverlayController = LocalChooseOverlayController.current
    var forceShowAll by remember { mutableStateOf(false) }
    val focusRequester = remember { FocusRequester() }
    val focusManager = LocalFocusManager.current
    val density = LocalDensity.current

    val filteredItems by remember {
        derivedStateOf {
            // Reading the trigger makes it a dependency, so incrementing it recomputes the
            // filtered list.
            val _updateTrigger = refreshTrigger
            // An empty query or forceShowAll shows every item. Otherwise matching is a
            // case-insensitive substring test, so "ab" matches "Cab".
            if (forceShowAll || searchQuery.isEmpty()) {
                items
            } else {
                items.filter { it.name.contains(searchQuery, ignoreCase = true) }
            }
        }
    }

    fun addSelection(item: SimpleListItem) {
        // Items are compared by id. Adding an item already selected does nothing and calls no
        // callback.
        if (selectedItems.any { it.id == item.id }) return
        onSelectedItemsChange(selectedItems + item)
        // The search is reset after a pick so the full list shows again.
        textFieldValue = TextFieldValue("")
        searchQuery = ""
        refreshTrigger += 1
        // The menu closes and focus is dropped only when closeOnSelect is set. Otherwise it stays
        // open for more picks.
        if (closeOnSelect) {
            expanded = false
            focusManager.clearFocus(force = true)
        }
    }

    fun removeSelection(itemId: Long) {
        // Every entry with this id is removed from the list.
        onSelectedItemsChange(selectedItems.filterNot { it.id == itemId })
    }

    val inputTrailing: @Composable (() -> Unit) = {
        VazoNoteMultiPickerIconButton(
            enabled = enabled,
            active = expanded,
            contentDescription = contentDescription.ifEmpty { title },
            onClick = {
                expanded = !expanded
                if (expanded) {
                    // Focus is requested only when opening. Closing leaves focus where it is.
                    focusRequester.requestFocus()
                }
            },
        )
    }

    val chooseDropdownScrollState = rememberScrollState()

    Column(modifier = modifier.fillMaxWidth()) {
        VazoNoteFilledTextField(
            value = textFieldValue,
            onValueChange = { newValue ->
                textFieldValue = newValue
                searchQuery = newValue.text
                forceShowAll = newValue.text.isEmpty()
                if (newValue.text.isNotEmpty()) {
                    // Typing opens the menu. Clearing the text does not close it.
                    expanded = true
                }
            },
            modifier = Modifier
                .fillMaxWidth()
                .focusable()
                .onGloballyPositioned {
                    anchorSize = it.size
                    // The bounds are in root coordinates and rounded to whole pixels.
                    menuAnchorBounds = IntRect(
                        offset = IntOffset(
                            it.positionInRoot().x.roundToInt(),
                            it.positionInRoot().y.roundToInt(),
                        ),
                        size = IntSize(it.size.width, it.size.height),
                    )
                },
            enabled = enabled,
            readOnly = false,
            label = if (title.isNotEmpty()) {
                @Composable {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Icon(
                            PhosphorIcons.Bold.MagnifyingGlass,
                            contentDescription = null,
                            modifier = Modifier.padding(end = 4.dp).size(14.sdp),
                            tint = VazoNoteTheme.colorScheme.textSecondaryAndTertiary,
                        )
                        Text(text = title)
                    }
                }
            } else null,
            trailingIcon = inputTrailing,
            singleLine = true,
            focusRequester = focusRequester,
            focusedBorderColor = VazoNoteTheme.colorScheme.primaryDefault,
            unfocusedBorderColor = if (filteredItems.isEmpty()) {
                VazoNoteTheme.colorScheme.borderCriticalDefault
            } else {
                VazoNoteTheme.colorScheme.borderPrimarySubtle
            },
            accentColor = VazoNoteTheme.colorScheme.primaryDefault,
            labelColor = VazoNoteTheme.colorScheme.textSecondaryAndTertiary,
            supportingContent = {
                when {
                    // With nothing selected the title is shown as a hint. If the title is also
                    // empty, no supporting content is shown.
                    selectedItems.isEmpty() && title.isNotEmpty() -> {
                        Text(
                            text = title,
                            color = VazoNoteTheme.colorScheme.textSecondaryAndTertiary,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                    }
                    selectedItems.isNotEmpty() -> {
                        LazyRow(modifier = Modifier.fillMaxWidth()) {
                            this.items(selectedItems) { selected ->
                                Row(
                                    modifier = Modifier
                                        .padding(end = 8.dp),
                                    verticalAlignment = Alignment.CenterVertically,
                                ) {
                                    VazoNoteFilterChip(
                                        selected = true,
                                        onClick = {},
                                        label = {
                                            Row(verticalAlignment = Alignment.CenterVertically) {
                                                Text(text = selected.name)
                                                // The remove icon appears only when enabled, so a
                                                // disabled field cannot lose selections.
                                                if (enabled) {
                                                    Icon(
                                                        Icons.Default.Close,
                                                        contentDescription = null,
                                                        modifier = Modifier
                                                            .padding(start = 4.dp)
                                                            .clickable {
                                                                removeSelection(selected.id)
                                                            }
                                                            .size(14.sdp),
                                                        tint = VazoNoteTheme.colorScheme.textDisabledAndIcon,
                                                    )
                                                }
                                            }
                                        },
                                    )
                                }
                            }
                        }
                    }
                }
            },
        )

        DropdownMenu(
            modifier = Modifier
                .width(with(density) { if (anchorSize.width > 0) anchorSize.width.toDp() else 300.dp })
                .height(300.dp)
                .background(VazoNoteTheme.colorScheme.surfaceDefault)
                .border(1.dp, VazoNoteTheme.colorScheme.borderPrimarySubtle, RoundedCornerShape(8.dp)),
            expanded = expanded,
            onDismissRequest = { expanded = false },
            containerColor = Color.Unspecified,
            offset = DpOffset(0.dp, 4.dp),
            shape = RoundedCornerShape(layoutSizes.corner.roundCornerMedium),
            properties = PopupProperties(
                dismissOnBackPress = true,
                dismissOnClickOutside = true,
                focusable = true,
                usePlatformDefaultWidth = false,
            ),
        ) {
            // A disabled placeholder row replaces the item list when nothing matches.
            if (filteredItems.isEmpty()) {
                DropdownMenuItem(
                    enabled = false,
                    text = {
                        Text(
                            text = "${stringResource(Res.string.item_not_found)} ",
                            color = VazoNoteTheme.colorScheme.textDisabledAndIcon,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.Normal,
                        )
                    },
                    onClick = {},
                )
            }

            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(max = 300.dp)
                    .verticalScroll(chooseDropdownScrollState),
            ) {
                filteredItems.forEach { item ->
                    val isSelected = selectedItems.any { it.id == item.id }
                    DropdownMenuItem(
                        enabled = !isSelected,
                        text = {
                            Text(
                                text = item.name,
                                color = if (isSelected) {
                                    VazoNoteTheme.colorScheme.textDisabledAndIcon
                                } else {
                                    VazoNoteTheme.colorScheme.textPrimary
                                },
                                fontSize = 12.sp,
                                fontWeight = FontWeight.Normal,
                            )
                        },
                        onClick = { addSelection(item) },
                    )
                }
            }
        }
    }
}
