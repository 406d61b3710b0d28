/*
 * Builds the money source list screen and a compact source chooser, both on a SourceViewModel
 * whose filterConfigs map drives its paged sourceDataPaging flow. SourceScreen turns the access
 * profile, the filter map and the navigation controllers into remembered callbacks, and passes
 * them through adapter overloads of SourceContent down to SourceContentBody, which draws a search
 * field, a row of type chips and a paged grid. Either screen changes what the list loads by
 * writing a filter entry, whether from the search text, a type chip or an initial type. Deletion
 * goes through selectedId and showDeleteDialog: a menu click sets both, SourceListContent then
 * shows DeleteSourceDialog, and a successful delete refreshes the same list. Many private
 * functions here only rename arguments onto components and models imported from the ui packages.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.source

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.navigation.NavHostController
import androidx.paging.compose.collectAsLazyPagingItems
import com.garvatia.aino.data.di.BusinessValue
import com.garvatia.aino.data.model.SourceItemResponse
import com.garvatia.aino.data.model.SourceType
import com.garvatia.aino.kmp.LocalBusinessNavController
import com.garvatia.aino.kmp.LocalMainNavController
import com.garvatia.aino.kmp.extentions.HandlePagingError
import com.garvatia.aino.kmp.extentions.OnResume
import com.garvatia.aino.kmp.navigation.Routes
import com.garvatia.aino.kmp.ui.model.columns.SourceFilter
import com.garvatia.aino.kmp.ui.viewmodel.SourceViewModel
import com.garvatia.aino.platform.getPlatform
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.paging.compose.LazyPagingItems
import com.garvatia.aino.data.model.Platform
import com.garvatia.aino.kmp.ui.component.rememberTextField
import com.garvatia.aino.kmp.ui.component.screenContentMaxWidth
import com.garvatia.aino.kmp.ui.utils.paddingEndPortraitTop
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import com.garvatia.aino.data.model.FilterType
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.DropdownSourceType
import com.garvatia.aino.kmp.ui.component.ScrollLazyRow
import com.garvatia.aino.kmp.ui.component.Table
import com.garvatia.aino.kmp.ui.model.FilterMutableItem
import com.garvatia.aino.kmp.ui.model.ListViewType
import com.garvatia.aino.kmp.ui.utils.stringResource
import androidx.compose.ui.tooling.preview.Preview
import com.garvatia.aino.data.model.State
import com.garvatia.aino.kmp.ui.theme.AinoTheme
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.Text
import com.garvatia.aino.kmp.ui.component.ClickBox
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.shape.RoundedCornerShape
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.MagnifyingGlass
import com.garvatia.aino.kmp.ui.component.CustomTextField
import com.garvatia.aino.kmp.ui.component.FieldStates
import com.garvatia.aino.kmp.ui.component.isLessThanOrEqualTo
import com.garvatia.aino.kmp.ui.model.WindowType
import com.garvatia.aino.kmp.ui.theme.LocalWindowSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalTextStyle
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.sp
import com.adamglin.phosphoricons.Fill
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.fill.Vault
import com.adamglin.phosphoricons.fill.Wallet
import com.adamglin.phosphoricons.regular.DotsThreeOutline
import com.adamglin.phosphoricons.regular.PencilSimple
import com.adamglin.phosphoricons.regular.Trash
import com.garvatia.aino.data.model.BankName
import com.garvatia.aino.kmp.ui.component.MyPopupMenu
import com.garvatia.aino.kmp.ui.component.SquareIconButton
import com.garvatia.aino.kmp.ui.component.formatCurrency
import com.garvatia.aino.kmp.ui.model.BankDetails
import com.garvatia.aino.kmp.ui.model.PopUpItem
import com.garvatia.aino.kmp.ui.model.PopUpMenuItem
import com.garvatia.aino.platform.getFontOcra
import sh.calvin.reorderable.ReorderableCollectionItemScope
import androidx.compose.runtime.DisposableEffect
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.ErrorThrowable
import com.garvatia.aino.data.model.SourceIdRequest
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.kmp.LocalRootNavController
import com.garvatia.aino.kmp.extentions.handleErrorResponse
import com.garvatia.aino.kmp.navigation.ScreenHelper
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnackbarDuration
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnakbarHostState
import com.garvatia.aino.kmp.ui.model.DialogType
import com.garvatia.aino.kmp.ui.screen.dialog.ConfirmDialog
import com.garvatia.aino.kmp.ui.theme.LocalSnackBarHostState
import com.garvatia.aino.kmp.ui.utils.errorMessage
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.graphics.Shape
import com.garvatia.aino.data.model.BusinessAccessProfileResponse
import com.garvatia.aino.kmp.ui.component.AddFloatingButton
import com.garvatia.aino.kmp.ui.component.AppBar
import com.garvatia.aino.kmp.ui.component.isScrollingUp
import com.garvatia.aino.platform.getBankDetails

// Wires the filter, paging list, permissions and navigation callbacks together
// and passes them to SourceContent.
@Composable
fun SourceScreen(
    initialSourceType: SourceType? = null,
    viewModel: SourceViewModel = koinViewModel(),
    businessNavController: NavHostController = LocalBusinessNavController.current,
    mainNavController: NavHostController = LocalMainNavController.current,
    businessValue: BusinessValue = koinInject()
) {
    // This LazyPagingItems is the one instance the whole screen uses: it is refreshed on resume,
    // refreshed after a delete and shown by the grid, so these actions all reload the same list.
    val sourceList = viewModel.sourceDataPaging.collectAsLazyPagingItems()
    // This is the view model's mutable filter map. Writing an entry's value or filterType state is
    // what changes the loaded list, and sourceType below is read back from the same map.
    val filterConfigs = viewModel.filterConfigs
    // The flag is saved across recreation, so the initial type is applied only once, and a chip
    // the user picks later is not overwritten when the screen is rebuilt.
    val initialSourceTypeApplied = rememberSaveable { mutableStateOf(false) }

    // The effect is keyed on initialSourceType, so a new value restarts it, but the saved flag
    // still stops it after the first application.
    LaunchedEffect(initialSourceType) {
        if (!initialSourceTypeApplied.value) {
            // A null initial type writes nothing, yet the flag below is still set, so the list
            // keeps whatever type filter the view model already holds.
            initialSourceType?.let { sourceType ->
                filterConfigs[SourceFilter.SourceType]?.let { filter ->
                    filter.value?.value = sourceType.name
                }
            }
            initialSourceTypeApplied.value = true
        }
    }

    // This is the id of the source chosen for deletion. It is saved across recreation, while
    // showDeleteDialog below uses plain remember and starts false again.
    val selectedId = rememberSaveable { mutableStateOf<Long?>(null) }
    val showDeleteDialog = remember { mutableStateOf(false) }
    sourceList.HandlePagingError()

    // Reads the type filter back as an enum. A null, blank or unknown name gives null, which
    // matches the chips' all entry. For example, "CASH" gives SourceType.CASH, and "" or "XYZ"
    // gives null.
    val sourceType = filterConfigs[SourceFilter.SourceType]?.value?.value
        ?.takeIf { it.isNotBlank() }
        ?.let { runCatching { SourceType.valueOf(it) }.getOrNull() }
    // These are the sets of source types the access profile allows to save, edit and delete. An
    // empty save set hides the add button and also stops navigation in onAddClick.
    val allowedSaveSourceTypes = businessValue.accessProfile.allowedSourceSaveTypes()
    val allowedEditSourceTypes = businessValue.accessProfile.allowedSourceEditTypes()
    val allowedDeleteSourceTypes = businessValue.accessProfile.allowedSourceDeleteTypes()
    val canSave = allowedSaveSourceTypes.isNotEmpty()
    val platform = getPlatform()
    // Each callback below is remembered with the values it captures as keys, so SourceContent
    // receives the same lambda instance across recompositions until one of those keys changes.
    val onSourceTypeSelected = remember(filterConfigs) {
        val updateFilter: (SourceType?) -> Unit = { type -> filterConfigs.applySourceTypeFilter(type) }
        updateFilter
    }
    // Edit permission is checked per item: it is true only when the item's type is in the allowed
    // edit set.
    val isEditable = remember(allowedEditSourceTypes) {
        val checkEditable: (SourceItemResponse) -> Boolean = { item ->
            allowedEditSourceTypes.isSourceEditable(item)
        }
        checkEditable
    }
    // Delete permission follows the same rule, checked against the allowed delete set.
    val isDeletable = remember(allowedDeleteSourceTypes) {
        val checkDeletable: (SourceItemResponse) -> Boolean = { item ->
            allowedDeleteSourceTypes.isSourceDeletable(item)
        }
        checkDeletable
    }
    // Search text becomes a CONTAINS match on the Name filter, and blank text clears it.
    val onSearchTextChanged = remember(filterConfigs) {
        val updateSearch: (String) -> Unit = { text -> filterConfigs.updateSourceSearch(text) }
        updateSearch
    }
    // Back pops the business navigation graph rather than the main one.
    val onBackClick = remember(businessNavController) {
        val navigateBack: () -> Unit = { businessNavController.navigateUp() }
        navigateBack
    }
    // Editing opens the OperationSource route on the main controller with the item's id and type
    // name.
    val onSourceEdit = remember(mainNavController) {
        val openEdit: (SourceItemResponse) -> Unit = { item ->
            mainNavController.openSourceEdit(item)
        }
        openEdit
    }
    // The callback is also keyed on sourceType, so the route gets the currently filtered type.
    // With the chip on CASH it navigates with sourceType "CASH"; under all it passes null.
    val onAddClick = remember(allowedSaveSourceTypes, mainNavController, sourceType) {
        val openAdd: () -> Unit = {
            if (allowedSaveSourceTypes.isNotEmpty()) {
                // A new source opens on the filter's type; under "all" the form offers the choice.
                mainNavController.navigate(Routes.OperationSource(sourceType = sourceType?.name))
            }
        }
        openAdd
    }
    // Opening a source navigates the business graph to the SourceView route for its id.
    val onSourceOpen = remember(mainNavController) {
        val openSource: (SourceItemResponse) -> Unit = { item ->
            businessNavController.openSourceItem(item)
        }
        openSource
    }
    // A delete request records the id and shows the dialog. A null id clears the selection and
    // hides the dialog.
    val onSourceDelete = remember(selectedId) {
        val requestDelete: (Long?) -> Unit = { id ->
            showDeleteDialog.requestSourceDelete(selectedId, id)
        }
        requestDelete
    }
    // Refreshes the list each time the screen resumes, so sources changed on other screens appear
    // on return.
    val onResume = remember(sourceList) {
        val refreshSources = suspend { sourceList.refresh() }
        refreshSources
    }
    // Passed down as the Scaffold's bottomBar slot. It draws nothing until a source is selected
    // for deletion, and then it hosts the confirm dialog.
    val content = @Composable {
        SourceListContent(
            showDeleteDialog = showDeleteDialog,
            selectedId = selectedId,
            sourceList = sourceList
        )
    }

    // This call resolves to the private adapter overload below, which renames these callbacks onto
    // the public SourceContent parameters.
    SourceContent(
        sourceType = sourceType,
        onSourceTypeSelected = onSourceTypeSelected,
        sourceList = sourceList,
        canSave = canSave,
        isEditable = isEditable,
        isDeletable = isDeletable,
        onSearchTextChanged = onSearchTextChanged,
        onBackClick = onBackClick,
        onSourceEdit = onSourceEdit,
        onAddClick = onAddClick,
        onSourceOpen = onSourceOpen,
        onSourceDelete = onSourceDelete,
        content = content,
        platform = platform
    )
    // Registers refreshSources to run whenever the screen resumes.
    OnResume(onResume)
}

/**
 * This is the public list layout. Every callback is optional and defaults either to a no-op or to
 * allowing the action, so callers pass only what they need. It owns the grid, search field and
 * type row states.
 */
