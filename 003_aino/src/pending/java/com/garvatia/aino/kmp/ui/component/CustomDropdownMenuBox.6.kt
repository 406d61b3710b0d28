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
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavHostController

import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Bold
import com.adamglin.phosphoricons.bold.X
import com.garvatia.aino.data.model.InventoryType
import com.garvatia.aino.kmp.ui.model.SimpleListItem
import com.garvatia.aino.kmp.ui.screen.dashboard.account.AccountChooseScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.cheque.ChequeChooseScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.content.ContactChooseScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.groups.GroupChooseScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.product.ProductChooseScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.projects.ProjectChooseScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.source.SourceChooseScreen
import com.garvatia.aino.kmp.ui.viewmodel.AccountViewModel
import com.garvatia.aino.kmp.ui.viewmodel.ChequeViewModel
import com.garvatia.aino.kmp.ui.viewmodel.ContactViewModel
import com.garvatia.aino.kmp.ui.viewmodel.GroupViewModel
import com.garvatia.aino.kmp.ui.viewmodel.ProductViewModel
import com.garvatia.aino.kmp.ui.viewmodel.ProjectViewModel
import com.garvatia.aino.kmp.ui.viewmodel.SourceViewModel
import org.koin.compose.viewmodel.koinViewModel

