/*
 * Shows a paged, searchable tree of accounts with add, edit and delete actions gated by
 * permissions, plus a lighter account chooser meant to be embedded in other screens. AccountScreen
 * collects the view model's paging flow, reads permissions from the injected business value and
 * passes callbacks to AccountContent, which lays out the scaffold and hands the search field and
 * tree state to AccountContentBody, whose rows are AccountItemRow. Search text flows back out
 * through onSearchText into the view model's filter map via applyAccountNameFilter. Deleting takes
 * two steps: a row stores the id and raises a shared flag, and the scaffold's bottom bar slot then
 * composes DeleteAccountDialog, which calls the view model and reacts to its result state.
 * AccountChooseScreen uses the same filter map and paging flow, but collects nothing until it has
 * been expanded once.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.account

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.CreateNewFolder
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.paging.LoadState
import androidx.paging.compose.LazyPagingItems
import com.garvatia.aino.data.model.AccountItemResponse
import com.garvatia.aino.data.model.Platform
import com.garvatia.aino.kmp.ui.component.rememberTextField
import com.garvatia.aino.kmp.ui.component.rememberTreeExpansionState
import com.garvatia.aino.kmp.ui.component.screenContentMaxWidth
import com.garvatia.aino.kmp.ui.utils.paddingEndPortraitTop
import org.jetbrains.compose.resources.stringResource
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.mutableStateOf
import androidx.navigation.NavHostController
import androidx.paging.compose.collectAsLazyPagingItems
import com.garvatia.aino.data.di.BusinessValue
import com.garvatia.aino.kmp.extentions.HandlePagingError
import com.garvatia.aino.kmp.extentions.OnResume
import com.garvatia.aino.kmp.LocalBusinessNavController
import com.garvatia.aino.kmp.LocalMainNavController
import com.garvatia.aino.kmp.navigation.Routes
import com.garvatia.aino.kmp.ui.viewmodel.AccountViewModel
import com.garvatia.aino.platform.getPlatform
import org.koin.compose.viewmodel.koinViewModel
import org.koin.compose.koinInject
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import com.garvatia.aino.data.model.AccountIdRequest
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.ErrorThrowable
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.LocalRootNavController
import com.garvatia.aino.kmp.extentions.handleErrorResponse
import com.garvatia.aino.kmp.navigation.ScreenHelper
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnackbarDuration
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnakbarHostState
import com.garvatia.aino.kmp.ui.model.DialogType
import com.garvatia.aino.kmp.ui.screen.dialog.ConfirmDialog
import com.garvatia.aino.kmp.ui.theme.LocalSnackBarHostState
import com.garvatia.aino.kmp.ui.utils.errorMessage
import com.garvatia.aino.kmp.ui.utils.stringResource
import androidx.compose.ui.tooling.preview.Preview
import com.garvatia.aino.data.model.AccountKey
import com.garvatia.aino.data.model.DetailType
import com.garvatia.aino.data.model.FilterType
import com.garvatia.aino.kmp.ui.model.FilterMutableItem
import com.garvatia.aino.kmp.ui.model.columns.AccountFilter
import com.garvatia.aino.kmp.ui.theme.AinoTheme
import androidx.compose.ui.unit.dp
import com.garvatia.aino.kmp.ui.component.TreeView
import com.garvatia.aino.kmp.ui.component.AddFloatingButton
import com.garvatia.aino.kmp.ui.component.AppBar
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.setValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.regular.DotsThreeOutline
import com.adamglin.phosphoricons.regular.PencilSimple
import com.adamglin.phosphoricons.regular.Trash
import com.garvatia.aino.kmp.ui.component.MyPopupMenu
import com.garvatia.aino.kmp.ui.component.SquareIconButton
import com.garvatia.aino.kmp.ui.model.PopUpItem
import com.garvatia.aino.kmp.ui.model.PopUpMenuItem
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.MagnifyingGlass
import com.garvatia.aino.kmp.ui.component.CustomTextField
import com.garvatia.aino.kmp.ui.component.FieldStates
import com.garvatia.aino.kmp.ui.component.isScrollingUp
import com.garvatia.aino.kmp.ui.component.TreeExpansionState

/**
 * Stateless layout for the account list. It owns the scroll state, the search field and the tree
 * expansion state, and passes everything else out through callbacks. Rows report whole items, and
 * the Scaffold's content lambda turns them into ids before calling onEditClick and onDeleteClick.
 * With every default left in place, it shows the list with all actions enabled and handlers that
 * do nothing.
 */