@Composable
fun SourceContent(
    sourceType: SourceType? = null,
    onTypeClick: ((SourceType?) -> Unit)? = { },
    sourceList: LazyPagingItems<SourceItemResponse>,
    canAddSource: Boolean = true,
    canEditSource: ((SourceItemResponse) -> Boolean)? = {
        true
    },
    canDeleteSource: ((SourceItemResponse) -> Boolean)? = {
        true
    },
    onSearchText: (String) -> Unit = {
        //Do Nothing
    },
    onBackClick: (() -> Unit)? = {},
    onItemClick: ((SourceItemResponse) -> Unit)? = {

    },
    onAddButtonClick: (() -> Unit)? = {},
    onEditClick: ((SourceItemResponse) -> Unit)? = {},
    onDeleteClick: ((Long) -> Unit)? = {},
    bottomSheetContent: @Composable () -> Unit = {},
    platform: Platform? = Platform.UNKNOW,
) {
    // The grid state is held here because the add button also reads it to show or hide itself
    // while scrolling.
    val sourceLazyGridState = rememberLazyGridState()
    // Search field state: the body writes typed text into it, and the effect below reads it back.
    val searchTextField = rememberTextField()
    val typeLazyListState = rememberLazyListState()

    // Report the current search text whenever it changes.
    LaunchedEffect(searchTextField.textField.value.text) {
        // The effect also runs on first composition with the starting text, so in SourceScreen a
        // blank search writes a cleared Name filter as soon as the screen opens.
        onSearchText(searchTextField.textField.value.text)
    }

    // The outer column fills the screen in the surface colour and centres the Scaffold, whose
    // width is capped by screenContentMaxWidth.
    Column(
        modifier = paddingEndPortraitTop(
            Modifier
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.surface),
        ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The bottomBar receives the caller's content slot, which SourceScreen uses for the delete
        // dialog. The floating button reads the grid's scroll state on each recomposition.
        Scaffold(
            modifier = Modifier
                .fillMaxHeight()
                .screenContentMaxWidth(),
            topBar = {
                SourceTopAppBar(
                    onBackClick = onBackClick ?: {}
                )
            },
            bottomBar = bottomSheetContent,
            floatingActionButton = {
                SourceAddFloatActionButton(
                    hidden = sourceLazyGridState.isScrollingUp(),
                    onAddClick = onAddButtonClick ?: {},
                    canAddSource = canAddSource
                )
            },
            containerColor = MaterialTheme.colorScheme.background,
        ) { paddingValues ->
            SourceContent(
                modifier = Modifier.padding(top = paddingValues.calculateTopPadding()),
                typeModifier = Modifier.padding(horizontal = 8.dp),
                sourceModifier = Modifier.padding(horizontal = 8.dp),
                typeLazyListState = typeLazyListState,
                onTypeClick = onTypeClick,
                searchTextField =
                searchTextField
                    .setLabel("Search")
                    .setImeAction(ImeAction.Search),
                sourceType = sourceType,
                sourceLazyGridState = sourceLazyGridState,
                sourceList =
                sourceList,
                onItemClick = onItemClick ?: {},
                canEditSource = canEditSource,
                canDeleteSource = canDeleteSource,
                onEditClick = { onEditClick?.invoke(it) },
                onDeleteClick = { onDeleteClick?.invoke(it) },
                contentPadding =
                PaddingValues(
                    bottom = paddingValues.calculateBottomPadding()
                ),
                platform = platform
            )
        }
    }
}

