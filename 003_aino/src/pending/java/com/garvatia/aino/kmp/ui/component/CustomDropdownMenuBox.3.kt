package com.garvatia.aino.kmp.ui.component

import androidx.compose.foundation.layout.requiredWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.lifecycle.SavedStateHandle
import com.garvatia.aino.data.di.BusinessValue
import com.garvatia.aino.data.model.SourceType
import com.garvatia.aino.kmp.ui.model.SimpleListItem
import org.koin.compose.koinInject

@Composable
private fun groupPopupPermissions(type: DropdownType): GroupPopupPermissions {
    // Only the groups dropdown has edit and delete actions, so other types get default permissions
    // without resolving BusinessValue.
    if (type != DropdownType.GROUPS) return GroupPopupPermissions()

    val businessValue: BusinessValue = koinInject()
    val accessProfile = businessValue.accessProfile
    // Group actions are gated by the category permissions, checked separately so a user may be
    // able to edit but not delete, or the other way round.
    return GroupPopupPermissions(
        canEdit = accessProfile.hasPermission("category.edit"),
        canDelete = accessProfile.hasPermission("category.delete"),
    )
}

private fun DropdownSourceType.toSourceTypeOrNull(): SourceType? {
    return when (this) {
        DropdownSourceType.CASH -> SourceType.CASH
        DropdownSourceType.BANK -> SourceType.BANK
        DropdownSourceType.WALLET -> SourceType.WALLET
        // ALL has no SourceType counterpart, so null stands for "no single source type" and
        // callers must handle it.
        DropdownSourceType.ALL -> null
    }
}

/**
 * Applies focus properties that depend on whether the dropdown is in selection-only mode.
 */
fun Modifier.dropdownSearchFocusGate(selectionOnly: State<Boolean>): Modifier {
    // The State itself is passed rather than its value, so the flag is read when the focus
    // properties are applied, not when the modifier is built.
    return this.focusProperties {
        dropdownSearchFocusGateLambda(selectionOnly, this)
    }
}

private fun menuWidthModifier(menuWidthDp: androidx.compose.ui.unit.Dp): Modifier {
    // A width of zero or less means no width was given, and the menu keeps its own measured width.
    // A positive width is applied with requiredWidth, which overrides the incoming constraints.
    return if (menuWidthDp > 0.dp) {
        Modifier.requiredWidth(menuWidthDp)
    } else {
        Modifier
    }
}

// Accessors for the remembered state of CustomDropdownMenuBox.

private fun isFocused(isFocusedDelegate: MutableState<Boolean>): Boolean =
    isFocusedDelegate.value

private fun setIsFocused(isFocusedDelegate: MutableState<Boolean>, value: Boolean) {
    isFocusedDelegate.value = value
}

/**
 * The public getters in this group only read the delegate. Writes stay private to this file,
 * except setIsKeyboardVisible.
 */
fun expanded(expandedDelegate: MutableState<Boolean>): Boolean =
    expandedDelegate.value

private fun setExpanded(expandedDelegate: MutableState<Boolean>, value: Boolean) {
    expandedDelegate.value = value
}

private fun isGroupSearchActive(isGroupSearchActiveDelegate: MutableState<Boolean>): Boolean =
    isGroupSearchActiveDelegate.value

private fun setIsGroupSearchActive(isGroupSearchActiveDelegate: MutableState<Boolean>, value: Boolean) {
    isGroupSearchActiveDelegate.value = value
}

fun selectedId(selectedIdDelegate: MutableState<Long?>): Long? =
    selectedIdDelegate.value

private fun setSelectedId(selectedIdDelegate: MutableState<Long?>, value: Long?) {
    selectedIdDelegate.value = value
}

fun selectedName(selectedNameDelegate: MutableState<String>): String =
    selectedNameDelegate.value

private fun setSelectedName(selectedNameDelegate: MutableState<String>, value: String) {
    selectedNameDelegate.value = value
}

fun selectedDisplayName(selectedDisplayNameDelegate: MutableState<String>): String =
    selectedDisplayNameDelegate.value

private fun setSelectedDisplayName(selectedDisplayNameDelegate: MutableState<String>, value: String) {
    selectedDisplayNameDelegate.value = value
}

private fun textFieldValue(textFieldValueDelegate: MutableState<TextFieldValue>): TextFieldValue =
    textFieldValueDelegate.value

private fun setTextFieldValue(textFieldValueDelegate: MutableState<TextFieldValue>, value: TextFieldValue) {
    textFieldValueDelegate.value = value
}

private fun searchQuery(searchQueryDelegate: MutableState<String>): String =
    searchQueryDelegate.value

private fun setSearchQuery(searchQueryDelegate: MutableState<String>, value: String) {
    searchQueryDelegate.value = value
}

private fun anchorSize(anchorSizeDelegate: MutableState<IntSize>): IntSize =
    anchorSizeDelegate.value