@Composable
fun AccountContent(
    accountList: LazyPagingItems<AccountItemResponse>,
    canSaveAccount: Boolean = true,
    canEditAccount: Boolean = true,
    canDeleteAccount: Boolean = true,
    onSearchText: (String) -> Unit = {},
    onBackClick: () -> Unit = {},
    onItemClick: (AccountItemResponse?) -> Unit = {},
    onAddButtonClick: () -> Unit = {},
    onEditClick: (Long) -> Unit = {},
    onDeleteClick: (Long?) -> Unit = {},
    bottomSheetContent: @Composable () -> Unit = {},
    platform: Platform? = Platform.UNKNOW
) {
    // The tree and the floating button share this one list state, so the button can follow the
    // scroll direction of the tree.
    val accountLazyListState: LazyListState = rememberLazyListState()
    val searchTextField = rememberTextField()
    val search = searchTextField.textField.value.text
    // Expansion state is computed from the paging list and the current search text. The 1 is the
    // value AccountChooseScreen calls defaultExpandLevel.
    val treeState = rememberTreeExpansionState(accountList, search, 1)
    // Report every change of the search text to the caller
    LaunchedEffect(search) {
        // The effect also runs on the first composition, so the starting empty text is reported
        // once before the user types.
        onSearchText(search)
    }

    // The full-size surface column centres the width-limited Scaffold below, so on wide screens
    // the surface colour shows on both sides of the content.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(color = MaterialTheme.colorScheme.surface)
            .paddingEndPortraitTop(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Both the add button's icon and its empty flag depend on itemCount == 0. They therefore
        // switch as soon as the first page arrives or the list becomes empty.
        Scaffold(
            modifier = Modifier
                .fillMaxHeight()
                .screenContentMaxWidth()
                ,
            topBar = {
                AppBar(
                    onBackClick = onBackClick
                )
            },
            bottomBar = bottomSheetContent,
            floatingActionButton = {
                AddFloatingButton(
                    text = stringResource(TextKey.new_account),
                    icon = if (accountList.itemCount == 0) Icons.Rounded.Add else Icons.Rounded.CreateNewFolder,
                    isScrollingUp = accountLazyListState.isScrollingUp(),
                    isEmpty = accountList.itemCount == 0,
                    enabled = canSaveAccount,
                    onClick = onAddButtonClick
                )
            },
            containerColor = MaterialTheme.colorScheme.background
        ) { paddingValues ->
            AccountContentBody(
                treeState = treeState,
                accountLazyListState = accountLazyListState,
                accountList = accountList,
                canEditAccount = canEditAccount,
                canDeleteAccount = canDeleteAccount,
                onEditClick = { onEditClick(it.id) },
                onDeleteClick = { onDeleteClick(it.id) },
                platform = platform ?: Platform.UNKNOW,
                searchTextField = searchTextField,
                paddingValue = paddingValues
            )
        }
    }
}

