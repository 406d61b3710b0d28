package com.garvatia.aino.kmp.ui.component

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredHeight
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Bold
import com.adamglin.phosphoricons.bold.X
import com.garvatia.aino.kmp.ui.model.SimpleListItem
import com.garvatia.aino.kmp.ui.screen.dashboard.groups.GroupChooseScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.product.ProductChooseScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.projects.ProjectChooseScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.source.SourceChooseScreen
import com.garvatia.aino.kmp.ui.viewmodel.GroupViewModel
import com.garvatia.aino.kmp.ui.viewmodel.ProductViewModel
import com.garvatia.aino.kmp.ui.viewmodel.ProjectViewModel
import com.garvatia.aino.kmp.ui.viewmodel.SourceViewModel
import org.koin.compose.viewmodel.koinViewModel

// Content of the multi-select dropdown menu, built for each dropdown type.
@Composable
private fun ColumnScope.CustomMultiDropdownMenuContent(
    type: DropdownType,
    menuWidthDp: Dp,
    filteredItems: State<List<SimpleListItem>>,
    expanded: MutableState<Boolean>,
    selectedItems: List<Any>,
    onSelectedItemsChange: (List<Any>) -> Unit,
    closeOnSelect: Boolean,
    focusManager: FocusManager,
    textFieldValue: MutableState<TextFieldValue>,
    searchQuery: MutableState<String>,
    refreshTrigger: MutableState<Int>,
    searchMoreButtons: @Composable () -> Unit,
    productViewModel: ProductViewModel?,
    resolvedViewModelKey: String,
    effectiveSearchQuery: String,
    productType: DropdownProductType,
    sourceViewModel: SourceViewModel?,
    sourceType: DropdownSourceType,
    includeWithoutProjectOption: Boolean,
    projectViewModel: ProjectViewModel?,
    groupPermissions: GroupPopupPermissions,
    groupViewModel: GroupViewModel?,
    groupType: DropdownGroupType,
    defaultGroupExpandLevel: Int,
    groupRootOnly: Boolean,
) {
    // Each list type gets its own choose screen in a fixed-height panel. SIMPLE renders plain menu
    // items from filteredItems, and any other type shows a disabled-looking placeholder.
    when (type) {
        DropdownType.PRODUCTS -> {
            // requiredHeight ignores the menu's incoming constraints, so the panel is always 400dp
            // tall. The choose screen's weight(1f) then receives whatever height the AppBar leaves
            // over.
            Box(
                modifier = menuWidthModifier(menuWidthDp).requiredHeight(400.dp),
                contentAlignment = Alignment.TopStart,
            ) {
                Column(
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // The X icon only collapses the menu. Query, text field and selection are
                    // kept, so reopening shows the same search.
                    AppBar(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 12.dp)
                            .padding(top = 5.dp),
                        title = "",
                        openActionsOutside = true,
                        textFieldIcon = PhosphorIcons.Bold.X,
                        removePadding = false,
                        onTextFieldIconClick = { 
                            expanded.value = false 
                        },
                    ) {
                        // Caller-supplied extra actions, shown through the AppBar's outside action
                        // slot.
                        searchMoreButtons()
                    }
                    // onConfirm toggles membership by equality. An item already in selectedItems
                    // is removed, otherwise it is appended, so this path never adds a duplicate.
                    // The caller always gets a new list and selectedItems itself is not changed.
                    // When no view model is passed, koinViewModel is keyed by
                    // resolvedViewModelKey, the same key handed to the screen, so that key decides
                    // which instance is reused.
                    ProductChooseScreen(
                        modifier = Modifier
                            .fillMaxWidth()
                            .weight(1f)
                            .padding(top = 5.dp),
                        expanded = expanded.value,
                        searchQuery = effectiveSearchQuery,
                        refreshTrigger = refreshTrigger.value,
                        onConfirm = { selectedProduct ->
                            onSelectedItemsChange(
                                if (selectedItems.contains(selectedProduct)) selectedItems - selectedProduct
                                else selectedItems + selectedProduct
                            )
                            if (closeOnSelect) {
                                // After a pick with closeOnSelect, the menu and the search are
                                // reset together, so the next open starts from an empty query.
                                // Focus is cleared with force so the search field lets go of
                                // focus.
                                expanded.value = false
                                searchQuery.value = ""
                                textFieldValue.value = TextFieldValue("")
                                // The screen receives only the Int value, so incrementing it is
                                // what signals it to reload. For example, 3 becomes 4.
                                refreshTrigger.value++
                                focusManager.clearFocus(force = true)
                            }
                        },
                        viewModelKey = resolvedViewModelKey,
                        viewModel = productViewModel ?: koinViewModel<ProductViewModel>(key = resolvedViewModelKey),
                        productTypeFilter = productType
                    )
                }
            }
        }
        DropdownType.SOURCES -> {
            Box(
                modifier = menuWidthModifier(menuWidthDp).requiredHeight(400.dp),
                contentAlignment = Alignment.TopStart,
            ) {
                Column(
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    AppBar(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 12.dp)
                            .padding(top = 5.dp),
                        title = "",
                        openActionsOutside = true,
                        textFieldIcon = PhosphorIcons.Bold.X,
                        removePadding = false,
                        onTextFieldIconClick = { 
                            expanded.value = false 
                        },
                    ) {
                        searchMoreButtons()
                    }
                    // Same layout, toggle and close-on-select reset as the product branch, using
                    // the source filter.
                    SourceChooseScreen(
                        modifier = Modifier
                            .fillMaxWidth()
                            .weight(1f)
                            .padding(top = 5.dp),
                        expanded = expanded.value,
                        searchQuery = effectiveSearchQuery,
                        refreshTrigger = refreshTrigger.value,
                        onConfirm = { selectedSource ->
                            onSelectedItemsChange(
                                if (selectedItems.contains(selectedSource)) selectedItems - selectedSource
                                else selectedItems + selectedSource
                            )
                            if (closeOnSelect) {
                                // Same reset as in the product branch: collapse, clear both query
                                // holders, bump refreshTrigger, drop focus.
                                expanded.value = false
                                searchQuery.value = ""
                                textFieldValue.value = TextFieldValue("")
                                refreshTrigger.value++
                                focusManager.clearFocus(force = true)
                            }
                        },
                        viewModelKey = resolvedViewModelKey,
                        viewModel = sourceViewModel ?: koinViewModel<SourceViewModel>(key = resolvedViewModelKey),
                        sourceTypeFilter = sourceType
                    )
                }
            }
        }
        DropdownType.PROJECTS -> {
            Box(
                modifier = menuWidthModifier(menuWidthDp).requiredHeight(400.dp),
                contentAlignment = Alignment.TopStart,
            ) {
                Column(
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    AppBar(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 12.dp)
                            .padding(top = 5.dp),
                        title = "",
                        openActionsOutside = true,
                        textFieldIcon = PhosphorIcons.Bold.X,
                        removePadding = false,
                        onTextFieldIconClick = { 
                            expanded.value = false 
                        },
                    ) {
                        searchMoreButtons()
                    }
                    // Same as the product branch. includeWithoutProjectOption is passed through
                    // for the project screen to use.
                    ProjectChooseScreen(
                        modifier = Modifier
                            .fillMaxWidth()
                            .weight(1f)
                            .padding(top = 5.dp),
                        expanded = expanded.value,
                        searchQuery = effectiveSearchQuery,
                        refreshTrigger = refreshTrigger.value,
                        includeWithoutProjectOption = includeWithoutProjectOption,
                        onConfirm = { selectedProject ->
                            onSelectedItemsChange(
                                if (selectedItems.contains(selectedProject)) selectedItems - selectedProject
                                else selectedItems + selectedProject
                            )
                            if (closeOnSelect) {
                                // Same reset as in the product branch.
                                expanded.value = false
                                searchQuery.value = ""
                                textFieldValue.value = TextFieldValue("")
                                refreshTrigger.value++
                                focusManager.clearFocus(force = true)
                            }
                        },
                        viewModelKey = resolvedViewModelKey,
                        viewModel = projectViewModel ?: koinViewModel<ProjectViewModel>(key = resolvedViewModelKey),
                    )
                }
            }
        }
        DropdownType.GROUPS -> {
            Box(
                modifier = menuWidthModifier(menuWidthDp).requiredHeight(400.dp),
                contentAlignment = Alignment.TopStart,
            ) {
                Column(
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    AppBar(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 12.dp)
                            .padding(top = 5.dp),
                        title = "",
                        openActionsOutside = true,
                        textFieldIcon = PhosphorIcons.Bold.X,
                        removePadding = false,
                        onTextFieldIconClick = { 
                            expanded.value = false 
                        },
                    ) {
                        searchMoreButtons()
                    }
                    // Unlike the other three screens, this one has no top padding under the
                    // AppBar. Permissions, group type, expand level and root-only mode are all
                    // passed straight through.
                    GroupChooseScreen(
                        modifier =
                            Modifier
                                .fillMaxWidth()
                                .weight(1f),
                        expanded = expanded.value,
                        searchQuery = effectiveSearchQuery,
                        refreshTrigger = refreshTrigger.value,
                        onConfirm = { selectedGroup ->
                            onSelectedItemsChange(
                                if (selectedItems.contains(selectedGroup)) selectedItems - selectedGroup
                                else selectedItems + selectedGroup
                            )
                            if (closeOnSelect) {
                                // Same reset as in the product branch.
                                expanded.value = false
                                searchQuery.value = ""
                                textFieldValue.value = TextFieldValue("")
                                refreshTrigger.value++
                                focusManager.clearFocus(force = true)
                            }
                        },
                        canEdit = groupPermissions.canEdit,
                        canDelete = groupPermissions.canDelete,
                        viewModelKey = resolvedViewModelKey,
                        viewModel = groupViewModel ?: koinViewModel<GroupViewModel>(key = resolvedViewModelKey),
                        groupType = groupType,
                        expandLevel = defaultGroupExpandLevel,
                        rootOnly = groupRootOnly,
                    )
                }
            }
        }
        // The value is read once per composition, so a change to filteredItems recomposes this
        // list.
        DropdownType.SIMPLE -> {
            val menuFilteredItems = filteredItems.value
            // With an empty filter result, one informational item is shown and clicking it only
            // closes the menu. The selection is left unchanged.
            if (menuFilteredItems.isEmpty()) {
                DropdownMenuItem(
                    onClick = { expanded.value = false },
                    modifier = Modifier.pointerHoverIcon(PointerIcon.Hand),
                    text = { Text("No results", color = Color.Gray) },
                )
            } else {
                menuFilteredItems.forEach { item ->
                    DropdownMenuItem(
                        modifier = Modifier.pointerHoverIcon(PointerIcon.Hand),
                        text = { Text(item.name) },
                        onClick = {
                            if (closeOnSelect) {
                                // Here the reset runs before onSelectedItemsChange, while the
                                // choose screens reset after it. The new list is still built from
                                // the selectedItems captured for this composition, so the reset
                                // does not change which items are toggled.
                                expanded.value = false
                                searchQuery.value = ""
                                textFieldValue.value = TextFieldValue("")
                                refreshTrigger.value++
                                focusManager.clearFocus(force = true)
                            }
                            onSelectedItemsChange(
                                if (selectedItems.contains(item)) selectedItems - item
                                else selectedItems + item
                            )
                        },
                    )
                }
            }
        }
        else -> {
            // Types without a branch above show a single item that only closes the menu.
            DropdownMenuItem(
                onClick = { expanded.value = false },
                text = { Text("Not supported", color = Color.Gray) },
            )
        }
    }
}