/**
 * This is a compact picker: a type row, shown only in ALL mode, above a paged list of sources.
 * Tapping a row hands that source to onSourceSelected. viewModelKey selects a keyed view model
 * instance, so each key keeps its own filters.
 */
@Composable
fun SourceChooseScreen(
    modifier: Modifier = Modifier,
    expanded: Boolean,
    searchText: String,
    refreshTrigger: Int = 0,
    onSourceSelected: (SourceItemResponse) -> Unit,
    viewModelKey: String? = null,
    viewModel: SourceViewModel = koinViewModel(key = viewModelKey),
    sourceType: DropdownSourceType = DropdownSourceType.ALL
) {
    // Becomes true the first time the chooser is expanded; data is only collected after that.
    var shouldCollect by remember { mutableStateOf(false) }
    // Once set, shouldCollect stays true when the chooser collapses, so reopening does not rebuild
    // the list from scratch. It resets only when this composable leaves composition.
    LaunchedEffect(expanded) {
        if (expanded) {
            shouldCollect = true
        }
    }

    val filterConfigs = viewModel.filterConfigs
    // ALL follows the view model's own type filter so that the chips can change it. The other
    // dropdown types pin the filter to one fixed type name.
    val sourceTypeFromVm = when (sourceType) {
        DropdownSourceType.ALL -> filterConfigs[SourceFilter.SourceType]?.value?.value
        DropdownSourceType.BANK -> "BANK"
        DropdownSourceType.CASH -> "CASH"
        DropdownSourceType.WALLET -> "WALLET"
    }
    // Parsed as in SourceScreen: "BANK" gives SourceType.BANK, while a blank or unknown name gives
    // null, meaning no type filter.
    val selectedTypeFromVm = sourceTypeFromVm
        ?.takeIf { it.isNotBlank() }
        ?.let { name -> runCatching { SourceType.valueOf(name) }.getOrNull() }
    val effectiveSearchText = searchText
    // Filters are written only after the first expand, so a chooser that has never been opened
    // leaves the view model untouched.
    LaunchedEffect(effectiveSearchText, shouldCollect) {
        if (shouldCollect) {
            filterConfigs.applySourceNameFilter(effectiveSearchText)
        }
    }
    // In ALL mode this writes back the value it just read, which also sets the filter type to
    // EQUALS. In a fixed mode it pins the chosen type.
    LaunchedEffect(selectedTypeFromVm, shouldCollect) {
        if (shouldCollect) {
            filterConfigs.applySourceTypeFilter(selectedTypeFromVm)
        }
    }

    // Nothing is collected or drawn before the first expand, because collectAsLazyPagingItems
    // below starts loading pages.
    if (!shouldCollect) return
    val sourceList = viewModel.sourceDataPaging.collectAsLazyPagingItems()
    // A refreshTrigger above zero reloads the list each time it changes, for example going from 1
    // to 2. The effect also runs on the first collecting composition, so a trigger already above
    // zero refreshes once then. A value of 0 never refreshes.
    LaunchedEffect(refreshTrigger, shouldCollect) {
        if (!shouldCollect) return@LaunchedEffect
        if (refreshTrigger > 0) {
            sourceList.refresh()
        }
    }
    val platform = getPlatform()

    val sourceTypeLazyListState = androidx.compose.foundation.lazy.rememberLazyListState()
    val sourceLazyListState = androidx.compose.foundation.lazy.rememberLazyListState()
    // The labels go through stringResource, so the list is rebuilt on each composition in the
    // current language.
    val sourceGroupList = getSourceGroupList()

    Column(
        modifier = modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.surface)
    ) {
        // Only ALL mode lets the user switch types; a fixed mode shows the list on its own.
        if (sourceType == DropdownSourceType.ALL) {
            ScrollLazyRow(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 12.dp),
                state = sourceTypeLazyListState,
            ) {
                sourceTypeRowContent(
                    sourceGroupList = sourceGroupList,
                    filterConfigs = filterConfigs,
                    selectedTypeFromVm = selectedTypeFromVm,
                )
            }
        }
        // A plain list of select-mode rows without totals or filters. The key lambda uses peek, so
        // building keys does not trigger page loads. A source without an id gets key 0, and an
        // unloaded row gets its index as key.
        Table<SourceItemResponse, SourceFilter>(
            modifier = Modifier.fillMaxWidth().weight(1f),
            columnSpacing = 12.dp,
            lazyListState = sourceLazyListState,
            sourceList = sourceList,
            getKey = { it.sourceId ?: 0L },
            listViewType = ListViewType.LIST,
            onRefresh = { sourceList.refresh() },
            onRetry = { sourceList.retry() },
            itemContent = { reorderableItem, item ->
                sourceItemContent(
                    reorderableItem = reorderableItem,
                    item = item,
                    onSourceSelected = onSourceSelected,
                )
            },
            emptyText = stringResource(TextKey.no_money_source_found),
            showTotal = false,
            platform = platform,
            filters = null
        )
    }
}

// Sets the name filter to "contains" the query, or clears it when the query is blank.
private fun Map<SourceFilter, FilterMutableItem>.applySourceNameFilter(query: String) {
    // A map without a Name entry is left unchanged. For example, "  " stores null, while "bank"
    // stores "bank" with CONTAINS.
    this[SourceFilter.Name]?.let { filter ->
        filter.filterType.value = FilterType.CONTAINS
        filter.value.value = query.ifBlank { null }
    }
}

// Sets the source type filter to "equals" the given type, or clears it when the type is null.
private fun Map<SourceFilter, FilterMutableItem>.applySourceTypeFilter(type: SourceType?) {
    // Null stores no type, which matches getSourceGroupList's all entry. BANK stores "BANK" with
    // EQUALS.
    this[SourceFilter.SourceType]?.let { filter ->
        filter.filterType.value = FilterType.EQUALS
        filter.value.value = type?.name
    }
}

// Groups a 16-digit card number into blocks of four; anything else is returned unchanged.
fun String.formatCard(): String {
    // Example: "6363-1234-5678-1234" keeps its 16 digits and becomes "6363 1234 5678 1234". An
    // input with 15 digits is returned with its original separators.
    val digitsOnly = filter { it.isDigit() }
    return if (digitsOnly.length == 16) digitsOnly.chunked(4).joinToString(" ") else this
}

/**
 * This order is the chip order: all, bank, cashbox, wallet. The all entry has a null type, which
 * is how both selection and the filter express "no type".
 */
@Composable
fun getSourceGroupList(): List<SourceGroupType> = listOf(
    SourceGroupType(stringResource(TextKey.all), null),
    SourceGroupType(stringResource(TextKey.bank), SourceType.BANK),
    SourceGroupType(stringResource(TextKey.cashbox), SourceType.CASH),
    SourceGroupType(stringResource(TextKey.wallet), SourceType.WALLET)
)