// Loads the account list and wires search, navigation and delete handling into AccountContent.
@Composable
fun AccountScreen(
    viewModel: AccountViewModel = koinViewModel(),
    businessNavController: NavHostController = LocalBusinessNavController.current,
    mainNavController: NavHostController = LocalMainNavController.current,
    businessValue: BusinessValue = koinInject(),
) {
    // Collecting here ties the paging stream to this screen's composition. The refresh calls below
    // and in the delete dialog act on this same LazyPagingItems instance.
    val accountList = viewModel.accountDataPaging.collectAsLazyPagingItems()
    // The dialog flag uses plain remember, but the selected id uses rememberSaveable. After a
    // configuration change, the id is kept while the dialog starts closed again.
    val showDeleteDialog = remember { mutableStateOf(false) }
    val selectedId = rememberSaveable { mutableStateOf<Long?>(null) }

    accountList.HandlePagingError()

    // Each permission flag only enables or disables its matching control. The bottomSheetContent
    // slot hosts the delete dialog instead of a real bottom bar.
    AccountContent(
        accountList = accountList,
        canSaveAccount = businessValue.accessProfile.hasPermission("account.save"),
        canEditAccount = businessValue.accessProfile.hasPermission("account.edit"),
        canDeleteAccount = businessValue.accessProfile.hasPermission("account.delete"),
        onSearchText = { searchAccounts(viewModel, it) },
        onBackClick = { businessNavController.navigateUp() },
        onItemClick = { openAccount(it) },
        onAddButtonClick = { mainNavController.navigate(Routes.OperationAccount()) },
        onEditClick = { editAccount(mainNavController, it) },
        onDeleteClick = { deleteAccount(showDeleteDialog, selectedId, it) },
        bottomSheetContent = {
            accountScreenContent(showDeleteDialog, selectedId, accountList)
        },
        platform = getPlatform(),
    )

    // Reload the list whenever the screen comes back to the foreground.
    OnResume { accountList.refresh() }
}

/**
 * Search only writes into the view model's filter map. No request is made here directly.
 */
private fun searchAccounts(viewModel: AccountViewModel, query: String) =
    viewModel.filterConfigs.applyAccountNameFilter(query)

private fun openAccount(item: AccountItemResponse?) {}

private fun editAccount(mainNavController: NavHostController, accountId: Long) =
    mainNavController.navigate(Routes.OperationAccount(accountId = accountId))

/**
 * Both state writes happen in one event handler, so the next composition sees the new id and the
 * raised flag together. A null id is stored as it is and reaches the dialog as
 * AccountIdRequest(null).
 */
private fun deleteAccount(showDialog: MutableState<Boolean>, selectedId: MutableState<Long?>, accountId: Long?) {
    selectedId.value = accountId
    showDialog.value = true
}

/**
 * Composed in the scaffold's bottom bar slot, and it emits nothing while the flag is false. A new
 * AccountIdRequest is built from the current selection on every recomposition, and onDone
 * refreshes the list after a successful delete.
 */
@Composable
private fun accountScreenContent(
    showDialog: MutableState<Boolean>,
    selectedId: MutableState<Long?>,
    accountList: LazyPagingItems<AccountItemResponse>
) {
    if (showDialog.value) {
        DeleteAccountDialog(showDialog, AccountIdRequest(selectedId.value), onDone = { accountList.refresh() })
    }
}

/**
 * Row used by the chooser: only the padded name, with no badge and no menu.
 */
@Composable
private fun AccountTreeItem(item: AccountItemResponse) {
    Text(text = item.name, modifier = Modifier.padding(10.dp))
}