private fun setAnchorSize(anchorSizeDelegate: MutableState<IntSize>, value: IntSize) {
    anchorSizeDelegate.value = value
}

private fun menuAnchorBounds(menuAnchorBoundsDelegate: MutableState<IntRect>): IntRect =
    menuAnchorBoundsDelegate.value

private fun setMenuAnchorBounds(menuAnchorBoundsDelegate: MutableState<IntRect>, value: IntRect) {
    menuAnchorBoundsDelegate.value = value
}

private fun refreshTrigger(refreshTriggerDelegate: MutableState<Int>): Int =
    refreshTriggerDelegate.value

private fun setRefreshTrigger(refreshTriggerDelegate: MutableState<Int>, value: Int) {
    refreshTriggerDelegate.value = value
}

private fun pendingRefreshAfterDialog(pendingRefreshAfterDialogDelegate: MutableState<Boolean>): Boolean =
    pendingRefreshAfterDialogDelegate.value

private fun setPendingRefreshAfterDialog(pendingRefreshAfterDialogDelegate: MutableState<Boolean>, value: Boolean) {
    pendingRefreshAfterDialogDelegate.value = value
}

private fun pendingNewAccountSelectionId(pendingNewAccountSelectionIdDelegate: MutableState<Long?>): Long? =
    pendingNewAccountSelectionIdDelegate.value

private fun setPendingNewAccountSelectionId(pendingNewAccountSelectionIdDelegate: MutableState<Long?>, value: Long?) {
    pendingNewAccountSelectionIdDelegate.value = value
}

private fun userClearedSelection(userClearedSelectionDelegate: MutableState<Boolean>): Boolean =
    userClearedSelectionDelegate.value

private fun setUserClearedSelection(userClearedSelectionDelegate: MutableState<Boolean>, value: Boolean) {
    userClearedSelectionDelegate.value = value
}

private fun pendingAutoSelectionId(pendingAutoSelectionIdDelegate: MutableState<Long?>): Long? =
    pendingAutoSelectionIdDelegate.value

private fun setPendingAutoSelectionId(pendingAutoSelectionIdDelegate: MutableState<Long?>, value: Long?) {
    pendingAutoSelectionIdDelegate.value = value
}

/**
 * Read-only State, so there is no setter. Assigning to it from here is not possible.
 */
private fun filteredItems(filteredItemsDelegate: State<List<SimpleListItem>>): List<SimpleListItem> =
    filteredItemsDelegate.value

/**
 * Read-only State like filteredItems, with no setter.
 */
private fun shouldAutoSelectDefault(shouldAutoSelectDefaultDelegate: State<Boolean>): Boolean =
    shouldAutoSelectDefaultDelegate.value

private fun pendingNewItemResult(
    savedStateHandle: SavedStateHandle?,
    newItemResultKey: String,
): DropdownNewItemResult? {
    // A null handle, a missing key and a stored string that does not parse all give null, so
    // callers see "no pending result" in every case.
    return savedStateHandle
        ?.get<String>(newItemResultKey)
        ?.toDropdownNewItemResultOrNull()
}

private fun lastRequestedItemId(lastRequestedItemIdDelegate: MutableState<Long?>): Long? =
    lastRequestedItemIdDelegate.value

private fun setLastRequestedItemId(lastRequestedItemIdDelegate: MutableState<Long?>, value: Long?) {
    lastRequestedItemIdDelegate.value = value
}

private fun isKeyboardVisible(isKeyboardVisibleDelegate: MutableState<Boolean>): Boolean =
    isKeyboardVisibleDelegate.value

/**
 * Public, unlike the other setters, so keyboard visibility can be updated from outside this file.
 */
fun setIsKeyboardVisible(isKeyboardVisibleDelegate: MutableState<Boolean>, value: Boolean) {
    isKeyboardVisibleDelegate.value = value
}

// Accessors for the remembered state of CustomMultiDropdownMenuBox.

private fun multiIsFocused(isFocusedDelegate: MutableState<Boolean>): Boolean =
    isFocusedDelegate.value

/**
 * The multi-select box uses its own accessor names so its state is not mixed up with the
 * single-select box's accessors above.
 */
private fun setMultiIsFocused(isFocusedDelegate: MutableState<Boolean>, value: Boolean) {
    isFocusedDelegate.value = value
}

private fun multiExpanded(expandedDelegate: MutableState<Boolean>): Boolean =
    expandedDelegate.value

private fun setMultiExpanded(expandedDelegate: MutableState<Boolean>, value: Boolean) {
    expandedDelegate.value = value
}

private fun multiTextFieldValue(textFieldValueDelegate: MutableState<TextFieldValue>): TextFieldValue =
    textFieldValueDelegate.value

private fun setMultiTextFieldValue(textFieldValueDelegate: MutableState<TextFieldValue>, value: TextFieldValue) {
    textFieldValueDelegate.value = value
}