/* Left out: previews SourcePayBottomSheetSection with SourceResponse, BankAccountResponse and SourceLightResponse, which no file defines.
@Preview
@Composable
private fun Preview() {
    AinoTheme {
        // The sheet-visibility and selection flags are held with remember, so they survive
        // recomposition inside the preview.
        SourcePayBottomSheetSection(
            sourceWalletState = State(
                data = SourceResponse(
                    totalBalance = 1200.0,
                    debtCash = 15.0,
                    unusedBalance = 1100.0
                )
            ),
            sourceBankAccountState = State(
                data = listOf(
                    BankAccountResponse(
                        id = 1,
                        name = null,
                        accountNumber = "1234567890",
                        cardNumber = "6363123456781234",
                        shebaNumber = "IR000000000000000000000000",
                        balance = 22.0,
                        debt = null,
                        isDefault = true,
                        bank = SourceItemResponse(
                            id = 1,
                            fullName = "سامان"
                        )
                    ),
                    BankAccountResponse(
                        id = 1,
                        name = null,
                        accountNumber = "1234567890",
                        cardNumber = "6363123456781232",
                        shebaNumber = "IR000000000000000000000000",
                        balance = 35.0,
                        debt = null,
                        isDefault = true,
                        bank = SourceItemResponse(
                            id = 1,
                            fullName = "ملی"
                        )
                    )
                )
            ),
            sourceCashBoxState = State(
                data = SourceLightResponse(balance = 65.0)
            ),
            showPosBottomSheet = remember { mutableStateOf(false) },
            showCashBoxBottomSheet = remember { mutableStateOf(false) },
            onWalletRowClick = {},
            onPosRowClick = {},
            onCashRowClick = {},
            onPosItemClick = {},
            isSelf = true,
            selectedSourceType = remember { mutableStateOf(null) },
            onSelfCardClick = {}
        )
    }
}
*/

// Composables that draw the source type chips and the source list items. The other
// members of this file are declared elsewhere.
// Used here, declared elsewhere:
//   @Composable fun SourceListItemContent(item: SourceItemResponse, onDeleteClick: (SourceItemResponse) -> Unit, onItemClick: (SourceItemResponse) -> Unit, onEditClick: (SourceItemResponse) -> Unit, canEdit: Boolean, canDelete: Boolean, selected: Boolean)
@Composable
private fun ColumnScope.SourceTypeLabel(item: SourceGroupType, sourceType: SourceType?) {
    // The label turns onPrimaryContainer when this chip's type equals the selected one, matching
    // the primaryContainer background set in SourceGroupItem.
    Box(
        modifier = Modifier
            .height(45.dp)
            .padding(horizontal = 15.dp),
        contentAlignment = Alignment.Center
    ) {
        Text(
            item.name,
            color = if (sourceType == item.type) MaterialTheme.colorScheme.onPrimaryContainer else MaterialTheme.colorScheme.onSurface
        )
    }
}

@Composable
private fun LazyItemScope.SourceGroupItem(
    sourceGroupList: List<SourceGroupType>,
    sourceType: SourceType?,
    onTypeClick: (SourceType?) -> Unit,
    index: Int,
) {
    val item = sourceGroupList[index]

    // The click lambda is remembered per callback and item, so the chip keeps the same lambda
    // across recompositions.
    ClickBox(
        modifier = Modifier.padding(bottom = 10.dp),
        cornerRadius = 16.dp,
        color = if (sourceType == item.type) MaterialTheme.colorScheme.primaryContainer else MaterialTheme.colorScheme.surfaceContainer,
        onClick = remember(onTypeClick, item) { { onTypeClick(item.type) } },
    ) {
        SourceTypeLabel(item, sourceType)
    }
    // The spacer after each chip gives the 10 dp gap to the next chip.
    Spacer(
        modifier = Modifier.width(10.dp)
    )
}

/**
 * The row is built as a 10 dp lead, then each chip followed by 10 dp, then a 5 dp tail, so it ends
 * with a 15 dp gap after the last chip.
 */
private fun LazyListScope.SourceTypeRow(
    sourceGroupList: List<SourceGroupType>,
    sourceType: SourceType?,
    onTypeClick: (SourceType?) -> Unit,
) {
    item {
        Spacer(modifier = Modifier.width(10.dp))
    }
    items(sourceGroupList.size) { index ->
        SourceGroupItem(sourceGroupList, sourceType, onTypeClick, index)
    }
    item {
        Spacer(modifier = Modifier.width(5.dp))
    }
}

/**
 * The grid key is the source id, used whenever the item at that index is loaded.
 */
private fun sourceItemKey(it: SourceItemResponse): Any {
    return it.id
}

/**
 * Evaluates both permission checks once for this item and passes the results to the row as
 * booleans.
 */
@Composable
private fun SourceListItem(
    onDeleteClick: (SourceItemResponse) -> Unit,
    onItemClick: (SourceItemResponse) -> Unit,
    onEditClick: (SourceItemResponse) -> Unit,
    canEditSource: (SourceItemResponse) -> Boolean,
    canDeleteSource: (SourceItemResponse) -> Boolean,
    item: SourceItemResponse
) {
    SourceListItemContent(
        item = item,
        onDeleteClick = onDeleteClick,
        onEditClick = onEditClick,
        canEdit = canEditSource(item),
        canDelete = canDeleteSource(item),
        onItemClick = onItemClick,
    )
}

// Content of SourceContent: the search field, the source type row and the source grid.
@Composable
private fun SourceContentBody(
    searchTextField: FieldStates,
    sourceType: SourceType?,
    sourceList: LazyPagingItems<SourceItemResponse>,
    typeLazyListState: LazyListState,
    sourceLazyGridState: LazyGridState,
    platform: Platform,
    onItemClick: (SourceItemResponse) -> Unit,
    onDeleteClick: (SourceItemResponse) -> Unit,
    onEditClick: (SourceItemResponse) -> Unit,
    onTypeClick: (SourceType?) -> Unit,
    canEditSource: (SourceItemResponse) -> Boolean,
    canDeleteSource: (SourceItemResponse) -> Boolean,
    paddingValue: PaddingValues,
) {
    // The search row, type chips and grid are stacked from the top. paddingValue carries the
    // Scaffold's bottom inset so the last grid row clears the bottom bar.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(paddingValue),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 15.dp, end = 15.dp, bottom = 10.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A weight without fill lets the field shrink but never grow past 500 dp, so it stays
            // centred in wide windows. Typing and the clear button both write straight into the
            // field state, and the SourceContent effect forwards that text.
            CustomTextField(
                modifier = Modifier
                    .weight(1f, fill = false)
                    .widthIn(max = 500.dp),
                textFieldModifier = Modifier.heightIn(min = 55.dp),
                backgroundColor = MaterialTheme.colorScheme.surfaceContainer,
                showBorder = false,
                shape = RoundedCornerShape(16.dp),
                leadingIcon = PhosphorIcons.Duotone.MagnifyingGlass,
                iconClickable = false,
                focusRequester = searchTextField.focusRequester,
                singleLine = true,
                value = searchTextField.textField.value,
                placeholder = stringResource(TextKey.search),
                maxLength = 50,
                error = searchTextField.error.value,
                onValueChange = {
                    ::searchTextFieldChanged.invoke(
                        searchTextField,
                        it
                    )
                },
                onValueChangeAlt = {
                    ::searchTextFieldChangedAlt.invoke(
                        searchTextField,
                        it
                    )
                }
            )
        }

        // The type chips are built by sourceTypeRowItems, which runs SourceTypeRow with
        // onTypeClick so that a tap updates the type filter.
        val sourceGroupList = getSourceGroupList()
        ScrollLazyRow(
            modifier = Modifier.fillMaxWidth()
                .padding(
                    start = 0.dp,
                    top = 12.dp,
                    end = 0.dp,
                    bottom = 0.dp,
                ),
            state = typeLazyListState
        ) {
            sourceTypeRowItems(
                sourceGroupList,
                sourceType,
                onTypeClick,
                this,
            )
        }

        // The column count follows window width: up to MD gives one column, up to XL gives two,
        // and anything wider gives three.
        val columnsCount = when {
            LocalWindowSize.current.width.isLessThanOrEqualTo(WindowType.MD) -> 1
            LocalWindowSize.current.width.isLessThanOrEqualTo(WindowType.XL) -> 2
            else -> 3
        }

        // A grid with an empty-state title and a hint to add a source. Keys come from peek, so
        // unloaded cells use their index.
        Table(
            columns = columnsCount,
            listViewType = ListViewType.GRID,
            emptyTitle = stringResource(TextKey.no_money_source_found),
            emptyMessage = stringResource(TextKey.tap_plus_to_add_a_money_source),
            gridState = sourceLazyGridState,
            items = sourceList,
            itemKey = {
                sourceItemKey(it)
            },
            onRefresh = {
                sourceList.refresh()
            },
            onRetry = {
                sourceList.retry()
            },
            itemContent = { item ->
                SourceListItemContent(
                    item = item,
                    onDeleteClick = onDeleteClick,
                    onItemClick = onItemClick,
                    onEditClick = onEditClick,
                    canEditSource = {
                        canEditSource(it)
                    },
                    canDeleteSource = {
                        canDeleteSource(it)
                    }
                )
            },
            platform = platform
        )
    }
}