// Confirmation dialog that deletes the account and reacts to the result of the request.
@Composable
private fun DeleteAccountDialog(
    showDialog: MutableState<Boolean> = mutableStateOf(false),
    accountIdRequest: AccountIdRequest,
    viewModel: AccountViewModel = koinViewModel(),
    mySnackBar: StackedSnakbarHostState = LocalSnackBarHostState.current,
    onDone: () -> Unit = { }
) {

    // Reading through the delegate subscribes this dialog to the view model's delete result. Every
    // new state published there recomposes it and can relaunch the effect below.
    val deleteAccountData by viewModel.deleteAccountData
    // The message is resolved during composition because stringResource is composable and cannot
    // be called inside the effect body.
    val deleteSuccessMessage = stringResource(
        TextKey.value_deleted,
        stringResource(TextKey.account)
    )

    val res = deleteAccountData
    // Saveable, so a running delete keeps its loading button across a configuration change.
    val isButtonLoading = rememberSaveable { mutableStateOf(false) }

    val screenHelper: ScreenHelper = koinInject()
    val mainNavController = LocalRootNavController.current
    // Error handling reports through the snackbar host of the composition, not the parameter
    val errorSnackBar = LocalSnackBarHostState.current
    // The error branch always yields a non-null response. If the thrown error is not an
    // ErrorThrowable, for example a plain network exception, it becomes
    // ErrorResponse(StatusResponse.UnKnown), so the handling below always has something to report.
    val errorResponse = when (val res = res) {
        is State.Error -> {
            (res.error as? ErrorThrowable)?.errorResponse
                ?: ErrorResponse(StatusResponse.UnKnown)
        }

        else -> null
    }

    // An empty string stands for no error. It is only used as an effect key and passed to the
    // error handler in the Error branch.
    val errorMessage = errorResponse?.errorMessage() ?: ""
    // Keyed on the result and the message, so the effect runs again whenever the view model
    // publishes a new state. The result object stays in the view model, so the dialog can see the
    // same result again when it is reopened. The done flags mark a result as consumed, so its
    // snackbar, refresh and close do not repeat.
    DisposableEffect(res, errorMessage) {
        when (res) {
            is State.Empty -> {

            }

            is State.Loading -> {
                // Loading only turns the button spinner on. Only the Success and Error branches
                // turn it off again.
                isButtonLoading.value = true
            }

            is State.Success -> {
                // Success steps run in this order: stop the spinner, close the dialog, refresh the
                // list through onDone, show the snackbar, and finally mark the result consumed.
                if (!(res as State.Success<String>).done) {
                    isButtonLoading.value = false
                    showDialog.value = false
                    onDone()
                    mySnackBar.showSuccessSnackbar(
                        title = deleteSuccessMessage,
                        duration = StackedSnackbarDuration.Short
                    )
                    (res as State.Success<String>).done = true
                }
            }

            is State.Error -> {
                if (!(res as State.Error).done) {
                    // errorResponse cannot be null here, because the when above maps every
                    // State.Error to a response. The error goes through the shared handler with
                    // the root nav controller and the composition's snackbar host, and only then
                    // is the dialog closed.
                    errorResponse.handleErrorResponse(
                        screenHelper,
                        mainNavController,
                        errorSnackBar,
                        errorMessage
                    )
                    isButtonLoading.value = false
                    showDialog.value = false
                    (res as State.Error).done = true
                }
            }
        }
        // DisposableEffect requires an onDispose block. Nothing is released when the keys change
        // or the dialog leaves composition.
        onDispose {

        }
    }

    // The MutableState itself is passed as visible, so ConfirmDialog and this effect read and
    // write the same flag that AccountScreen owns.
    ConfirmDialog(
        visible = showDialog,
        title = "${stringResource(TextKey.delete)} ${stringResource(TextKey.account)}",
        description = stringResource(
            TextKey.confirm_delete_item,
            stringResource(TextKey.account),
        ),
        confirmText = stringResource(TextKey.delete),
        dismissText = stringResource(TextKey.cancel),
        type = DialogType.RED,
        isButtonLoading = isButtonLoading.value,
        onConfirm = remember(viewModel, accountIdRequest) {
            {
                // Confirm only starts the request. The dialog stays open with a loading button
                // until the Success or Error branch above closes it.
                viewModel.deleteAccount(accountIdRequest)
            }
        },
        onDismiss = remember(showDialog) {
            {
                // Cancelling only hides the dialog. The stored id stays and is replaced by the
                // next delete request.
                showDialog.value = false
            }
        })

}

// Filters accounts by name; a blank query clears the filter.
private fun Map<AccountFilter, FilterMutableItem>.applyAccountNameFilter(query: String) {
    this[AccountFilter.Name]?.let { filter ->
        filter.filterType.value = FilterType.CONTAINS
        filter.value.value = query.ifBlank { null }
    }
}