/** Content of the hosted dropdown menu: a simple item list or the native choose screen of [type]. */
@Composable
private fun ColumnScope.CustomDropdownMenuContent(
    type: DropdownType,
    menuWidthDp: Dp,
    filteredItemsState: State<List<SimpleListItem>>,
    expandedState: MutableState<Boolean>,
    updateSelection: (Long?, String, String?, Any?, Boolean) -> Unit,
    onChooseScreenBackClick: () -> Unit,
    searchMoreButtons: @Composable () -> Unit,
    effectiveSearchQuery: String,
    accountsKey: List<String>,
    detailTypes: List<String>,
    excludeAccountsKey: List<String>,
    allowAllAccountSelection: Boolean,
    defaultAccountExpandLevel: Int,
    resolvedViewModelKey: String,
    accountViewModel: AccountViewModel?,
    refreshTriggerState: MutableState<Int>,
    contactViewModel: ContactViewModel?,
    isGroupSearchActiveState: MutableState<Boolean>,
    contactType: DropdownContactType,
    productViewModel: ProductViewModel?,
    productType: DropdownProductType,
    productInventoryType: InventoryType?,
    sourceViewModel: SourceViewModel?,
    sourceType: DropdownSourceType,
    userClearedSelectionState: MutableState<Boolean>,
    includeWithoutProjectOption: Boolean,
    projectViewModel: ProjectViewModel?,
    groupPermissions: GroupPopupPermissions,
    groupViewModel: GroupViewModel?,
    clearSelectionState: (Long) -> Unit,
    groupType: DropdownGroupType,
    savedStateHandle: SavedStateHandle,
    newItemResultKey: String,
    mainNavController: NavHostController,
    defaultGroupExpandLevel: Int,
    excludedGroupId: Long?,
    selectedIdState: MutableState<Long?>,
    pendingRefreshAfterDialogState: MutableState<Boolean>,
    chequeViewModel: ChequeViewModel?,
) {
    // These delegates read from and write to the caller's state holders. Assignments such as
    // expanded = false or isGroupSearchActive = isActive change the parent's state. Reads during
    // composition make this content recompose when those values change.
    val filteredItems by filteredItemsState
    var expanded by expandedState
    val refreshTrigger by refreshTriggerState
    var isGroupSearchActive by isGroupSearchActiveState
    var userClearedSelection by userClearedSelectionState
    // selectedId is a delegated local, so the onClear check below reads the state's value at the
    // moment of the callback, not a copy taken when this content was composed.
    val selectedId by selectedIdState
    var pendingRefreshAfterDialog by pendingRefreshAfterDialogState

    // Each branch passes effectiveSearchQuery and refreshTrigger to its chooser. A new
    // refreshTrigger value recomposes the chooser with that value.
    when (type) {
        DropdownType.SIMPLE -> {
            // With no matching items a single blank entry is shown. Tapping it only closes the
            // menu and leaves the selection unchanged.
            if (filteredItems.isEmpty()) {
                DropdownMenuItem(
                    text = {},
                    onClick = { expanded = false },
                    modifier = Modifier.pointerHoverIcon(PointerIcon.Hand)
                )
            } else {
                // Simple items pass no code and hand the item itself to updateSelection as the
                // fourth argument.
                filteredItems.forEach { item ->
                    DropdownMenuItem(
                        text = {
                            Text(
                                text = item.name,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis
                            )
                        },
                        onClick = { updateSelection(item.id, item.name, null, item, false) },
                        modifier = Modifier.pointerHoverIcon(PointerIcon.Hand)
                    )
                }
            }
        }

        // Every type but SIMPLE uses this frame: a box of menu width and 400dp height, an AppBar
        // whose X button calls onChooseScreenBackClick, and that type's choose screen below it.
        DropdownType.ACCOUNTS -> {
            // requiredHeight fixes the box at 400dp whatever constraints the menu passes down. The
            // Column fills it, and weight(1f) on the choose screen gives that screen a bounded
            // remainder below the AppBar.
            Box(
                modifier = menuWidthModifier(menuWidthDp).requiredHeight(400.dp),
                contentAlignment = Alignment.TopStart
            ) {
                Column(
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // The title is empty and the back button shows an X, so the bar acts as a
                    // close control beside the injected searchMoreButtons.
                    AppBar(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 12.dp)
                            .padding(top = 5.dp),
                        title = "",
                        showBackButton = true,
                        backButtonIcon = PhosphorIcons.Bold.X,
                        showUserAvatar = false,
                        onChooseScreenBackClick = onChooseScreenBackClick,
                        searchMoreButtons = searchMoreButtons
                    )
                    // showList follows expanded, so the list only shows while the menu is open.
                    // Without an accountViewModel, one is resolved from Koin under
                    // resolvedViewModelKey. The same key goes to viewModelKey, so dropdowns with
                    // different keys get separate view models and dropdowns with one key share
                    // one. The label falls back from name to displayName to an empty string.
                    // Accounts are the only type here that pass a code as the third argument.
                    AccountChooseScreen(
                        modifier = Modifier.fillMaxWidth().weight(1f),
                        showList = expanded,
                        searchQuery = effectiveSearchQuery,
                        refreshTrigger = refreshTrigger,
                        onAccountSelected = { account ->
                            updateSelection(
                                account.id.toLong(),
                                account.name ?: account.displayName ?: "",
                                account.code,
                                null,
                                false
                            )
                        },
                        accountsKey = accountsKey,
                        detailTypes = detailTypes,
                        excludeAccountsKey = excludeAccountsKey,
                        viewModelKey = resolvedViewModelKey,
                        allowAllAccountSelection = allowAllAccountSelection,
                        defaultAccountExpandLevel = defaultAccountExpandLevel,
                        viewModel = accountViewModel ?: koinViewModel(
                            key = resolvedViewModelKey
                        ),
                    )
                }
            }
        }

        DropdownType.SOURCES -> {
            Box(
                modifier = menuWidthModifier(menuWidthDp).requiredHeight(400.dp),
                contentAlignment = Alignment.TopStart
            ) {
                Column(
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    AppBar(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 12.dp)
                            .padding(top = 5.dp),
                        title = "",
                        showBackButton = true,
                        backButtonIcon = PhosphorIcons.Bold.X,
                        showUserAvatar = false,
                        onChooseScreenBackClick = onChooseScreenBackClick,
                        searchMoreButtons = searchMoreButtons
                    )
                    // Picking a source sets userClearedSelection back to false, after
                    // updateSelection has run. The label falls back from name to title to an empty
                    // string. The source id is converted without a null fallback.
                    SourceChooseScreen(
                        modifier = Modifier.fillMaxWidth().weight(1f)
                            .padding(top = 5.dp),
                        showList = expanded,
                        searchQuery = effectiveSearchQuery,
                        refreshTrigger = refreshTrigger,
                        onSourceSelected = { source ->
                            updateSelection(
                                source.id.toLong(),
                                source.name ?: source.title ?: "",
                                null,
                                null,
                                false
                            )
                            userClearedSelection = false
                        },
                        viewModelKey = resolvedViewModelKey,
                        viewModel = sourceViewModel ?: koinViewModel(key = resolvedViewModelKey),
                        sourceType = sourceType,
                    )
                }
            }
        }

        DropdownType.PRODUCTS -> {
            Box(
                modifier = menuWidthModifier(menuWidthDp).requiredHeight(400.dp),
                contentAlignment = Alignment.TopStart
            ) {
                Column(
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    AppBar(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 12.dp)
                            .padding(top = 5.dp),
                        title = "",
                        showBackButton = true,
                        backButtonIcon = PhosphorIcons.Bold.X,
                        showUserAvatar = false,
                        onChooseScreenBackClick = onChooseScreenBackClick,
                        searchMoreButtons = searchMoreButtons
                    )
                    // A product with a null id is reported as id 0L, so 0 stands for a missing id
                    // in updateSelection. The product itself goes in as the fourth argument.
                    // isGroupSearchActive mirrors the chooser's own group-search flag, so the
                    // parent can react to it.
                    ProductChooseScreen(
                        modifier = Modifier.fillMaxWidth().weight(1f)
                            .padding(top = 5.dp),
                        showList = expanded,
                        searchQuery = effectiveSearchQuery,
                        refreshTrigger = refreshTrigger,
                        onProductSelected = { product ->
                            updateSelection(
                                product.id?.toLong() ?: 0L,
                                product.name ?: product.title ?: "",
                                null,
                                product,
                                false
                            )
                        },
                        onIsGroupSearchActiveChanged = { isActive ->
                            isGroupSearchActive = isActive
                        },
                        viewModelKey = resolvedViewModelKey,
                        viewModel = productViewModel ?: koinViewModel(
                            key = resolvedViewModelKey
                        ),
                        productType = productType,
                        inventoryType = productInventoryType,
                    )
                }
            }
        }

        DropdownType.CONTACTS -> {
            Box(
                modifier = menuWidthModifier(menuWidthDp).requiredHeight(400.dp),
                contentAlignment = Alignment.TopStart
            ) {
                Column(
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    AppBar(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 12.dp)
                            .padding(top = 5.dp),
                        title = "",
                        showBackButton = true,
                        backButtonIcon = PhosphorIcons.Bold.X,
                        showUserAvatar = false,
                        onChooseScreenBackClick = onChooseScreenBackClick,
                        searchMoreButtons = searchMoreButtons
                    )
                    // As for products, a contact with a null id is reported as 0L and the contact
                    // object is passed along. The label falls back from name to title to an empty
                    // string, and the group-search flag is mirrored to the parent.
                    ContactChooseScreen(
                        modifier = Modifier.fillMaxWidth().weight(1f)
                            .padding(top = 5.dp),
                        showList = expanded,
                        searchQuery = effectiveSearchQuery,
                        refreshTrigger = refreshTrigger,
                        onContactSelected = { contact ->
                            updateSelection(
                                contact.id?.toLong() ?: 0L,
                                contact.name ?: contact.title ?: "",
                                null,
                                contact,
                                false
                            )
                        },
                        onIsGroupSearchActiveChanged = { isActive ->
                            isGroupSearchActive = isActive
                        },
                        viewModelKey = resolvedViewModelKey,
                        viewModel = contactViewModel ?: koinViewModel(
                            key = resolvedViewModelKey
                        ),
                        contactType = contactType,
                    )
                }
            }
        }

        DropdownType.PROJECTS -> {
            Box(
                modifier = menuWidthModifier(menuWidthDp).requiredHeight(400.dp),
                contentAlignment = Alignment.TopStart
            ) {
                Column(
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    AppBar(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 12.dp)
                            .padding(top = 5.dp),
                        title = "",
                        showBackButton = true,
                        backButtonIcon = PhosphorIcons.Bold.X,
                        showUserAvatar = false,
                        onChooseScreenBackClick = onChooseScreenBackClick,
                        searchMoreButtons = searchMoreButtons
                    )
                    // includeWithoutProjectOption is forwarded so the chooser can offer that extra
                    // entry. A project with a null id is reported as 0L, and picking one resets
                    // userClearedSelection after updateSelection.
                    ProjectChooseScreen(
                        modifier = Modifier.fillMaxWidth().weight(1f)
                            .padding(top = 5.dp),
                        showList = expanded,
                        searchQuery = effectiveSearchQuery,
                        refreshTrigger = refreshTrigger,
                        includeWithoutProjectOption = includeWithoutProjectOption,
                        onProjectSelected = { project ->
                            updateSelection(
                                project.id?.toLong() ?: 0L,
                                project.name ?: project.title ?: "",
                                null,
                                null,
                                false
                            )
                            userClearedSelection = false
                        },
                        viewModelKey = resolvedViewModelKey,
                        viewModel = projectViewModel ?: koinViewModel(key = resolvedViewModelKey),
                    )
                }
            }
        }

        DropdownType.GROUPS -> {
            Box(
                modifier = menuWidthModifier(menuWidthDp).requiredHeight(400.dp),
                contentAlignment = Alignment.TopStart
            ) {
                Column(
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    AppBar(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 12.dp)
                            .padding(top = 5.dp),
                        title = "",
                        showBackButton = true,
                        backButtonIcon = PhosphorIcons.Bold.X,
                        showUserAvatar = false,
                        onChooseScreenBackClick = onChooseScreenBackClick,
                        searchMoreButtons = searchMoreButtons
                    )
                    // Creating a group first closes the chooser, then flags a refresh for when the
                    // dialog returns, then stores the new group as a one-element list in
                    // savedStateHandle under newItemResultKey, and only then navigates. The route
                    // repeats that key, e.g. type GROUPS gives "GROUPS/<groupType
                    // name>/<newItemResultKey>", so the result is already stored under the key the
                    // route carries when navigation starts.
                    GroupChooseScreen(
                        modifier = Modifier.fillMaxWidth().weight(1f),
                        showList = expanded,
                        searchQuery = effectiveSearchQuery,
                        refreshTrigger = refreshTrigger,
                        groupType = groupType,
                        canEdit = groupPermissions.canEdit,
                        canDelete = groupPermissions.canDelete,
                        viewModel = groupViewModel ?: koinViewModel(key = resolvedViewModelKey),
                        viewModelKey = resolvedViewModelKey,
                        defaultGroupExpandLevel = defaultGroupExpandLevel,
                        excludedGroupId = excludedGroupId,
                        onGroupSelected = { group ->
                            updateSelection(
                                group.id,
                                group.title.orEmpty(),
                                null,
                                null,
                                false
                            )
                            userClearedSelection = false
                        },
                        onClear = { clearedId ->
                            // Only reset when the cleared group is the current selection
                            if (selectedId == clearedId) {
                                // clearedId is forwarded unchanged, so the handler receives the id
                                // that was cleared.
                                clearSelectionState.invoke(clearedId)
                            }
                        },
                        onCreateGroupResult = { createdGroup ->
                            onChooseScreenBackClick()
                            pendingRefreshAfterDialog = true
                            savedStateHandle.set(newItemResultKey, listOf(createdGroup))
                            mainNavController.navigate("${type.name}/${groupType.name}/$newItemResultKey")
                        }
                    )
                }
            }
        }

        DropdownType.RECEIVED_CHEQUES -> {
            Box(
                modifier = menuWidthModifier(menuWidthDp).requiredHeight(400.dp),
                contentAlignment = Alignment.TopStart
            ) {
                Column(
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    AppBar(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 12.dp)
                            .padding(top = 5.dp),
                        title = "",
                        showBackButton = true,
                        backButtonIcon = PhosphorIcons.Bold.X,
                        showUserAvatar = false,
                        onChooseScreenBackClick = onChooseScreenBackClick,
                        searchMoreButtons = searchMoreButtons
                    )
                    // A cheque's label is its number, or an empty string when it has none. Picking
                    // one resets userClearedSelection after updateSelection, as for sources,
                    // projects and groups.
                    ChequeChooseScreen(
                        modifier = Modifier.fillMaxWidth().weight(1f)
                            .padding(top = 5.dp),
                        showList = expanded,
                        searchQuery = effectiveSearchQuery,
                        refreshTrigger = refreshTrigger,
                        onChequeSelected = { cheque ->
                            updateSelection(
                                cheque.id.toLong(),
                                cheque.number ?: "",
                                null,
                                null,
                                false
                            )
                            userClearedSelection = false
                        },
                        viewModelKey = resolvedViewModelKey,
                        viewModel = chequeViewModel ?: koinViewModel(
                            key = resolvedViewModelKey
                        ),
                    )
                }
            }
        }
    }
}