// Content of one row in the source list: icon, name, accounting code, account and card number,
// balance and the edit/delete action menu.
@Composable
private fun ColumnScope.SourceListItemClickContent(
    rowHeight : Dp,
    isSelectScreen: Boolean,
    item: SourceItemResponse,
    detail : BankDetails,
    canEditSource: Boolean,
    canDeleteSource: Boolean,
    onEditClick: (SourceItemResponse) -> Unit,
    onDeleteClick: (Long) -> Unit,
    showMenu: MutableState<Boolean>,
) {
    // The Box holds the row and, outside the select screen, the menu button at its bottom end.
    // rowHeight is only a minimum: 60 dp in the chooser and 110 dp in the list.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .heightIn(min = rowHeight),
        contentAlignment = Alignment.Center
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 10.dp, vertical = 15.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Spacer(modifier = Modifier.width(2.dp))
            val fontSize = 15.sp
            // Cash and wallet sources use Phosphor icons at 40 dp, while bank logos from
            // detail.image are drawn at 50 dp. All of them use the bank's tint.
            val iconSize = if (item.image in listOf(BankName.CASH, BankName.WALLET)) 40.dp else 50.dp
            Icon(
                modifier = Modifier
                    .padding(start = 5.dp)
                    .size(iconSize),
                painter = when (item.image) {
                    BankName.CASH -> rememberVectorPainter(image = PhosphorIcons.Fill.Vault)
                    BankName.WALLET -> rememberVectorPainter(image = PhosphorIcons.Fill.Wallet)
                    else -> detail.image
                },
                contentDescription = null,
                tint = detail.color,
            )
            Spacer(modifier = Modifier.width(14.dp))
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.Start
            ) {
                Row(
                    modifier = Modifier
                        .padding(bottom = 2.dp)
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // The name takes all remaining width, so the accounting code badge always
                    // stays at the end of the line.
                    Text(
                        modifier = Modifier
                            .weight(1f),
                        text = item.name,
                        color = detail.color,
                        fontSize = fontSize,
                        style = MaterialTheme.typography.titleMedium
                    )
                    Box(
                        modifier = Modifier
                            .padding(start = 10.dp)
                            .background(detail.boxBackgroundColor, CircleShape),
                        contentAlignment = Alignment.TopStart
                    ){
                        // The accounting code is padded to four digits: 7 shows as "0007", and
                        // 12345 stays "12345".
                        Text(
                            modifier = Modifier
                                .offset(y = 1.dp)
                                .padding(horizontal = 10.dp, vertical = 1.dp),
                            text = item.accountingCode.toString().padStart(4, '0'),
                            color = detail.color,
                            fontSize = 12.sp,
                            textAlign = TextAlign.Center,
                        )
                    }
                }
                // The account number line appears only for bank sources with a non-blank number,
                // and never in the chooser.
                if (item.type == SourceType.BANK && item.accountNo.isNotBlank() && !isSelectScreen) {
                    Text(
                        modifier = Modifier
                            .padding(top = 3.dp)
                            .fillMaxWidth(),
                        text = "${stringResource(TextKey.account_number)}: ${item.accountNo}",
                        color = detail.color.copy(alpha = 0.72f),
                        style = MaterialTheme.typography.bodySmall,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                }
                // For the card line, hyphens are stripped before formatCard, then the text is
                // forced left-to-right in the getFontOcra font so the digit groups keep their
                // order in right-to-left layouts.
                if (item.type == SourceType.BANK && item.cardNo.isNotEmpty() && !isSelectScreen) {
                    Text(
                        modifier = Modifier
                            .padding(vertical = 12.dp),
                        text = item.cardNo.replace("-", "").formatCard(),
                        color = detail.color,
                        fontSize = 16.sp,
                        fontFamily = getFontOcra(),
                        style = LocalTextStyle.current.copy(
                            textDirection = TextDirection.Ltr
                        )
                    )
                }
                // The balance is the item's inventory passed through formatCurrency with the flags
                // false and true, and it is cut with an ellipsis when too long.
                Text(
                    modifier = Modifier
                        .padding(top = 2.dp)
                        .fillMaxWidth(),
                    text = item.inventory.formatCurrency(false, true),
                    color = detail.color,
                    fontSize = 14.sp,
                    overflow = TextOverflow.Ellipsis
                )
            }
        }
        // The menu appears only in the list screen; in the chooser the whole row is just a
        // selection target.
        if (!isSelectScreen) {
            Box(
                modifier = Modifier.align(Alignment.BottomEnd),
                contentAlignment = Alignment.TopStart
            ) {
                // The button only sets showMenu, which SourceListItemContent owns, so the menu's
                // open state lives with the row.
                SquareIconButton(
                    modifier = Modifier.offset(x = (-4).dp),
                    icon = PhosphorIcons.Regular.DotsThreeOutline,
                    sizeButton = 40.dp,
                    sizeIcon = 22.dp,
                    color = detail.color,
                    onClick = remember { { showMenu.value = true } }
                )
                // Edit and delete always appear in the menu; isEnable switches them off when
                // permission is lacking. Each click closes the menu before calling back.
                val itemEdit = PopUpMenuItem(
                    id = 1,
                    type = PopUpItem.EDIT,
                    title = stringResource(TextKey.edit),
                    icon = PhosphorIcons.Regular.PencilSimple,
                    textColor = MaterialTheme.colorScheme.onSurface,
                    iconColor = MaterialTheme.colorScheme.onSurface,
                    isEnable = canEditSource,
                    onClick = remember(onEditClick, item) { {
                        showMenu.value = false
                        onEditClick(item)
                    } }
                )
                val itemDelete = PopUpMenuItem(
                    id = 2,
                    type = PopUpItem.DELETE,
                    title = stringResource(TextKey.delete),
                    icon = PhosphorIcons.Regular.Trash,
                    textColor = MaterialTheme.colorScheme.error,
                    iconColor = MaterialTheme.colorScheme.error,
                    isEnable = canDeleteSource,
                    onClick = remember(onDeleteClick, item) { {
                        showMenu.value = false
                        // The id sent here is ignored by SourceListItemContent's wrapper, which
                        // calls its own callback with the whole item instead.
                        onDeleteClick(item.id)
                    } }
                )
                val popupMenuItemList = mutableListOf(
                    itemEdit,
                    itemDelete
                )
                // Dismissing the menu only closes it and triggers no action.
                MyPopupMenu(
                    itemList = popupMenuItemList,
                    isOpen = showMenu.value,
                    onDismiss = remember {{
                        showMenu.value = false
                    }},
                )
            }
        }
    }
}

// Label shown inside a source type chip of the chooser's type row.
@Composable
private fun ColumnScope.sourceChooseScreenItemLabel(
    item: SourceGroupType,
    selectedType: SourceType?
) {
    // This matches SourceTypeLabel: the text colour marks the chip whose type equals selectedType.
    Box(
        modifier = Modifier.height(45.dp).padding(horizontal = 15.dp),
        contentAlignment = Alignment.Center
    ) {

        Text(
            text = item.name,
            color = if (selectedType == item.type) {
                MaterialTheme.colorScheme.onPrimaryContainer
            } else MaterialTheme.colorScheme.onSurface,
        )
    }
}