// Each list is sent as a comma-separated value; a null list clears its filter.
private fun Map<AccountFilter, FilterMutableItem>.applyAccountFilters(
    accountsKey: List<AccountKey>?,
    detailTypes: List<DetailType>?,
    excludeAccountsKey: List<AccountKey>?
) {
    // An empty list is not the same as null. joinToString on an empty list gives "", so the EQUALS
    // filter is set with an empty value instead of being cleared. Two keys become their string
    // forms joined by a comma, with no spaces.
    this[AccountFilter.AccountKey]?.let { filter ->
        filter.filterType.value = FilterType.EQUALS
        filter.value.value = accountsKey?.joinToString(",")
    }
    this[AccountFilter.DetailType]?.let { filter ->
        filter.filterType.value = FilterType.EQUALS
        filter.value.value = detailTypes?.joinToString(",")
    }
    this[AccountFilter.ExcludeAccountKey]?.let { filter ->
        filter.filterType.value = FilterType.EQUALS
        filter.value.value = excludeAccountsKey?.joinToString(",")
    }
}

/**
 * Renders the full AccountScreen, so the preview needs Koin to supply the view model and
 * BusinessValue, as well as the navigation and snackbar composition locals.
 */
@Preview
@Composable
private fun Preview() {
    AinoTheme {
        AccountScreen()
    }
}

/**
 * Embeddable account picker. It shares the paging and filter setup of AccountViewModel but shows
 * plain rows and passes selections out through onAccountSelected. Choosers given different
 * viewModelKey values get separate view model instances, and so separate filters and paging
 * streams.
 */
@Composable
fun AccountChooseScreen(
    modifier: Modifier = Modifier,
    expanded: Boolean,
    searchText: String,
    refreshTrigger: Int = 0,
    onAccountSelected: (AccountItemResponse) -> Unit,
    accountsKey: List<AccountKey>? = null,
    detailTypes: List<DetailType>? = null,
    excludeAccountsKey: List<AccountKey>? = null,
    allowAllSelection: Boolean = true,
    defaultExpandLevel: Int = 0,
    viewModelKey: String? = null,
    viewModel: AccountViewModel = koinViewModel(key = viewModelKey)
) {
    // The account list is only collected once the chooser has been expanded
    val shouldCollect = remember { mutableStateOf(false) }

    // The flag only ever turns on. Collapsing the chooser later leaves the list collected and the
    // filters in place.
    LaunchedEffect(expanded) {
        if (expanded) {
            shouldCollect.value = true
        }
    }
    // Until the first expansion, nothing below is composed: no paging collection, no filters and
    // no tree. The composables after this return therefore join the composition only from then on.
    if (!shouldCollect.value) return
    val platform = getPlatform()
    val accountList = viewModel.accountDataPaging.collectAsLazyPagingItems()

    val filter = viewModel.filterConfigs

    // A trigger of 0 never refreshes. Any positive value refreshes when this part first composes,
    // and again on each change: 0→1 refreshes, 1→2 refreshes, and opening with 3 refreshes once.
    LaunchedEffect(key1 = refreshTrigger, key2 = shouldCollect.value) {
        if (shouldCollect.value && refreshTrigger > 0) {
            accountList.refresh()
        }
    }

    // The search text and expand level come from the caller, unlike AccountContent, which owns its
    // search field and passes level 1.
    val treeState = rememberTreeExpansionState(accountList, searchText, defaultExpandLevel)

    // Filters are written into the view model's map each time the search text changes, including
    // the first composition after expansion.
    LaunchedEffect(key1 = searchText) {
        filter.applyAccountNameFilter(searchText)
    }

    // Effect keys are compared with equals, so a new list with the same contents does not reapply
    // the filters.
    LaunchedEffect(key1 = accountsKey, key2 = detailTypes, key3 = excludeAccountsKey) {
        filter.applyAccountFilters(accountsKey, detailTypes, excludeAccountsKey)
    }

    val emptyLabel = stringResource(TextKey.no_account_found)
    val expandedItems = treeState.expandedItems
    val searchExpandedItems = treeState.searchExpandedItems

    // Remembered on the callback and the flag, so the tree gets the same click lambda until one of
    // them changes.
    val onAccountSelectedItem = remember(onAccountSelected, allowAllSelection) {
        { item: AccountItemResponse, toggle: () -> Unit ->
            accountChooseScreenItemSelect(allowAllSelection, onAccountSelected, item, toggle)
        }
    }

    // Remembered refresh and retry callbacks for the tree
    val refreshAction = remember(accountList) { { accountList.refresh() } }
    // Remembering these on accountList keeps stable lambdas for the tree across recompositions of
    // the chooser.
    val retryAction = remember(accountList) { { accountList.retry() } }

    TreeView(
        list = accountList,
        key = { it.id },
        nodeContent = { item -> AccountTreeItem(item) },
        onNodeClick = onAccountSelectedItem,
        emptyTitle = emptyLabel,
        expandedItems = expandedItems,
        searchExpandedItems = searchExpandedItems,
        onRefresh = refreshAction,
        onRetry = retryAction,
        platform = platform
    )
}

// Draws one account row with its type badge and an edit/delete popup menu.
@Composable
private fun AccountItemRow(
    accountItem: AccountItemResponse,
    onEditClick: (Long) -> Unit,
    onDeleteClick: (Long) -> Unit,
    canEditAccount: Boolean,
    canDeleteAccount: Boolean
) {
    // Each row keeps its own menu visibility with plain remember. The state is lost when the row
    // scrolls out of composition.
    var showDropdownMenu by remember { mutableStateOf(false) }

    Row(
        modifier = Modifier.padding(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Level 0 rows, the roots of the tree, get the title style, and deeper levels get body
        // text.
        val nameStyle = when (accountItem.level) {
            0 -> MaterialTheme.typography.titleSmall
            else -> MaterialTheme.typography.bodyLarge
        }
        Text(
            text = accountItem.name,
            modifier = Modifier.weight(1f),
            style = nameStyle
        )

        // NONE shows no badge at all. A detail type not listed in the when below shows a badge
        // with empty text.
        if (accountItem.detailType != DetailType.NONE) {
            Box(
                modifier = Modifier
                    .padding(start = 10.dp)
                    .background(MaterialTheme.colorScheme.tertiaryContainer, shape = CircleShape)
            ) {
                Text(
                    text = when (accountItem.detailType) {
                        DetailType.ACCOUNT -> stringResource(TextKey.account)
                        DetailType.CONTACT -> stringResource(TextKey.contact)
                        DetailType.BANK -> stringResource(TextKey.bank)
                        DetailType.CASH -> stringResource(TextKey.cashbox)
                        DetailType.WALLET -> stringResource(TextKey.wallet)
                        DetailType.PRODUCT -> stringResource(TextKey.product)
                        DetailType.SERVICE -> stringResource(TextKey.service)
                        DetailType.SHAREHOLDER -> stringResource(TextKey.shareholder)
                        else -> ""
                    },
                    modifier = Modifier
                        .offset(y = 1.dp)
                        .padding(horizontal = 10.dp, vertical = 1.dp),
                    color = MaterialTheme.colorScheme.onTertiaryContainer,
                    fontSize = 12.sp,
                    textAlign = TextAlign.Center
                )
            }
            Spacer(modifier = Modifier.width(10.dp))
        }

        // The list is rebuilt on every composition, but each action lambda is remembered on its
        // callback and item. Both items are always present, and permissions only set their enabled
        // flag.
        val menuItems = mutableListOf(
            PopUpMenuItem(
                order = 1,
                id = PopUpItem.EDIT,
                label = stringResource(TextKey.edit),
                icon = PhosphorIcons.Regular.PencilSimple,
                color = MaterialTheme.colorScheme.onSurface,
                iconColor = MaterialTheme.colorScheme.onSurface,
                enabled = canEditAccount,
                action = remember(onEditClick, accountItem) {
                    {
                        // The menu is closed before the callback runs, so it is already hidden
                        // when navigation or the delete dialog takes over.
                        showDropdownMenu = false
                        onEditClick(accountItem.id)
                    }
                }
            ),
            PopUpMenuItem(
                order = 2,
                id = PopUpItem.DELETE,
                label = stringResource(TextKey.delete),
                icon = PhosphorIcons.Regular.Trash,
                color = MaterialTheme.colorScheme.error,
                iconColor = MaterialTheme.colorScheme.error,
                enabled = canDeleteAccount,
                action = remember(onDeleteClick, accountItem) {
                    {
                        showDropdownMenu = false
                        onDeleteClick(accountItem.id)
                    }
                }
            )
        )

        Box {
            SquareIconButton(
                modifier = Modifier.offset(x = (-4).dp),
                icon = PhosphorIcons.Regular.DotsThreeOutline,
                size = 30.dp,
                iconSize = 22.dp,
                tint = MaterialTheme.colorScheme.onSurfaceVariant,
                onClick = remember { { showDropdownMenu = true } }
            )
            // Putting the popup in the same Box as the button anchors it to the three-dots button.
            MyPopupMenu(
                menuItems = menuItems,
                expanded = showDropdownMenu,
                onDismiss = remember { { showDropdownMenu = false } },
            )
        }
    }
}

// Search field above the paged account tree, with refresh and retry wired to the paging list.
@Composable
private fun AccountContentBody(
    treeState: TreeExpansionState,
    accountLazyListState: LazyListState,
    accountList: LazyPagingItems<AccountItemResponse>,
    canEditAccount: Boolean,
    canDeleteAccount: Boolean,
    onEditClick: (AccountItemResponse) -> Unit,
    onDeleteClick: (AccountItemResponse) -> Unit,
    platform: Platform,
    searchTextField: FieldStates,
    paddingValue: PaddingValues
) {
    Column(
        modifier = Modifier.fillMaxSize().padding(paddingValue),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(Modifier.fillMaxWidth().padding(start = 15.dp, end = 15.dp, bottom = 10.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // A weight with fill = false combined with widthIn(max = 500.dp) lets the field grow
            // up to 500dp and stay centred in the row, without stretching across wide screens.
            CustomTextField(
                modifier = Modifier.weight(1f, fill = false).widthIn(max = 500.dp),
                containerColor = MaterialTheme.colorScheme.surfaceContainer,
                leadingIcon = PhosphorIcons.Duotone.MagnifyingGlass,
                focusRequester = searchTextField.focusRequester,
                singleLine = true,
                value = searchTextField.textField.value,
                placeholder = stringResource(TextKey.search),
                maxLength = 50,
                error = searchTextField.error.value,
                onValueChange = {
                    searchTextField.onValueChange(it)
                }
            )
        }

        // Uses the list state owned by AccountContent, so the scroll position is shared with the
        // add button. Each row gets edit and delete lambdas bound to its own item.
        TreeView(
            lazyTreeState = accountLazyListState,
            list = accountList,
            key = { it.id },
            expandedItems = treeState.expandedItems,
            searchExpandedItems = treeState.searchExpandedItems,
            onRefresh = {
                accountList.refresh()
            },
            onRetry = {
                accountList.retry()
            },
            emptyTitle = stringResource(TextKey.no_account_found),
            emptyDescription = stringResource(TextKey.tap_plus_to_add_an_account),
            platform = platform,
            nodeContent = { item ->
               AccountItemRow(item, { onEditClick(item) }, { onDeleteClick(item) }, canEditAccount, canDeleteAccount)
            }
        )
    }
}

// Wrappers that re-run the account content, delete dialog, account chooser and
// preview, plus a small item-selection helper. AccountContent, DeleteAccountDialog,
// AccountChooseScreen and Preview are declared elsewhere in this file.

@Composable
private fun accountContentRecompose(
    accountList: LazyPagingItems<AccountItemResponse>,
    canSaveAccount: Boolean,
    canEditAccount: Boolean,
    canDeleteAccount: Boolean,
    onSearchText: (String) -> Unit,
    onBackClick: () -> Unit,
    onItemClick: (AccountItemResponse?) -> Unit,
    onAddButtonClick: () -> Unit,
    onEditClick: (Long) -> Unit,
    onDeleteClick: (Long?) -> Unit,
    bottomSheetContent: @Composable () -> Unit,
    platform: Platform
) {
    // Arguments are passed by position, so they must keep the exact parameter order of
    // AccountContent.
    AccountContent(
        accountList,
        canSaveAccount,
        canEditAccount,
        canDeleteAccount,
        onSearchText,
        onBackClick,
        onItemClick,
        onAddButtonClick,
        onEditClick,
        onDeleteClick,
        bottomSheetContent,
        platform
    )
}

@Composable
private fun deleteAccountDialogRecompose(
    showDialog: MutableState<Boolean>,
    accountIdRequest: AccountIdRequest,
    viewModel: AccountViewModel,
    mySnackBar: StackedSnakbarHostState,
    onDone: () -> Unit
) {
    // Forwards by position in DeleteAccountDialog's parameter order, with the view model and
    // snackbar host given explicitly instead of taken from the defaults.
    DeleteAccountDialog(
        showDialog,
        accountIdRequest,
        viewModel,
        mySnackBar,
        onDone
    )
}

@Composable
private fun accountChooseScreenRecompose(
    modifier: Modifier,
    expanded: Boolean,
    searchText: String,
    refreshTrigger: Int,
    onAccountSelected: (AccountItemResponse) -> Unit,
    accountsKey: List<AccountKey>,
    detailTypes: List<DetailType>,
    excludeAccountsKey: List<AccountKey>,
    allowAllSelection: Boolean,
    defaultExpandLevel: Int,
    viewModelKey: String,
    viewModel: AccountViewModel
) {
    // The lists and the key are non-null here, so filters set through this wrapper are never
    // cleared by null.
    AccountChooseScreen(
        modifier,
        expanded,
        searchText,
        refreshTrigger,
        onAccountSelected,
        accountsKey,
        detailTypes,
        excludeAccountsKey,
        allowAllSelection,
        defaultExpandLevel,
        viewModelKey,
        viewModel
    )
}

/**
 * Decides what a tap on a chooser node does. When allowAllSelection is true, every node is
 * reported. Otherwise, a non-selectable node with children expands or collapses through toggle,
 * and a non-selectable leaf ignores the tap.
 */
private fun accountChooseScreenItemSelect(
    allowAllSelection: Boolean,
    onAccountSelected: (AccountItemResponse) -> Unit,
    item: AccountItemResponse,
    toggle: () -> Unit
) {
    // For example, with allowAllSelection false, a group node whose isSelectable is false and
    // which has two children toggles open instead of being picked.
    val isSelectable = if (allowAllSelection) true else item.isSelectable

    if (isSelectable) {
        onAccountSelected(item)
    } else if (item.children.isNullOrEmpty().not()) {
        toggle()
    }
}

// Second restart point of the account chooser.
@Composable
private fun accountChooseScreenRecomposeEnd(
    modifier: Modifier,
    expanded: Boolean,
    searchText: String,
    refreshTrigger: Int,
    onAccountSelected: (AccountItemResponse) -> Unit,
    accountsKey: List<AccountKey>,
    detailTypes: List<DetailType>,
    excludeAccountsKey: List<AccountKey>,
    allowAllSelection: Boolean,
    defaultExpandLevel: Int,
    viewModelKey: String,
    viewModel: AccountViewModel
) {
    // Same positional forwarding as the wrapper above, so it must also keep AccountChooseScreen's
    // parameter order.
    AccountChooseScreen(
        modifier,
        expanded,
        searchText,
        refreshTrigger,
        onAccountSelected,
        accountsKey,
        detailTypes,
        excludeAccountsKey,
        allowAllSelection,
        defaultExpandLevel,
        viewModelKey,
        viewModel
    )
}

@Composable
private fun previewRecompose() {
    // Renders the same themed AccountScreen as Preview, with the same Koin and composition-local
    // requirements.
    Preview()
}