// Row of source type chips; clicking a chip filters the list by that type.
private fun LazyListScope.sourceChooseScreenRowItems(
    sourceGroupList: List<SourceGroupType>,
    selectedType: SourceType?,
    filter: MutableMap<SourceFilter, FilterMutableItem>
) {
    // The layout is like SourceTypeRow, but each chip writes the type filter straight into the
    // map, and the row ends with 20 dp: 10 dp after the last chip plus the 10 dp tail.
    item {
        Spacer(modifier = Modifier.width(10.dp))
    }


    items(
        count = sourceGroupList.size,
    ) { index ->
        val item = sourceGroupList[index]
        // Clicking the all chip stores null and clears the type filter. Clicking a typed chip
        // stores its name with EQUALS, and the chooser's LaunchedEffect then sees the new type.
        ClickBox(
            modifier = Modifier.padding(bottom = 10.dp),
            shape = 16.dp,
            backgroundColor = if (selectedType == item.type) {
                MaterialTheme.colorScheme.primaryContainer
            } else MaterialTheme.colorScheme.surfaceContainer,
            onClick =
                {
                    applySourceTypeFilter(filter, item.type)
                }
        ) {
            sourceChooseScreenItemLabel(item, selectedType)
        }

        Spacer(modifier = Modifier.width(10.dp))
    }

    item {
        Spacer(modifier = Modifier.width(10.dp))
    }
}

// Key of a row in the chooser's source table.
private fun sourceChooseScreenItemKey(item: SourceItemResponse) = item.id

// Row of the chooser's source table; selecting it hands the source to the caller.
@Composable
private fun ReorderableCollectionItemScope.sourceChooseScreenTableItem(
    item: SourceItemResponse,
    onSourceSelected: (SourceItemResponse) -> Unit
) {
    // In select mode the row is shorter, with no account or card lines and no menu, and a tap
    // hands the source back to the caller.
    SourceListItemContent(
        item = item,
        onClick = { source -> onSourceSelected(source) },
        isSelectScreen = true,
    )
}

/*
 * Shows the confirmation dialog for deleting a money source, runs the delete request
 * and reports its result.
 */
@Composable
internal fun DeleteSourceDialog(
    showDialog: MutableState<Boolean> = mutableStateOf(false),
    sourceIdRequest: SourceIdRequest,
    viewModel: SourceViewModel = koinViewModel(),
    mySnackBar: StackedSnakbarHostState = LocalSnackBarHostState.current,
    onDone: () -> Unit = {}
) {
    // A saved flag for the confirm button's spinner; it is true while the delete request is
    // loading.
    val isDenyButtonLoading = rememberSaveable { mutableStateOf(false) }
    // The result of the view model's delete call, observed as Compose state. Its done flag marks a
    // result that has already been handled.
    val denyInviteData by viewModel.deleteSourceData
    val successMessage = stringResource(
        TextKey.value_deleted,
        stringResource(TextKey.money_source)
    )

    val screenHelper: ScreenHelper = koinInject()
    val mainNavController = LocalRootNavController.current
    val state = denyInviteData
    // An error that is not an ErrorThrowable falls back to an UnKnown status response, so a
    // message can still be built. Non-error states give a null response and an empty message.
    val errorResponse =
        if (state is State.Error) {
            (state.error as? ErrorThrowable)?.errorResponse ?: ErrorResponse(StatusResponse.UnKnown)
        } else {
            null
        }
    val errorMessage = errorResponse?.let { errorMessage(it) } ?: ""
    val localSnackBar = LocalSnackBarHostState.current

    // Runs whenever the result or the message changes. The done flag makes each success or error
    // act only once, so seeing the same result again does not repeat onDone or the snackbar.
    DisposableEffect(state, errorMessage) {
        when (state) {
            is State.Empty -> {}
            is State.Loading -> isDenyButtonLoading.value = true
            is State.Success<*> -> {
                // The success steps run in this order: stop the spinner, close the dialog, call
                // onDone (SourceListContent uses it to refresh the list), show the snackbar, then
                // mark the result done.
                if (!state.done) {
                    isDenyButtonLoading.value = false
                    showDialog.value = false
                    onDone()
                    mySnackBar.showSuccessSnackbar(
                        message = successMessage,
                        duration = StackedSnackbarDuration.Short
                    )
                    state.done = true
                }
            }

            is State.Error -> {
                if (!state.done) {
                    // An error goes to handleErrorResponse with the root nav controller, this
                    // composition's snackbar host and the message; then the spinner stops and the
                    // dialog closes.
                    handleErrorResponse(errorResponse, screenHelper, mainNavController, localSnackBar, errorMessage)
                    isDenyButtonLoading.value = false
                    showDialog.value = false
                    state.done = true
                }
            }
        }
        // There is nothing to release; only the keyed run of the effect is used.
        onDispose { }
    }

    // A red confirm dialog bound to showDialog. Confirming sends the delete request and leaves the
    // dialog open until deleteSourceData changes. Cancelling only hides the dialog.
    ConfirmDialog(
        visible = showDialog,
        title = stringResource(TextKey.delete) + " " + stringResource(TextKey.money_source),
        message = stringResource(
            TextKey.confirm_delete_item,
            stringResource(TextKey.money_source)
        ),
        confirmText = stringResource(TextKey.delete),
        cancelText = stringResource(TextKey.cancel),
        dangerous = DialogType.RED,
        isLoading = isDenyButtonLoading.value,
        onConfirm = remember(viewModel, sourceIdRequest) {
            { viewModel.deleteSource(sourceIdRequest) }
        },
        onDismiss = remember(showDialog) {
            { showDialog.value = false }
        })
}

/**
 * The source list opened for one type (Routes.SourceList: a dashboard shortcut for banks, cash
 * boxes or petty cash). A blank or unknown type name opens the list unfiltered.
 */
@Composable
fun SourceListScreen(sourceType: String? = null) {
    // valueOf is case sensitive: "BANK" opens the list filtered to banks, while "bank", "" or null
    // opens the full list.
    SourceScreen(
        initialSourceType = sourceType
            ?.takeIf { it.isNotBlank() }
            ?.let { runCatching { SourceType.valueOf(it) }.getOrNull() }
    )
}


// Adapters: the forms this file calls, handed on to the members that do the work.

private fun BusinessAccessProfileResponse.allowedSourceSaveTypes() = allowedSourceSaveTypes(this)
/**
 * The allowed edit and delete type sets come from same-named functions that take the profile as an
 * argument.
 */
private fun BusinessAccessProfileResponse.allowedSourceEditTypes() = allowedSourceEditTypes(this)
private fun BusinessAccessProfileResponse.allowedSourceDeleteTypes() = allowedSourceDeleteTypes(this)
/**
 * An item is editable or deletable only when its type is in the set, so an empty set allows none.
 */
private fun Set<SourceType>.isSourceEditable(item: SourceItemResponse) = item.type in this
private fun Set<SourceType>.isSourceDeletable(item: SourceItemResponse) = item.type in this

/**
 * The search text goes through the same Name filter writer that the chooser uses.
 */
private fun Map<SourceFilter, FilterMutableItem>.updateSourceSearch(text: String) = applySourceNameFilter(text)

/**
 * JvmName keeps this two-argument form apart on the JVM from the extension that has the same
 * parameter types, since both would otherwise compile to one signature.
 */
@JvmName("applySourceTypeFilterOf")
private fun applySourceTypeFilter(filter: Map<SourceFilter, FilterMutableItem>, type: SourceType?) =
    filter.applySourceTypeFilter(type)

/**
 * The edit route carries both the id and the type name, whereas the add route in SourceScreen
 * carries only a type.
 */
private fun NavHostController.openSourceEdit(item: SourceItemResponse) =
    navigate(Routes.OperationSource(sourceId = item.id, sourceType = item.type.name))

/**
 * Opening a source passes only its id to the SourceView route.
 */
private fun NavHostController.openSourceItem(item: SourceItemResponse) =
    navigate(Routes.SourceView(sourceId = item.id))

/**
 * The dialog flag equals whether an id was given: 42 shows the dialog for source 42, while null
 * hides it and clears the target.
 */
private fun MutableState<Boolean>.requestSourceDelete(selectedId: MutableState<Long?>, id: Long?) {
    selectedId.value = id
    value = id != null
}

// The delete dialog of the source picked for deletion; the list reloads once it is deleted.
@Composable
private fun SourceListContent(
    showDeleteDialog: MutableState<Boolean>,
    selectedId: MutableState<Long?>,
    sourceList: LazyPagingItems<SourceItemResponse>,
) {
    // Without a selected id no dialog is composed, whatever the flag says.
    val id = selectedId.value ?: return
    // After a successful delete, onDone refreshes the paging list that SourceScreen shares with
    // the grid.
    DeleteSourceDialog(
        showDialog = showDeleteDialog,
        sourceIdRequest = SourceIdRequest(id = id),
        onDone = { sourceList.refresh() }
    )
}

/**
 * Adapts SourceScreen's names to the public SourceContent parameters. The delete callback is
 * widened from Long? to the Long that the public form takes.
 */
@Composable
private fun SourceContent(
    sourceList: LazyPagingItems<SourceItemResponse>,
    sourceType: SourceType?,
    onSourceTypeSelected: (SourceType?) -> Unit,
    canSave: Boolean,
    isEditable: (SourceItemResponse) -> Boolean,
    isDeletable: (SourceItemResponse) -> Boolean,
    onSearchTextChanged: (String) -> Unit,
    onBackClick: () -> Unit,
    onSourceEdit: (SourceItemResponse) -> Unit,
    onAddClick: () -> Unit,
    onSourceOpen: (SourceItemResponse) -> Unit,
    onSourceDelete: (Long?) -> Unit,
    content: @Composable () -> Unit,
    platform: Platform?,
) = SourceContent(
    sourceType = sourceType,
    onTypeClick = onSourceTypeSelected,
    sourceList = sourceList,
    canAddSource = canSave,
    canEditSource = isEditable,
    canDeleteSource = isDeletable,
    onSearchText = onSearchTextChanged,
    onBackClick = onBackClick,
    onItemClick = onSourceOpen,
    onAddButtonClick = onAddClick,
    onEditClick = onSourceEdit,
    onDeleteClick = { onSourceDelete(it) },
    bottomSheetContent = content,
    platform = platform,
)

/**
 * The top bar shows the money source title, and back runs the callback it is given.
 */
@Composable
private fun SourceTopAppBar(onBackClick: () -> Unit) =
    AppBar(title = stringResource(TextKey.money_source), onBackClick = onBackClick)

@Composable
private fun SourceAddFloatActionButton(hidden: Boolean, onAddClick: () -> Unit, canAddSource: Boolean) {
    // Without save permission there is no floating button at all, rather than a disabled one.
    if (canAddSource) AddFloatingButton(
        text = stringResource(TextKey.add_money_source),
        isScrollingUp = hidden,
        onClick = onAddClick
    )
}

// The list body under the top bar: the search field, the type row and the grid.
@Composable
private fun SourceContent(
    modifier: Modifier,
    typeModifier: Modifier,
    sourceModifier: Modifier,
    typeLazyListState: LazyListState,
    onTypeClick: ((SourceType?) -> Unit)?,
    searchTextField: FieldStates,
    sourceType: SourceType?,
    sourceLazyGridState: LazyGridState,
    sourceList: LazyPagingItems<SourceItemResponse>,
    onItemClick: (SourceItemResponse) -> Unit,
    canEditSource: ((SourceItemResponse) -> Boolean)?,
    canDeleteSource: ((SourceItemResponse) -> Boolean)?,
    onEditClick: (SourceItemResponse) -> Unit,
    onDeleteClick: (Long) -> Unit,
    contentPadding: PaddingValues,
    platform: Platform?,
) = Box(modifier) {
    // Null callbacks are resolved here: a null permission check allows the action, a null type
    // click does nothing, and a null platform becomes UNKNOW. A delete leaves this layer as the
    // item's id.
    SourceContentBody(
        searchTextField = searchTextField,
        sourceType = sourceType,
        sourceList = sourceList,
        typeLazyListState = typeLazyListState,
        sourceLazyGridState = sourceLazyGridState,
        platform = platform ?: Platform.UNKNOW,
        onItemClick = onItemClick,
        onDeleteClick = { onDeleteClick(it.id) },
        onEditClick = onEditClick,
        onTypeClick = { onTypeClick?.invoke(it) },
        canEditSource = { canEditSource?.invoke(it) ?: true },
        canDeleteSource = { canDeleteSource?.invoke(it) ?: true },
        paddingValue = contentPadding,
    )
}

// The search field keeps no label or IME state of its own; the field shows its placeholder.
private fun FieldStates.setLabel(label: String): FieldStates = this
private fun FieldStates.setImeAction(imeAction: ImeAction): FieldStates = this

/**
 * The chooser's type row, delegating to sourceChooseScreenRowItems with the filter map in last
 * position.
 */
private fun LazyListScope.sourceTypeRowContent(
    sourceGroupList: List<SourceGroupType>,
    filterConfigs: MutableMap<SourceFilter, FilterMutableItem>,
    selectedTypeFromVm: SourceType?,
) = sourceChooseScreenRowItems(sourceGroupList, selectedTypeFromVm, filterConfigs)

/**
 * The list screen's type row, running SourceTypeRow inside the given LazyListScope.
 */
private fun sourceTypeRowItems(
    sourceGroupList: List<SourceGroupType>,
    sourceType: SourceType?,
    onTypeClick: (SourceType?) -> Unit,
    scope: LazyListScope,
) = scope.SourceTypeRow(sourceGroupList, sourceType, onTypeClick)

/**
 * Puts the reorderable item scope in receiver position so the chooser's row extension can be
 * called with it.
 */
@Composable
private fun sourceItemContent(
    reorderableItem: ReorderableCollectionItemScope,
    item: SourceItemResponse,
    onSourceSelected: (SourceItemResponse) -> Unit,
) = with(reorderableItem) { sourceChooseScreenTableItem(item, onSourceSelected) }

// The chooser's list form of Table.
@Composable
private fun <T : Any, F> Table(
    modifier: Modifier = Modifier.fillMaxSize(),
    columnSpacing: Dp,
    lazyListState: LazyListState,
    sourceList: LazyPagingItems<T>,
    getKey: (T) -> Any,
    listViewType: ListViewType,
    onRefresh: () -> Unit,
    onRetry: () -> Unit,
    itemContent: @Composable (ReorderableCollectionItemScope, T) -> Unit,
    emptyText: String,
    showTotal: Boolean,
    platform: Platform?,
    filters: Map<F, FilterMutableItem>?,
) = Table(
    modifier = modifier,
    padding = columnSpacing,
    lazyListState = lazyListState,
    list = sourceList,
    key = { index -> sourceList.peek(index)?.let(getKey) ?: index },
    listViewType = listViewType,
    onRefresh = onRefresh,
    onRetry = onRetry,
    listContent = { item -> itemContent(this, item) },
    emptyTitle = emptyText,
    platform = platform,
)

// The list screen's grid form of Table.
@Composable
private fun <T : Any> Table(
    columns: Int,
    listViewType: ListViewType,
    emptyTitle: String,
    emptyMessage: String,
    gridState: LazyGridState,
    items: LazyPagingItems<T>,
    itemKey: (T) -> Any,
    onRefresh: () -> Unit,
    onRetry: () -> Unit,
    itemContent: @Composable (T) -> Unit,
    platform: Platform?,
) = Table(
    lazyGridState = gridState,
    gridCellCount = columns,
    list = items,
    key = { index -> items.peek(index)?.let(itemKey) ?: index },
    listViewType = listViewType,
    onRefresh = onRefresh,
    onRetry = onRetry,
    listContent = { item -> itemContent(item) },
    gridContent = itemContent,
    emptyTitle = emptyTitle,
    emptyDescription = emptyMessage,
    platform = platform,
)

/**
 * The clear action maps to onValueChangeAlt with an empty TextFieldValue, which empties the search
 * and, through the SourceContent effect, clears the Name filter.
 */
@Composable
private fun CustomTextField(
    modifier: Modifier,
    textFieldModifier: Modifier,
    backgroundColor: Color,
    showBorder: Boolean,
    shape: Shape,
    leadingIcon: ImageVector?,
    iconClickable: Boolean,
    focusRequester: FocusRequester,
    singleLine: Boolean,
    value: TextFieldValue,
    placeholder: String?,
    maxLength: Int,
    error: String?,
    onValueChange: (TextFieldValue) -> Unit,
    onValueChangeAlt: (TextFieldValue) -> Unit,
) = CustomTextField(
    modifier = modifier,
    value = value,
    onValueChange = onValueChange,
    placeholder = placeholder,
    leadingIcon = leadingIcon,
    focusRequester = focusRequester,
    maxLength = maxLength,
    error = error,
    singleLine = singleLine,
    containerColor = backgroundColor,
    onClearClick = { onValueChangeAlt(TextFieldValue()) },
)

/**
 * Typed text replaces the field value, and the filter update happens afterwards in the
 * SourceContent effect keyed on that text.
 */
private fun searchTextFieldChanged(searchTextField: FieldStates, value: TextFieldValue) {
    searchTextField.textField.value = value
}

// The clear button's change: the field takes the empty value.
private fun searchTextFieldChangedAlt(searchTextField: FieldStates, value: TextFieldValue) {
    searchTextField.textField.value = value
}

// One source row: its card in the bank's colours, the click and the edit and delete menu.
@Composable
private fun SourceListItemContent(
    item: SourceItemResponse,
    onDeleteClick: (SourceItemResponse) -> Unit = {},
    onItemClick: (SourceItemResponse) -> Unit = {},
    onEditClick: (SourceItemResponse) -> Unit = {},
    canEdit: Boolean = true,
    canDelete: Boolean = true,
    isSelectScreen: Boolean = false,
    onClick: (SourceItemResponse) -> Unit = onItemClick,
) {
    // The card colours and logo come from the item's image through getBankDetails.
    val detail = getBankDetails(item.image)
    // The menu's open flag is held per row, so each source's menu opens on its own.
    val showMenu = remember { mutableStateOf(false) }
    // Tapping the row body calls onClick, which defaults to onItemClick; the chooser replaces it
    // with its selection callback.
    ClickBox(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 5.dp),
        background = detail.backgroundColor,
        onClick = { onClick(item) },
    ) {
        // The delete chain works like this: the menu's id is dropped here and the whole item goes
        // to onDeleteClick, SourceContent turns it back into item.id, and requestSourceDelete in
        // SourceScreen then shows the dialog for that id.
        SourceListItemClickContent(
            rowHeight = if (isSelectScreen) 60.dp else 110.dp,
            isSelectScreen = isSelectScreen,
            item = item,
            detail = detail,
            canEditSource = canEdit,
            canDeleteSource = canDelete,
            onEditClick = onEditClick,
            onDeleteClick = { onDeleteClick(item) },
            showMenu = showMenu,
        )
    }
}

/**
 * Evaluates both permission checks for this item and passes them on as booleans.
 */
@Composable
private fun SourceListItemContent(
    item: SourceItemResponse,
    onDeleteClick: (SourceItemResponse) -> Unit,
    onItemClick: (SourceItemResponse) -> Unit,
    onEditClick: (SourceItemResponse) -> Unit,
    canEditSource: (SourceItemResponse) -> Boolean,
    canDeleteSource: (SourceItemResponse) -> Boolean,
) = SourceListItemContent(
    item = item,
    onDeleteClick = onDeleteClick,
    onItemClick = onItemClick,
    onEditClick = onEditClick,
    canEdit = canEditSource(item),
    canDelete = canDeleteSource(item),
)

/**
 * Either name works for the corner and the colour: cornerRadius wins over shape, color wins over
 * backgroundColor, and the defaults are 22 dp and surfaceContainer when neither is given. The list
 * chips pass cornerRadius and color; the chooser chips pass shape and backgroundColor.
 */
@Composable
private fun ClickBox(
    modifier: Modifier = Modifier,
    cornerRadius: Dp? = null,
    shape: Dp? = null,
    color: Color? = null,
    backgroundColor: Color? = null,
    onClick: () -> Unit,
    content: @Composable ColumnScope.() -> Unit
) = ClickBox(
    modifier = modifier,
    roundedSize = cornerRadius ?: shape ?: 22.dp,
    background = color ?: backgroundColor ?: MaterialTheme.colorScheme.surfaceContainer,
    onClick = onClick,
    content = content,
)

/**
 * Renames the sizes and colour onto the shared button: sizeButton becomes size, sizeIcon becomes
 * iconSize, and color becomes tint.
 */
@Composable
private fun SquareIconButton(
    modifier: Modifier = Modifier,
    icon: ImageVector,
    sizeButton: Dp,
    sizeIcon: Dp,
    color: Color,
    onClick: () -> Unit,
) = SquareIconButton(modifier = modifier, icon = icon, size = sizeButton, iconSize = sizeIcon, tint = color, onClick = onClick)

/**
 * Mapping: id becomes the menu order and type becomes the item's id, so edit gets order 1 and
 * delete order 2.
 */
private fun PopUpMenuItem(
    id: Int,
    type: PopUpItem,
    title: String,
    icon: ImageVector?,
    textColor: Color,
    iconColor: Color,
    isEnable: Boolean,
    onClick: () -> Unit,
) = PopUpMenuItem(
    order = id,
    id = type,
    label = title,
    icon = icon,
    color = textColor,
    iconColor = iconColor,
    enabled = isEnable,
    action = onClick,
)

/**
 * Renames itemList and isOpen onto the shared menu's menuItems and expanded.
 */
@Composable
private fun MyPopupMenu(itemList: List<PopUpMenuItem>, isOpen: Boolean, onDismiss: () -> Unit) =
    MyPopupMenu(menuItems = itemList, expanded = isOpen, onDismiss = onDismiss)

/**
 * Builds the message text for an error response through its errorMessage extension.
 */
@Composable
private fun errorMessage(errorResponse: ErrorResponse): String = errorResponse.errorMessage()

/**
 * Delegates to the ErrorResponse extension; a null response is passed on as it is.
 */
private fun handleErrorResponse(
    errorResponse: ErrorResponse?,
    screenHelper: ScreenHelper,
    mainNavController: NavHostController,
    mySnackBar: StackedSnakbarHostState,
    message: String,
) = errorResponse.handleErrorResponse(screenHelper, mainNavController, mySnackBar, message)

/**
 * A nullable view of id, used by the chooser's key lambda together with its 0 fallback.
 */
private val SourceItemResponse.sourceId: Long? get() = id
