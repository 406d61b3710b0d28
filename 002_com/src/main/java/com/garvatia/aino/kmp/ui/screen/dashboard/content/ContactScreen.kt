/*
 * Renders the contact list screen and a compact contact picker, both driven by a
 * ContactViewModel's paged contact and group flows and by its mutable filter map. ContactScreen
 * reads permissions, the stored view and sort preferences and the view model's request states,
 * then hands plain values and callbacks to ContactContent, which lays out the top bar, the group
 * row, the search and sort controls and a Table in list or table form. One SnapshotStateList of
 * selected ids is shared by every layer: while it holds any id, list rows toggle selection instead
 * of opening, the overflow menu offers bulk actions, and back clears the selection before leaving.
 * Search, group and contact type choices are written into the filter map through the apply
 * helpers, and each successful pin, visibility, merge or delete request refreshes both paged lists
 * and then clears its state in the view model.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.content

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import androidx.paging.compose.LazyPagingItems
import androidx.paging.compose.collectAsLazyPagingItems
import com.garvatia.aino.data.di.BusinessValue
import com.garvatia.aino.data.model.ContactItemResponse
import com.garvatia.aino.data.model.ContactOrderColumn
import com.garvatia.aino.data.model.GroupItemResponse
import com.garvatia.aino.data.model.PageType
import com.garvatia.aino.data.model.PreferencesFKeys
import com.garvatia.aino.data.model.State
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.LocalBusinessNavController
import com.garvatia.aino.kmp.LocalMainNavController
import com.garvatia.aino.kmp.extentions.HandlePagingError
import com.garvatia.aino.kmp.extentions.OnResume
import com.garvatia.aino.kmp.extentions.Result
import com.garvatia.aino.kmp.navigation.Routes
import com.garvatia.aino.kmp.ui.component.HandleExcelState
import com.garvatia.aino.kmp.ui.component.HandlePrintState
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnackbarDuration
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnakbarHostState
import com.garvatia.aino.kmp.ui.model.ListViewType
import com.garvatia.aino.kmp.ui.model.PrintType
import com.garvatia.aino.kmp.ui.model.columns.ContactFilter
import com.garvatia.aino.kmp.ui.theme.LocalSnackBarHostState
import com.garvatia.aino.kmp.ui.utils.defaultListViewTypeForPlatform
import com.garvatia.aino.kmp.ui.utils.idSaver
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.ui.viewmodel.ContactViewModel
import com.garvatia.aino.platform.PlatformBackHandler
import com.garvatia.aino.platform.PreferencesHelper
import com.garvatia.aino.platform.getPlatform
import kotlinx.coroutines.launch
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.input.TextFieldValue
import com.garvatia.aino.data.model.Platform
import com.garvatia.aino.kmp.ui.component.rememberTextField
import com.garvatia.aino.kmp.ui.component.screenContentMaxWidth
import com.garvatia.aino.kmp.ui.utils.paddingEndPortraitTop
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.ui.text.font.FontWeight
import com.garvatia.aino.kmp.ui.component.AinoModalBottomSheet
import com.garvatia.aino.kmp.ui.model.SimpleListItem
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.unit.DpOffset
import com.garvatia.aino.kmp.ui.component.ClickBox
import androidx.compose.foundation.layout.size
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalMinimumInteractiveComponentSize
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.unit.Dp
import com.garvatia.aino.kmp.ui.component.MyPopupMenu
import com.garvatia.aino.kmp.ui.model.PopUpMenuItem
import com.garvatia.aino.data.model.ContactType
import com.garvatia.aino.kmp.ui.component.DropdownContactType
import com.garvatia.aino.kmp.ui.component.GroupTreeFilterRow
import com.garvatia.aino.kmp.ui.component.Table
import com.garvatia.aino.kmp.ui.component.HeaderColumnContent
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.Icon
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.regular.MagnifyingGlass
import com.adamglin.phosphoricons.regular.XCircle
import com.garvatia.aino.data.model.FilterType
import com.garvatia.aino.kmp.ui.model.FilterMutableItem
import com.garvatia.aino.kmp.ui.theme.localColorScheme
import androidx.compose.runtime.DisposableEffect
import com.garvatia.aino.data.model.ContactMultiIdRequest
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.ErrorThrowable
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.kmp.LocalRootNavController
import com.garvatia.aino.kmp.extentions.handleErrorResponse
import com.garvatia.aino.kmp.navigation.ScreenHelper
import com.garvatia.aino.kmp.ui.model.DialogType
import com.garvatia.aino.kmp.ui.screen.dialog.ConfirmDialog
import com.garvatia.aino.kmp.ui.utils.errorMessage
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.SoftwareKeyboardController
import com.garvatia.aino.data.model.ContactIdRequest
import com.garvatia.aino.data.model.ContactMergeTransactionsRequest
import com.garvatia.aino.data.model.FilterFiledType
import com.garvatia.aino.kmp.ui.component.FieldStates
import com.garvatia.aino.kmp.ui.model.Filter
import com.garvatia.aino.kmp.ui.model.PopUpItem
import com.garvatia.aino.kmp.ui.model.columns.ContactColumn
import com.garvatia.aino.kmp.ui.screen.dashboard.choose.FilterBottomSheet
import com.garvatia.aino.kmp.ui.screen.dashboard.choose.PrintBottomSheet
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.width
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.MagnifyingGlass
import com.garvatia.aino.kmp.ui.component.CustomTextField
import com.garvatia.aino.kmp.ui.component.FilterButton
import com.garvatia.aino.kmp.ui.component.ShowButton
import com.garvatia.aino.kmp.ui.component.SortDropDown
import com.garvatia.aino.kmp.ui.model.columns.ContactSort
import kotlinx.coroutines.CoroutineScope
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.rememberScrollState
import com.adamglin.phosphoricons.Bold
import com.adamglin.phosphoricons.bold.Check
import com.garvatia.aino.kmp.ui.component.AinoBottomSheetDismissAction
import com.garvatia.aino.kmp.ui.component.AppBar
import com.garvatia.aino.kmp.ui.component.AppBarButton
import com.garvatia.aino.kmp.ui.component.CustomDropdownMenuBox
import com.garvatia.aino.kmp.ui.component.ScrollColumn
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.offset
import androidx.compose.material3.Checkbox
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import com.adamglin.phosphoricons.regular.CheckSquare
import com.adamglin.phosphoricons.regular.Eye
import com.adamglin.phosphoricons.regular.EyeSlash
import com.adamglin.phosphoricons.regular.PencilSimple
import com.adamglin.phosphoricons.regular.PushPin
import com.adamglin.phosphoricons.regular.PushPinSlash
import com.adamglin.phosphoricons.regular.Trash
import com.garvatia.aino.kmp.ui.component.formatCurrency
import com.garvatia.aino.utils.decimalAbs
import io.github.kormium.decimal.Decimal
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import com.adamglin.phosphoricons.regular.DotsThreeOutline
import com.garvatia.aino.kmp.ui.component.SquareIconButton
import sh.calvin.reorderable.ReorderableCollectionItemScope
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import com.adamglin.phosphoricons.regular.Intersect
import com.adamglin.phosphoricons.regular.MicrosoftExcelLogo
import com.adamglin.phosphoricons.regular.Printer
import com.adamglin.phosphoricons.regular.SelectionAll
import com.adamglin.phosphoricons.regular.SelectionSlash
import com.garvatia.aino.kmp.ui.theme.icon.DotsTwoOutlineVerticalBold
import com.garvatia.aino.data.model.OrderColumn
import com.garvatia.aino.kmp.ui.component.AddFloatingButton
import com.garvatia.aino.kmp.ui.component.isScrollingUp
import androidx.compose.foundation.layout.RowScope
import com.adamglin.phosphoricons.regular.X
import com.garvatia.aino.kmp.ui.component.RowColumnCheckBoxContent
import com.garvatia.aino.kmp.ui.component.RowColumnIconContent
import com.garvatia.aino.kmp.ui.component.RowColumnLinkContent
import com.garvatia.aino.kmp.ui.component.RowColumnTextContent
import com.garvatia.aino.kmp.ui.component.RowContent
import com.garvatia.aino.kmp.ui.theme.LocalColorScheme

/**
 * Side of the square box that holds a row's overflow button; with the 24 dp icon inside, 4 dp are
 * left on each side.
 */
private val CONTACT_ITEM_MENU_BUTTON_SIZE = 32.dp

/**
 * Size of the three-dots icon drawn inside that box.
 */
private val CONTACT_ITEM_MENU_ICON_SIZE = 24.dp

/**
 * Stateful entry point of the contact list. Every dependency has a default taken from Koin or a
 * composition local, so callers normally pass nothing. It turns view model states into snackbars,
 * refreshes and sheet visibility, and passes ContactContent its values and callbacks by position,
 * so a new ContactContent parameter needs its argument inserted at the matching place in the call
 * below.
 */
@Composable
fun ContactScreen(
    viewModel: ContactViewModel = koinViewModel(),
    businessNavController: NavHostController = LocalBusinessNavController.current,
    mainNavController: NavHostController = LocalMainNavController.current,
    businessValue: BusinessValue = koinInject(),
    preferencesHelper: PreferencesHelper = koinInject(),
    preferencesFKeys: PreferencesFKeys = koinInject(),
    mySnackBar: StackedSnakbarHostState = LocalSnackBarHostState.current,
) {
    // Contact and group pages are collected side by side; after each successful mutation, on
    // resume and on pull to refresh both are refreshed together.
    val contactList: LazyPagingItems<ContactItemResponse> = viewModel.contactDataPaging.collectAsLazyPagingItems()
    val groupList: LazyPagingItems<GroupItemResponse> = viewModel.groupDataPaging.collectAsLazyPagingItems()
    val printState by viewModel.printData
    val excelState by viewModel.exportExcelData
    // Live filter map owned by the view model; the code here mutates its FilterMutableItem entries
    // in place rather than replacing the map.
    val filterConfigs = viewModel.filterConfigs
    val scope = rememberCoroutineScope()
    // Selection survives recreation through idSaver. This one list is read and written by the top
    // bar menu, the rows, the table cells, print, Excel export, merge and delete.
    val selectedIds = rememberSaveable(saver = idSaver()) { mutableStateListOf<Long>() }
    // Id used by the delete dialog when a delete starts with nothing selected; null until a delete
    // callback sets it.
    val selectedId = rememberSaveable { mutableStateOf<Long?>(null) }
    // Permission flags are read from the access profile on each recomposition; each one gates a
    // single action or menu entry further down.
    val hasSaveAccess = businessValue.accessProfile.hasPermission("contact.save")
    val hasEditAccess = businessValue.accessProfile.hasPermission("contact.edit")
    val hasMergeTransactionsAccess = businessValue.accessProfile.hasPermission("contact.merge_transactions")
    val hasDeleteAccess = businessValue.accessProfile.hasPermission("contact.delete")
    val hasPrintAccess = businessValue.accessProfile.hasPermission("contact.print")
    val hasExcelExportAccess = businessValue.accessProfile.hasPermission("contact.excel")
    val hasAccountCardAccess = businessValue.accessProfile.hasPermission("contact.account_card")
    // Print type chosen in the print sheet, kept so HandlePrintState receives the same choice as
    // the request it is handling.
    val selectedPrintType = remember { mutableStateOf<PrintType?>(null) }
    // Page type defaults to landscape A4, matching the print sheet's default, until the sheet
    // reports another choice.
    val selectedPageType = remember { mutableStateOf(PageType.A4_LANDSCAPE) }
    // Holds the print type whose request is running, or null when none runs; it is passed as a
    // MutableState so the print handler can set and reset it.
    val isPrintLoading = rememberSaveable { mutableStateOf<PrintType?>(null) }
    val isExcelExportLoading = rememberSaveable { mutableStateOf(false) }
    val showFilterBottomSheet = remember { mutableStateOf(false) }
    val showPrintBottomSheet = remember { mutableStateOf(false) }
    val showDeleteDialog = remember { mutableStateOf(false) }
    val showMergeTransactionsSheet = remember { mutableStateOf(false) }
    // Copy of the loaded contacts chosen for merging, filled when the merge sheet opens; the sheet
    // is given a plain list made from it on each pass.
    val selectedContactsForMerge = remember { mutableStateListOf<ContactItemResponse>() }
    val isMergeTransactionsLoading = rememberSaveable { mutableStateOf(false) }
    val mergeTransactionsState by viewModel.mergeContactTransactionsData

    contactList.HandlePagingError()

    // The handler receives the loading flag and the remembered print and page types; its trailing
    // lambda closes the print sheet.
    printState.HandlePrintState(
        isPrintLoading,
        selectedPrintType.value,
        selectedPageType.value,
    ) {
        showPrintBottomSheet.value = false
    }

    // Excel export only needs its loading flag, which is also shown as the spinner of the app bar
    // overflow button.
    excelState.HandleExcelState(isExcelExportLoading)

    // The platform picks the default view type used when no preference is stored.
    val currentPlatform = getPlatform()
    val defaultListViewType = defaultListViewTypeForPlatform(currentPlatform)
    // Stored view type is read as a string flow; until the first value arrives the platform
    // default's name stands in as the initial state.
    val savedListViewType = preferencesHelper.getString(
        preferencesFKeys.contactListViewType,
        defaultListViewType.name,
    ).collectAsState(defaultListViewType.name).value
    // Blank values and names that match no ListViewType entry fall back to the platform default;
    // runCatching turns the valueOf failure into that fallback instead of a crash.
    val dataListViewType = if (savedListViewType.isNullOrBlank()) {
        defaultListViewType
    } else {
        runCatching { ListViewType.valueOf(savedListViewType) }.getOrDefault(defaultListViewType)
    }
    // Sort falls back to ID_DESC whenever nothing usable is stored.
    val defaultContactOrderColumn = ContactOrderColumn.ID_DESC
    // Unlike the view type, this read passes no default to getString, so a missing preference may
    // arrive as null and is caught by the blank check below.
    val savedContactOrderColumn = preferencesHelper.getString(
        preferencesFKeys.contactListSort,
    ).collectAsState(defaultContactOrderColumn.name).value
    // Same fallback rule as the view type: blank or unknown names give ID_DESC.
    val dataContactOrderColumn = if (savedContactOrderColumn.isNullOrBlank()) {
        defaultContactOrderColumn
    } else {
        runCatching { ContactOrderColumn.valueOf(savedContactOrderColumn) }.getOrDefault(defaultContactOrderColumn)
    }

    // Keep the order filter in sync with the stored sort preference.
    val orderFilter = filterConfigs[ContactFilter.OrderColumn]
    // Runs during composition on every pass but writes only when the values differ, so once the
    // filter holds the stored sort nothing further is written; without an OrderColumn entry the
    // sync is skipped.
    if (orderFilter?.value?.value != dataContactOrderColumn.name && orderFilter != null) {
        orderFilter.value?.value = dataContactOrderColumn.name
    }

    // Texts are resolved here during composition because the callbacks below run outside it, where
    // stringResource cannot be called.
    val comingSoon = stringResource(TextKey.feature_coming_soon)
    val mergeContactsMinimum = stringResource(TextKey.merge_contacts_minimum)
    val selectedContactsMerged = stringResource(TextKey.selected_contacts_merged)
    val pinLimitReached = stringResource(TextKey.pin_limit)
    val statusChanged = stringResource(TextKey.status_changed)
    val accessDenied = stringResource(TextKey.section_access_denied)

    // Loading follows the merge request. On success the message is shown, the sheet closes, the
    // merge list and the selection are emptied, both lists reload, and finally the result is
    // cleared in the view model.
    mergeTransactionsState.Result { state ->
        when (state) {
            is State.Empty -> isMergeTransactionsLoading.value = false
            is State.Loading -> isMergeTransactionsLoading.value = true
            is State.Success -> {
                isMergeTransactionsLoading.value = false
                // A non-blank message from the response wins; null or blank falls back to the
                // local "contacts merged" text.
                val message = state.data?.takeIf { it.isNotBlank() } ?: selectedContactsMerged
                mySnackBar.showSuccessSnackbar(message, duration = StackedSnackbarDuration.Short)
                showMergeTransactionsSheet.value = false
                selectedContactsForMerge.clear()
                selectedIds.clear()
                contactList.refresh()
                groupList.refresh()
                viewModel.clearMergeContactTransactionsResult()
            }
            is State.Error -> isMergeTransactionsLoading.value = false
        }
    }

    val pinContactState by viewModel.pinContactData
    val unpinContactState by viewModel.unpinContactData
    val showContactState by viewModel.showContactData
    val hideContactState by viewModel.hideContactData

    // Pin and unpin share clearPinStates. A successful change reloads both lists and shows the
    // status snackbar; an error only clears the state here.
    pinContactState.Result { state ->
        when (state) {
            is State.Success -> {
                contactList.refresh()
                groupList.refresh()
                mySnackBar.showSuccessSnackbar(statusChanged, duration = StackedSnackbarDuration.Short)
                viewModel.clearPinStates()
            }
            is State.Error -> viewModel.clearPinStates()
            is State.Empty, is State.Loading -> {}
        }
    }

    unpinContactState.Result { state ->
        when (state) {
            is State.Success -> {
                contactList.refresh()
                groupList.refresh()
                mySnackBar.showSuccessSnackbar(statusChanged, duration = StackedSnackbarDuration.Short)
                viewModel.clearPinStates()
            }
            is State.Error -> viewModel.clearPinStates()
            is State.Empty, is State.Loading -> {}
        }
    }

    // Unlike pinning, a successful show or hide also empties the selection, which ends selection
    // mode, before the lists reload.
    showContactState.Result { state ->
        when (state) {
            is State.Success -> {
                selectedIds.clear()
                contactList.refresh()
                groupList.refresh()
                mySnackBar.showSuccessSnackbar(statusChanged, duration = StackedSnackbarDuration.Short)
                viewModel.clearVisibilityStates()
            }
            is State.Error -> viewModel.clearVisibilityStates()
            is State.Empty, is State.Loading -> {}
        }
    }

    hideContactState.Result { state ->
        when (state) {
            is State.Success -> {
                selectedIds.clear()
                contactList.refresh()
                groupList.refresh()
                mySnackBar.showSuccessSnackbar(statusChanged, duration = StackedSnackbarDuration.Short)
                viewModel.clearVisibilityStates()
            }
            is State.Error -> viewModel.clearVisibilityStates()
            is State.Empty, is State.Loading -> {}
        }
    }

    // Back first clears the current selection, then leaves the screen.
    val handleBackClick = {
        if (selectedIds.isNotEmpty()) {
            selectedIds.clear()
        } else {
            businessNavController.navigateUp()
        }
    }

    // System back and the app bar back button both go through handleBackClick, so each first
    // clears a selection and only leaves the screen when nothing is selected.
    PlatformBackHandler {
        handleBackClick()
    }

    // The sort handed to the content is read back from the filter map, which the sync above keeps
    // equal to the stored preference, with the same ID_DESC fallback for blank or unknown names.
    val sortValue = filterConfigs[ContactFilter.OrderColumn]?.value?.value
    val sortOrder = if (sortValue.isNullOrBlank()) {
        defaultContactOrderColumn
    } else {
        runCatching { ContactOrderColumn.valueOf(sortValue) }.getOrDefault(defaultContactOrderColumn)
    }
    // Group id is kept as text in the filter; a missing or non-numeric value gives null, which the
    // content treats as no group selected.
    val filterGroupId = filterConfigs[ContactFilter.GroupId]?.value?.value?.toLongOrNull()

    // Arguments are positional and must follow ContactContent's parameter order exactly; the
    // trailing lambdas start with onSearchText and end with bottomSheetContent, followed by the
    // platform.
    ContactContent(
        contactList,
        groupList,
        selectedIds,
        dataListViewType,
        sortOrder,
        filterGroupId,
        hasSaveAccess,
        hasEditAccess,
        hasMergeTransactionsAccess,
        hasDeleteAccess,
        hasPrintAccess,
        hasExcelExportAccess,
        viewModel.includeHiddenContacts.value,
        showFilterBottomSheet,
        showPrintBottomSheet,
        isExcelExportLoading.value,
        { text, isGroupSearch ->
            filterConfigs.applyContactSearch(text, isGroupSearch)
        },
        { groupId ->
            filterConfigs[ContactFilter.GroupId]?.value?.value = groupId?.toString()
        },
        { switchedType ->
            scope.launch {
                // Switching the view only writes the preference; the new value returns through the
                // collected flow above and recomposes the content.
                preferencesHelper.setString(
                    preferencesFKeys.contactListViewType,
                    switchedType.name,
                )
            }
        },
        { order ->
            scope.launch {
                // A sort choice also goes only to the preference; it reaches the filter map
                // through the sync step during the next composition.
                preferencesHelper.setString(
                    preferencesFKeys.contactListSort,
                    order.name,
                )
            }
        },
        {
            handleBackClick()
        },
        { contact ->
            if (hasAccountCardAccess) {
                // Opening a contact's view needs the account card permission; without it a short
                // error snackbar is shown and nothing navigates.
                businessNavController.navigate(Routes.ContactView(contact.id))
            } else {
                mySnackBar.showErrorSnackbar(
                    accessDenied,
                    duration = StackedSnackbarDuration.Short,
                )
            }
        },
        {
            // Add opens the contact form with no id on the main navigation controller.
            mainNavController.navigate(Routes.OperationContact())
        },
        { id ->
            if (selectedIds.isNotEmpty()) {
                // While anything is selected this edit callback toggles the id instead of opening
                // the form. The app bar's edit entry clears the selection before calling it, so
                // that path still reaches the form.
                if (selectedIds.contains(id)) selectedIds.remove(id) else selectedIds.add(id)
            } else {
                mainNavController.navigate(Routes.OperationContact(id))
            }
        },
        { preselectedId ->
            selectedId.value = preselectedId
            // Only records the id and opens the dialog. The request is built in
            // ContactScreenPanels from every selected id, and uses this id only when the selection
            // is empty.
            showDeleteDialog.value = true
        },
        {
            // Excel export passes the current selection; an empty list is passed as is when
            // nothing is selected.
            viewModel.contactExportExcel(selectedIds)
        },
        {
            mySnackBar.showInfoSnackbar(comingSoon, duration = StackedSnackbarDuration.Long)
        },
        { contact ->
            val pinnedCount = contactList.itemSnapshotList.items.count { it?.isPinned == true }
            // Pinned contacts are counted among the loaded pages only. A contact that is already
            // pinned skips the limit check; otherwise, with maxPinnedContacts at 3 and three
            // loaded pinned rows, a warning is shown and no pin request is sent.
            if (contact.isPinned != true && pinnedCount >= viewModel.maxPinnedContacts) {
                mySnackBar.showWarningSnackbar(
                    pinLimitReached,
                    duration = StackedSnackbarDuration.Short,
                )
            } else {
                viewModel.pinContact(contact.id)
            }
        },
        { contact ->
            viewModel.unpinContact(contact.id)
        },
        { contact ->
            viewModel.showContact(contact.id)
        },
        { contact ->
            viewModel.hideContact(contact.id)
        },
        { ids ->
            viewModel.showContacts(ids)
        },
        { ids ->
            viewModel.hideContacts(ids)
        },
        { enabled ->
            selectedIds.clear()
            // Toggling hidden contacts clears the selection first, so no id from the previous
            // result stays selected after the list changes.
            viewModel.setIncludeHiddenContacts(enabled)
        },
        {
            // Only contacts whose pages are loaded can be matched against the selected ids.
            val selectedContacts = contactList.itemSnapshotList.items
                .filterNotNull()
                .filter { selectedIds.contains(it.id) }
            // Both counts must reach two. Selecting two ids where one row is not loaded gives
            // selectedContacts of size one, so the warning appears and the sheet stays closed.
            if (selectedIds.size >= 2 && selectedContacts.size >= 2) {
                selectedContactsForMerge.clear()
                selectedContactsForMerge.addAll(selectedContacts)
                // Clears any earlier merge result and loading flag before the sheet opens, so it
                // starts with no leftover state or spinner.
                viewModel.clearMergeContactTransactionsResult()
                isMergeTransactionsLoading.value = false
                showMergeTransactionsSheet.value = true
            } else {
                mySnackBar.showWarningSnackbar(mergeContactsMinimum, duration = StackedSnackbarDuration.Short)
            }
        },
        {
            // Filter sheet, print sheet and delete dialog are composed in the scaffold's bottom
            // bar slot.
            ContactScreenPanels(
                showFilterBottomSheet = showFilterBottomSheet,
                filter = filterConfigs,
                showPrintBottomSheet = showPrintBottomSheet,
                preferencesFKeys = preferencesFKeys,
                isPrintButtonLoading = isPrintLoading,
                viewModel = viewModel,
                selectedIds = selectedIds,
                showDeleteDialog = showDeleteDialog,
                contactList = contactList,
                groupList = groupList,
                selectedPrintType = selectedPrintType,
                selectedPageType = selectedPageType,
                selectedId = selectedId,
            )
        },
        currentPlatform,
    )

    // Composed on every pass; the sheet shows only while showMergeTransactionsSheet is true, with
    // a fresh list copied from the merge snapshot.
    MergeContactTransactionsBottomSheet(
        showMergeTransactionsSheet.value,
        selectedContactsForMerge.toList(),
        isMergeTransactionsLoading.value,
        {
            // Dismiss is ignored while the merge request runs, so the sheet and its contacts stay
            // until the result arrives.
            if (!isMergeTransactionsLoading.value) {
                showMergeTransactionsSheet.value = false
                selectedContactsForMerge.clear()
                viewModel.clearMergeContactTransactionsResult()
            }
        },
        { contacts, targetId ->
            if (contacts.size < 2) {
                mySnackBar.showWarningSnackbar(mergeContactsMinimum, duration = StackedSnackbarDuration.Short)
            } else {
                // The sheet hands over deduplicated ids and the chosen target; fewer than two
                // contacts shows the minimum warning instead of sending anything.
                viewModel.mergeContactTransactions(ContactMergeTransactionsRequest(contacts, targetId))
            }
        },
    )

    // Coming back to the screen reloads both lists, so edits made on the contact form or contact
    // view appear.
    OnResume {
        contactList.refresh()
        groupList.refresh()
    }
}

/**
 * Stateless layout of the contact list: every parameter is a value or callback with a default, so
 * it can be composed without a view model. It owns only UI state, namely the sort popup flag, the
 * list, table and group scroll states, the search field and the group search mode, and reports
 * everything else upward.
 */
@Composable
fun ContactContent(
    contactList: LazyPagingItems<ContactItemResponse>,
    groupList: LazyPagingItems<GroupItemResponse>,
    selectedIds: SnapshotStateList<Long> = mutableStateListOf(),
    listViewType: ListViewType = ListViewType.LIST,
    orderColumn: ContactOrderColumn = ContactOrderColumn.ID_DESC,
    groupId: Long? = null,
    canSaveContact: Boolean = true,
    canEditContact: Boolean = true,
    canMergeContactTransactions: Boolean = true,
    canDeleteContact: Boolean = true,
    canPrintContact: Boolean = true,
    canExportExcelContact: Boolean = true,
    includeHidden: Boolean = false,
    showFilterBottomSheet: MutableState<Boolean> = mutableStateOf(false),
    showPrintBottomSheet: MutableState<Boolean> = mutableStateOf(false),
    moreButtonLoading: Boolean = false,
    onSearchText: (String, Boolean) -> Unit = { _, _ -> },
    onGroupItemClick: (Long?) -> Unit = { },
    onViewChangeClick: (ListViewType) -> Unit = { },
    onSortItemClick: (ContactOrderColumn) -> Unit = { },
    onBackClick: () -> Unit = { },
    onItemClick: (ContactItemResponse) -> Unit = { },
    onAddButtonClick: () -> Unit = { },
    onEditClick: (Long) -> Unit = { },
    onDeleteClick: (Long) -> Unit = { },
    onExportExcelClick: () -> Unit = { },
    onFutureUpdateClick: () -> Unit = { },
    onPinClick: (ContactItemResponse) -> Unit = { },
    onUnpinClick: (ContactItemResponse) -> Unit = { },
    onShowClick: (ContactItemResponse) -> Unit = { },
    onHideClick: (ContactItemResponse) -> Unit = { },
    onShowSelectedClick: (Collection<Long>) -> Unit = { },
    onHideSelectedClick: (Collection<Long>) -> Unit = { },
    onIncludeHiddenChange: (Boolean) -> Unit = { },
    onMergeTransactionsClick: () -> Unit = { },
    bottomSheetContent: @Composable () -> Unit = { },
    platform: Platform = Platform.UNKNOW,
) {

    val popupSortShow = remember { mutableStateOf(false) }
    // List and table layouts keep separate scroll states; a group pick resets both to the first
    // row.
    val contactLazyListState = rememberLazyListState()
    val contactLazyTableState = rememberLazyListState()
    val groupLazyListState = rememberLazyListState()
    val contentScrollScope = rememberCoroutineScope()
    // One text field serves both modes: it searches contacts normally and filters group names
    // while group search is active.
    val searchTextField = rememberTextField()
    var isGroupSearchActive by rememberSaveable { mutableStateOf(false) }
    // Set when group search closes, asking the effect below to scroll the group row back to the
    // selected group once.
    var shouldRevealSelectedGroup by remember { mutableStateOf(false) }
    val focusManager = LocalFocusManager.current
    val keyboardController = LocalSoftwareKeyboardController.current
    val mySnackBar = LocalSnackBarHostState.current
    val emptyListExportWarning = stringResource(TextKey.empty_list)
    val searchQuery = searchTextField.textField.value.text
    // Flips between contact search and group search and always empties the text. Leaving group
    // search requests the reveal of the selected group; both directions hide the keyboard and drop
    // focus.
    val toggleGroupSearch = {
        isGroupSearchActive = !isGroupSearchActive
        searchTextField.textField.value = TextFieldValue()
        if (!isGroupSearchActive) {
            shouldRevealSelectedGroup = true
        }
        keyboardController?.hide()
        focusManager.clearFocus()
    }
    // Placeholder follows the mode so the user can tell which list the text filters.
    val searchPlaceholder = if (isGroupSearchActive) {
        stringResource(TextKey.search_group)
    } else {
        stringResource(TextKey.search)
    }
    // Keyed on the mode and the query. Outside group search, or with an empty query, all loaded
    // groups are kept; otherwise names are matched case-insensitively, so "ca" keeps "Cash" and
    // "Local".
    val visibleGroups by remember(isGroupSearchActive, searchQuery) {
        derivedStateOf {
            val groups = groupList.itemSnapshotList.items
            if (isGroupSearchActive && searchQuery.isNotEmpty()) {
                groups.filter { group -> group.name.contains(searchQuery, ignoreCase = true) }
            } else {
                groups
            }
        }
    }

    // Each change of text or mode pushes the query into the filters through onSearchText; the
    // first run at composition applies the empty query as well.
    LaunchedEffect(searchQuery, isGroupSearchActive) {
        onSearchText(searchQuery, isGroupSearchActive)
    }

    // The extra keys restart the effect, but it only acts while a reveal is requested and group
    // search is off.
    LaunchedEffect(
        shouldRevealSelectedGroup,
        isGroupSearchActive,
        groupId,
        visibleGroups.size
    ) {
        // Skipped during group search because the group row then shows a filtered list whose
        // positions differ.
        if (shouldRevealSelectedGroup && !isGroupSearchActive) {
            // Group rows start at index 1; index 0 is used when no group is selected
            val selectedIndex = if (groupId != null) {
                // Example: selected id 7 sitting third in visibleGroups gives indexOfFirst 2, so
                // index 3 is scrolled to; an id not among the loaded groups gives null and no
                // scroll.
                visibleGroups.indexOfFirst { it.id == groupId }.takeIf { it >= 0 }?.let { it + 1 }
            } else {
                0
            }
            if (selectedIndex != null) {
                groupLazyListState.ensureItemVisible(selectedIndex)
            }
            // Cleared even when nothing was scrolled, so each toggle reveals at most once.
            shouldRevealSelectedGroup = false
        }
    }

    // Outer column fills the screen with the surface colour and centres the scaffold, whose width
    // is capped by screenContentMaxWidth.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.surface)
            .paddingEndPortraitTop(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Scaffold(
            modifier = Modifier
                .fillMaxHeight()
                .screenContentMaxWidth(),
            containerColor = MaterialTheme.colorScheme.background,
            topBar = {
                ContactContentTopBar(
                    onBackClick, selectedIds, contactList, includeHidden, onIncludeHiddenChange,
                    canPrintContact, showPrintBottomSheet, mySnackBar, emptyListExportWarning,
                    canExportExcelContact, onExportExcelClick, onFutureUpdateClick,
                    canMergeContactTransactions, onMergeTransactionsClick, canSaveContact, onPinClick,
                    onUnpinClick, canEditContact, onEditClick, onHideSelectedClick, onShowSelectedClick,
                    canDeleteContact, onDeleteClick, moreButtonLoading
                )
            },
            bottomBar = bottomSheetContent,
            floatingActionButton = {
                ContactContentFloatingButton(
                    listViewType, contactLazyListState, contactLazyTableState, contactList,
                    canSaveContact, onAddButtonClick
                )
            }
        ) { innerPadding ->
            ContactContentBody(
                groupList, groupLazyListState, groupId, searchQuery, toggleGroupSearch, onGroupItemClick,
                contentScrollScope, contactLazyListState, contactLazyTableState, selectedIds, contactList,
                listViewType, platform, isGroupSearchActive, searchTextField, searchPlaceholder,
                showFilterBottomSheet, popupSortShow, orderColumn, onSortItemClick, onViewChangeClick,
                onItemClick, onEditClick, onDeleteClick, onPinClick, onUnpinClick, onShowClick, onHideClick,
                canEditContact, canDeleteContact, canSaveContact, innerPadding
            )
        }
    }
}

/**
 * Sheet for choosing the target contact of a merge. It keeps the dropdown entries and the chosen
 * id and name as its own state and passes those states to the sheet content, which reads them when
 * submitting through onSubmit.
 */
@Composable
private fun MergeContactTransactionsBottomSheet(
    visible: Boolean,
    selectedContacts: List<ContactItemResponse>,
    isSubmitLoading: Boolean,
    onDismiss: () -> Unit,
    onSubmit: (fromContactIds: List<Long>, toContactId: Long) -> Unit
) {
    val dropdownItems = remember { mutableStateListOf<SimpleListItem>() }
    val selectedItemIdState = remember { mutableStateOf<Long?>(null) }
    val selectedItemNameState = remember { mutableStateOf("") }
    var selectedItemId by selectedItemIdState
    var selectedItemName by selectedItemNameState
    // Rebuilds the dropdown and preselects the contact with the highest accounting code
    LaunchedEffect(visible, selectedContacts) {
        // While hidden the old entries are kept; each opening, and each change of the contact
        // list, rebuilds them.
        if (!visible) return@LaunchedEffect
        dropdownItems.clear()
        // An empty contact list resets the choice and closes the sheet at once instead of showing
        // an empty dropdown.
        if (selectedContacts.isEmpty()) {
            selectedItemId = null
            selectedItemName = ""
            onDismiss()
            return@LaunchedEffect
        }

        // Entries run from the highest accounting code down, and each label pads the code to six
        // digits, so code 42 with nickname Shop reads "000042 - Shop".
        val sortedContacts = selectedContacts.sortedByDescending { it.accountingCode }
        val items = sortedContacts.map { contact ->
            SimpleListItem(
                contact.id,
                contact.accountingCode.toString(),
                contact.accountingCode.toString().padStart(length = 6, padChar = '0') + " - " + contact.nickName,
            )
        }
        dropdownItems.addAll(items)
        // maxByOrNull keeps the first contact among equal highest codes; it is looked up again in
        // the entries by id so the stored name is that entry's name.
        val highest = selectedContacts.maxByOrNull { it.accountingCode }
        val selectedItem = items.firstOrNull { it.id == highest?.id && highest != null }
        selectedItemId = selectedItem?.id
        selectedItemName = selectedItem?.name.orEmpty()
    }

    // The content receives this column scope and the sheet's own dismiss action.
    AinoModalBottomSheet(
        visible = visible,
        onDismissed = onDismiss,
        containerColor = MaterialTheme.colorScheme.surface,
    ) { dismiss ->
        MergeContactTransactionsSheetContent(
            isSubmitLoading, dropdownItems, selectedContacts, onSubmit, selectedItemIdState, selectedItemNameState, this, dismiss
        )
    }
}

// One contact row. While any row is selected, a click toggles the selection instead of opening the contact.
@Composable
fun ContactListItemContent(
    item: ContactItemResponse,
    selectedIds: SnapshotStateList<Long> = mutableStateListOf(),
    onClick: (ContactItemResponse) -> Unit = {},
    onEditClick: (Long) -> Unit = {},
    onDeleteClick: (Long) -> Unit = {},
    onPinClick: (ContactItemResponse) -> Unit = {},
    onUnpinClick: (ContactItemResponse) -> Unit = {},
    onShowClick: (ContactItemResponse) -> Unit = {},
    onHideClick: (ContactItemResponse) -> Unit = {},
    canEditContact: Boolean = true,
    canDeleteContact: Boolean = true,
    canPinContact: Boolean = true,
    isSelectScreen: Boolean = false,
) {
    // Each row owns its menu open state and hands it to the body, which shows the overflow menu.
    val showMenu = remember { mutableStateOf(false) }
    // Toggles this row's id in the shared selection; it is remembered per list and item, so it
    // changes when the row shows another contact.
    val onCheckBoxClick = remember(selectedIds, item) {
        {
            if (!selectedIds.contains(item.id)) {
                selectedIds.add(item.id)
            } else {
                selectedIds.remove(item.id)
            }
        }
    }
    // A click opens the contact only when nothing is selected. With ids 4 and 9 selected, clicking
    // the row of contact 12 adds 12 to the selection instead of opening it.
    val onItemClick = remember(selectedIds, onClick, item, onCheckBoxClick) {
        {
            if (selectedIds.isEmpty()) onClick.invoke(item)
            else onCheckBoxClick.invoke()
        }
    }
    // In selection mode the row gets 22 dp rounded corners except at the bottom end; outside it no
    // shape is passed.
    ClickBox(
        modifier = Modifier.fillMaxWidth(),
        shape = if (selectedIds.isNotEmpty()) RoundedCornerShape(
            topStart = 22.dp, topEnd = 22.dp,
            bottomStart = 22.dp, bottomEnd = 0.dp
        ) else null,
        onClick = { onItemClick() }
    ) {
        // The body receives the toggle as a plain lambda so its checkbox and the click path share
        // the same add or remove logic.
        ContactListItemContentBody(
            selectedIds, item, isSelectScreen, canPinContact, onUnpinClick, onPinClick, onShowClick, onHideClick,
            canEditContact, onEditClick, canDeleteContact, onDeleteClick, showMenu, { onCheckBoxClick() }
        )
    }
}

/**
 * Overflow button of a row. The box keeps its 32 dp size even when the button is hidden, so the
 * row layout does not shift as selection mode starts or ends.
 */
@Composable
private fun ContactItemMoreMenu(
    modifier: Modifier = Modifier,
    visible: Boolean,
    showMenu: MutableState<Boolean>,
    menuItems: List<PopUpMenuItem>
) {
    Box(
        modifier = modifier.size(CONTACT_ITEM_MENU_BUTTON_SIZE),
        contentAlignment = Alignment.Center
    ) {
        if (visible) {
            // Drop the minimum touch target so the button fits the fixed-size box
            CompositionLocalProvider(LocalMinimumInteractiveComponentSize provides Dp.Unspecified) {
                // Opening only sets showMenu; the popup below reads it.
                IconButton(
                    onClick = { showMenu.value = true }
                ) {
                    Icon(
                        modifier = Modifier.size(CONTACT_ITEM_MENU_ICON_SIZE),
                        imageVector = PhosphorIcons.Regular.DotsThreeOutline,
                        contentDescription = null,
                        tint = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
            }
        }
        // The popup stays composed but is expanded only while the button is visible and showMenu
        // is true; dismissing resets showMenu.
        MyPopupMenu(
            menuItems = menuItems,
            expanded = visible && showMenu.value,
            onDismiss = remember(showMenu) { { showMenu.value = false } }
        )
    }
}

/**
 * Contact picker used inside a dropdown. It shares a ContactViewModel chosen by viewModelKey,
 * writes the search text, the group and the contact type into that model's filter map, and starts
 * collecting paged data only after the first expansion. A positive refreshTrigger change reloads
 * both lists.
 */
@Composable
fun ContactChooseScreen(
    modifier: Modifier = Modifier,
    expanded: Boolean,
    searchText: String,
    refreshTrigger: Int = 0,
    onContactSelected: (ContactItemResponse) -> Unit,
    onGroupSearchActiveChange: (Boolean) -> Unit = {},
    viewModelKey: String? = null,
    viewModel: ContactViewModel = koinViewModel(key = viewModelKey),
    contactType: DropdownContactType = DropdownContactType.ALL
) {
    // Becomes true on the first expansion and is never set back, so collapsing the dropdown keeps
    // the lists collected and the filters applied.
    val shouldCollectState = remember { mutableStateOf(false) }

    LaunchedEffect(expanded) {
        if (expanded) {
            shouldCollectState.value = true
        }
    }

    val groupSearchActiveState = rememberSaveable { mutableStateOf(false) }
    var groupSearchActive by groupSearchActiveState

    val filter = viewModel.filterConfigs

    val selectedGroupId = filter[ContactFilter.GroupId]?.value?.value?.toLongOrNull()

    // Reports every change of the group search mode to the caller, including the initial false.
    LaunchedEffect(groupSearchActive) { onGroupSearchActiveChange(groupSearchActive) }

    // Shareholder pickers filter by the SHAREHOLDERS contact type; ALL applies no type filter.
    val filterGroupId = when (contactType) {
        DropdownContactType.SHAREHOLDER -> "SHAREHOLDERS"
        DropdownContactType.ALL -> null
    }

    // The text is parsed by ContactType name; when no entry has that name, or the picker is ALL,
    // the result is null and the type filter is cleared.
    val selectedType = filterGroupId
        ?.takeIf { it.isNotBlank() }
        ?.let { runCatching { ContactType.valueOf(it) }.getOrNull() }

    // Search text is applied only once collection has started; because shouldCollectState is a
    // key, text typed before the first expansion is applied when it opens.
    LaunchedEffect(searchText, groupSearchActive, shouldCollectState.value) {
        if (shouldCollectState.value) {
            filter.applyContactSearch(searchText, groupSearchActive)
        }
    }

    // Collapsing the picker ends group search and reapplies the same text as a contact search, so
    // the next opening starts in contact mode.
    LaunchedEffect(expanded, searchText, groupSearchActive, shouldCollectState.value) {
        if (shouldCollectState.value && !expanded && groupSearchActive) {
            groupSearchActive = false
            filter.applyContactSearch(searchText, isGroupSearchActive = false)
        }
    }

    // The shareholder picker includes hidden contacts; the ALL picker sets includeHiddenContacts
    // back to false. Both then write the type filter.
    LaunchedEffect(contactType, selectedType, shouldCollectState.value) {
        if (shouldCollectState.value) {
            val isShareholderPicker = contactType == DropdownContactType.SHAREHOLDER
            viewModel.includeHiddenContacts.value = isShareholderPicker
            filter.applyShareholderFilter(selectedType)
        }
    }

    // Before the first expansion nothing is drawn and no paging flow is collected.
    if (!shouldCollectState.value) return

    val contactList = viewModel.contactDataPaging.collectAsLazyPagingItems()
    val groupList = viewModel.groupDataPaging.collectAsLazyPagingItems()

    // A trigger of 0 means no refresh; any later change to a positive value, such as 1 then 2,
    // reloads both lists.
    LaunchedEffect(refreshTrigger, shouldCollectState.value) {
        if (shouldCollectState.value && refreshTrigger > 0) {
            contactList.refresh()
            groupList.refresh()
        }
    }
    val contactLazyListState = rememberLazyListState()
    val groupLazyListState = rememberLazyListState()
    val contentScrollScope = rememberCoroutineScope()
    val platform = getPlatform()

    Column(
        modifier = modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.surface)
    ) {
        // The group row appears only in the ALL picker and only once at least one group has
        // loaded; picking a group writes the group filter and scrolls the contacts to the top.
        if (groupList.itemCount > 0 && contactType == DropdownContactType.ALL) {
            GroupTreeFilterRow(
                groupList = groupList,
                lazyListState = groupLazyListState,
                selectedGroupId = selectedGroupId,
                isSearchActive = groupSearchActive,
                searchQuery = searchText,
                onSearchToggleClick = { groupSearchActive = !groupSearchActive },
                onGroupItemClick = { id ->
                    filter[ContactFilter.GroupId]?.value?.value = id?.toString()
                    contentScrollScope.launch { contactLazyListState.scrollToItem(0) }
                }
            )
        }

        // The picker always uses the list layout, and each entry is drawn by the shared row
        // composable in select mode.
        Table(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f),
            padding = 12.dp,
            lazyListState = contactLazyListState,
            list = contactList,
            listViewType = ListViewType.LIST,
            onRefresh = {
                contactList.refresh()
                groupList.refresh()
            },
            onRetry = {
                contactList.retry()
                groupList.retry()
            },
            listContent = { contact -> contactChooseScreenItem(onContactSelected, contact) },
            emptyTitle = stringResource(TextKey.no_contact_found),
            platform = platform
        )
    }
}

@Composable
private fun GroupSearchToggleChip(
    modifier: Modifier = Modifier,
    isActive: Boolean,
    onClick: () -> Unit,
) {
    val customColor = localColorScheme.current
    val background =
        if (isActive) customColor.rosewoodContainer else MaterialTheme.colorScheme.surfaceContainer
    val iconColor =
        if (isActive) customColor.onRosewoodContainer else MaterialTheme.colorScheme.onSurface
    val icon = if (isActive) PhosphorIcons.Regular.XCircle
    else PhosphorIcons.Regular.MagnifyingGlass

    ClickBox(
        modifier = modifier,
        roundedSize = 16.dp,
        background = background,
        onClick = onClick,
    ) {
        Icon(
            modifier = Modifier
                .size(48.dp)
                .padding(12.dp),
            imageVector = icon,
            tint = iconColor,
            contentDescription = "Search toggle",
        )
    }
}

/**
 * Writes a contains filter to the Search entry; a blank query becomes null, which clears it. A map
 * without a Search entry is left as it is.
 */
private fun MutableMap<ContactFilter, FilterMutableItem>.applyContactCombinedSearch(
    query: String,
) {
    this[ContactFilter.Search]?.apply {
        filterType.value = FilterType.CONTAINS
        value.value = query.ifBlank { null }
    }
}

/**
 * Same rule for the GroupSearch entry: contains match, and blank text becomes null.
 */
private fun MutableMap<ContactFilter, FilterMutableItem>.applyContactGroupSearch(
    query: String,
) {
    this[ContactFilter.GroupSearch]?.apply {
        filterType.value = FilterType.CONTAINS
        value.value = query.ifBlank { null }
    }
}

/**
 * Exactly one of the two search entries holds the query and the other is cleared. Example: "ab"
 * with group search on leaves Search null and GroupSearch "ab"; switching the mode off moves "ab"
 * to Search.
 */
fun MutableMap<ContactFilter, FilterMutableItem>.applyContactSearch(
    query: String,
    isGroupSearchActive: Boolean,
) {
    if (isGroupSearchActive) {
        applyContactCombinedSearch("")
        applyContactGroupSearch(query)
    } else {
        applyContactGroupSearch("")
        applyContactCombinedSearch(query)
    }
}

private fun MutableMap<ContactFilter, FilterMutableItem>.applyContactGroupFilter(
    groupId: Long?,
) {
    this[ContactFilter.GroupId]?.apply {
        filterType.value = FilterType.EQUALS
        value.value = groupId?.toString()
    }
}

/**
 * Sets an equals filter on ContactType using the enum name, or clears it when the type is null.
 */
private fun MutableMap<ContactFilter, FilterMutableItem>.applyShareholderFilter(
    contactType: ContactType?,
) {
    this[ContactFilter.ContactType]?.apply {
        filterType.value = FilterType.EQUALS
        value.value = contactType?.name
    }
}

/**
 * Scrolls only when the index is not among the currently visible items, so an already visible
 * group row is left in place.
 */
private suspend fun LazyListState.ensureItemVisible(index: Int) {
    val isVisible = layoutInfo.visibleItemsInfo.any { it.index == index }
    if (!isVisible) {
        animateScrollToItem(index)
    }
}

// Confirmation dialog for deleting the selected contacts. It reacts to the state of the
// delete request, runs the matching side effects, and wires up the confirm and dismiss actions.
@Composable
private fun DeleteContactDialog(
    showDialog: MutableState<Boolean> = mutableStateOf(false),
    contactMultiIdRequest: ContactMultiIdRequest,
    viewModel: ContactViewModel = koinViewModel(),
    mySnackBar: StackedSnakbarHostState = LocalSnackBarHostState.current,
    onDone: () -> Unit = {}
) {
    // Drives the confirm button spinner; set on Loading and reset on Success or Error.
    val isDenyButtonLoading = rememberSaveable { mutableStateOf(false) }
    // With three ids the description gets "3 " before the contact label; a single id uses the
    // label alone.
    val contactText = if (contactMultiIdRequest.list.size > 1) contactMultiIdRequest.list.size.toString() + " ${stringResource(TextKey.contact)}" else stringResource(TextKey.contact)
    val denyInviteData by viewModel.deleteContactData
    val message = stringResource(TextKey.selected_items_deleted, stringResource(TextKey.contacts))

    val deleteState = denyInviteData

    val screenHelper: ScreenHelper = koinInject()
    val mainNavController = LocalRootNavController.current
    val snackBarHostState = LocalSnackBarHostState.current

    // An Error whose cause is not an ErrorThrowable, or carries no response, is mapped to an
    // UnKnown status, so handleErrorResponse always receives a response.
    val errorResponse: ErrorResponse? = when (val state = deleteState) {
        is State.Error -> (state.error as? ErrorThrowable)?.errorResponse ?: ErrorResponse(
            StatusResponse.UnKnown
        )

        else -> null
    }

    val errorMessageText = errorResponse?.errorMessage() ?: ""

    // Keyed on the state object and the error text. The done flag stored on Success and Error
    // keeps a state already handled, for example by an earlier composition of this dialog, from
    // repeating its snackbar, navigation or onDone.
    DisposableEffect(deleteState, errorMessageText) {
        when (val state = deleteState) {
            is State.Success -> {
                if (!state.done) {
                    isDenyButtonLoading.value = false
                    showDialog.value = false
                    onDone()
                    mySnackBar.showSuccessSnackbar(
                        message,
                        duration = StackedSnackbarDuration.Short
                    )
                }

                // Marked done in both outcomes, so meeting the same state object again does
                // nothing.
                state.done = true
            }

            is State.Error -> {
                if (!state.done) {
                    errorResponse.handleErrorResponse(
                        screenHelper,
                        mainNavController,
                        snackBarHostState,
                        errorMessageText
                    )
                    isDenyButtonLoading.value = false
                    showDialog.value = false
                }
                state.done = true
            }

            is State.Empty -> {

            }

            is State.Loading -> {
                // Loading only starts the spinner; the dialog stays open until Success or Error
                // closes it.
                isDenyButtonLoading.value = true
            }
        }
        // Nothing to release; the DisposableEffect is used only for its keyed side effects.
        onDispose {
        }
    }
    // Confirm sends the whole request; the lambda is remembered per view model and request, so a
    // new selection gives a new lambda.
    ConfirmDialog(
        visible = showDialog,
        title = "${stringResource(TextKey.delete)} ${stringResource(TextKey.contact)}",
        description = stringResource(TextKey.confirm_delete_item, contactText),
        confirmText = stringResource(TextKey.delete),
        dismissText = stringResource(TextKey.cancel),
        type = DialogType.RED,
        isButtonLoading = isDenyButtonLoading.value,
        onConfirm = remember(viewModel,contactMultiIdRequest) { { viewModel.deleteContact(contactMultiIdRequest) } },
        onDismiss = remember(showDialog) { { showDialog.value = false } }
    )
}

private fun hideContact(viewModel: ContactViewModel, contact: ContactItemResponse) {
    viewModel.hideContact(contact.id)
}

/**
 * Bottom panels of the contact screen: filter sheet, print sheet and delete dialog, all fed from
 * state owned by ContactScreen.
 */
@Composable
private fun ContactScreenPanels(
    showFilterBottomSheet: MutableState<Boolean>,
    filter: MutableMap<ContactFilter, FilterMutableItem>,
    showPrintBottomSheet: MutableState<Boolean>,
    preferencesFKeys: PreferencesFKeys,
    isPrintButtonLoading: MutableState<PrintType?>,
    selectedPrintType: MutableState<PrintType?>,
    selectedPageType: MutableState<PageType>,
    viewModel: ContactViewModel,
    selectedIds: SnapshotStateList<Long>,
    showDeleteDialog: MutableState<Boolean>,
    contactList: LazyPagingItems<ContactItemResponse>,
    groupList: LazyPagingItems<GroupItemResponse>,
    selectedId: MutableState<Long?>
) {
    // Filters whose type is NONE are not offered. The sheet gets a new map holding the same
    // FilterMutableItem objects; onFilterChange copies value, second value and filter type back
    // into the live entries and skips keys missing from the map.
    FilterBottomSheet(
        show = showFilterBottomSheet,
        filterList = ContactFilter.entries.filterNot { it.filterType == FilterFiledType.NONE }
            .toMutableList(),
        filter = filter.toMutableMap(),
        onFilterChange = { newFilter ->
            newFilter.forEach { (key, value) ->
                filter[key]?.value?.value = value.value.value
                filter[key]?.secondValue?.value = value.secondValue.value
                filter[key]?.filterType?.value = value.filterType.value
            }
        }
    )
    // Printing records the chosen print and page type for HandlePrintState, then asks the view
    // model for a print of the chosen columns along with the selected ids.
    PrintBottomSheet(
        show = showPrintBottomSheet,
        columns = ContactColumn.entries.toMutableList(),
        columnsPreferenceKey = preferencesFKeys.contactListPrintColumns,
        pageTypePreferenceKey = preferencesFKeys.contactListPrintPageType,
        defaultPageType = "A4_LANDSCAPE",
        isLoading = isPrintButtonLoading.value,
        onPrint = { type, pType, printColumnList -> selectedPrintType.value = type ; selectedPageType.value = pType ; viewModel.contactPrint(pType, printColumnList, selectedIds) }
    )
    // The request lists every selected id; with no selection it falls back to the single id set by
    // a delete callback. After success the selection is cleared and both lists reload.
    DeleteContactDialog(
        showDialog = showDeleteDialog,
        contactMultiIdRequest = ContactMultiIdRequest(selectedIds.map {
            ContactIdRequest(
                it
            )
        }.ifEmpty { listOf(ContactIdRequest(selectedId.value)) }.toMutableList()),
        onDone = { selectedIds.clear() ; contactList.refresh() ; groupList.refresh() },
    )
}

private fun showContacts(viewModel: ContactViewModel, contactIds: Collection<Long>) {
    viewModel.showContacts(contactIds)
}

private fun hideContacts(viewModel: ContactViewModel, contactIds: Collection<Long>) {
    viewModel.hideContacts(contactIds)
}

private fun clearSelectionAndSetIncludeHidden(
    selectedIds: SnapshotStateList<Long>,
    viewModel: ContactViewModel,
    includeHidden: Boolean
) {
    selectedIds.clear()
    viewModel.includeHiddenContacts.value = includeHidden
}

private fun mergeContacts(
    mySnackBar: StackedSnakbarHostState,
    mergeWarningMessage: String,
    viewModel: ContactViewModel,
    contactIds: List<Long>,
    targetContactId: Long
) {
    if (contactIds.size < 2) {
        mySnackBar.showWarningSnackbar(
            mergeWarningMessage,
            duration = StackedSnackbarDuration.Short
        )
        return
    }

    viewModel.mergeContactTransactions(
        ContactMergeTransactionsRequest(
            contactIds = contactIds.distinct(),
            targetContactId = targetContactId
        )
    )
}

private fun ignoreTextAndFlag(unusedText: String, unusedFlag: Boolean) = Unit

private fun ignoreOptionalId(value: Long?) = Unit

private fun ignoreListViewType(listViewType: ListViewType) = Unit

private fun ignoreOrderColumn(orderColumn: ContactOrderColumn) = Unit

private fun ignoreContact(contact: ContactItemResponse) = Unit

private fun ignoreOptionalId2(value: Long?) = Unit

private fun ignoreOptionalId3(value: Long?) = Unit

private fun ignoreContact2(contact: ContactItemResponse) = Unit

private fun ignoreContact3(contact: ContactItemResponse) = Unit

private fun ignoreContact4(contact: ContactItemResponse) = Unit

private fun ignoreContact5(contact: ContactItemResponse) = Unit

private fun ignoreContactIds(contactIds: Collection<*>) = Unit

private fun ignoreContactIds2(contactIds: Collection<*>) = Unit

private fun ignoreFlag(flag: Boolean) = Unit

// Toggles group search: opening focuses the field and shows the keyboard,
// closing clears the query, reveals the selected group and hides the keyboard.
private fun toggleGroupSearch(
    searchTextField: FieldStates,
    keyboardController: SoftwareKeyboardController?,
    focusManager: FocusManager,
    isGroupSearchActiveDelegate: MutableState<Boolean>,
    shouldRevealSelectedGroupDelegate: MutableState<Boolean>
) {
    val shouldActivateGroupSearch = !isGroupSearchActive(isGroupSearchActiveDelegate)
    setGroupSearchActive(isGroupSearchActiveDelegate, shouldActivateGroupSearch)
    if (shouldActivateGroupSearch) {
        searchTextField.focusRequester.requestFocus()
        keyboardController?.show()
    } else {
        searchTextField.textField.value = searchTextField.textField.value.copy(text = "")
        setShouldRevealSelectedGroup(shouldRevealSelectedGroupDelegate, true)
        focusManager.clearFocus(true)
        keyboardController?.hide()
    }
}

private fun filteredGroups(
    groupList: LazyPagingItems<GroupItemResponse>,
    searchQuery: String,
    isGroupSearchActiveDelegate: MutableState<Boolean>
): List<GroupItemResponse> {
    val groups = groupList.itemSnapshotList.items
    return if (isGroupSearchActive(isGroupSearchActiveDelegate) && searchQuery.isNotBlank()) {
        groups.filter { it.name.contains(searchQuery, ignoreCase = true) }
    } else {
        groups
    }
}

/**
 * Matches the edit entry by its PopUpItem id.
 */
private fun isEditItem(item: PopUpMenuItem): Boolean {
    return item.id == PopUpItem.EDIT
}

/**
 * Entries that only make sense while something is selected.
 */
private fun isSelectNoneEditOrDeleteItem(item: PopUpMenuItem): Boolean {
    return item.id in arrayOf(PopUpItem.SELECT_NONE, PopUpItem.EDIT, PopUpItem.DELETE)
}

// Content of the contact screen: group filter row, search bar with filter and sort controls, and the contact table.
@Composable
private fun ContactContentBody(
    groupList: LazyPagingItems<GroupItemResponse>,
    groupLazyListState: LazyListState,
    groupId: Long?,
    searchQuery: String,
    toggleGroupSearch: () -> Unit,
    onGroupItemClick: (Long?) -> Unit,
    contentScrollScope: CoroutineScope,
    contactLazyListState: LazyListState,
    contactLazyTableState: LazyListState,
    selectedIds: SnapshotStateList<Long>,
    contactList: LazyPagingItems<ContactItemResponse>,
    listViewType: ListViewType,
    platform: Platform,
    isGroupSearchActive: Boolean,
    searchTextField: FieldStates,
    searchPlaceholder: String,
    showFilterBottomSheet: MutableState<Boolean>,
    popupSortShow: MutableState<Boolean>,
    orderColumn: ContactOrderColumn,
    onSortItemClick: (ContactOrderColumn) -> Unit,
    onViewChangeClick: (ListViewType) -> Unit,
    onItemClick: (ContactItemResponse) -> Unit,
    onEditClick: (Long) -> Unit,
    onDeleteClick: (Long) -> Unit,
    onPinClick: (ContactItemResponse) -> Unit,
    onUnpinClick: (ContactItemResponse) -> Unit,
    onShowClick: (ContactItemResponse) -> Unit,
    onHideClick: (ContactItemResponse) -> Unit,
    canEditContact: Boolean,
    canDeleteContact: Boolean,
    canSaveContact: Boolean,
    paddingValue: PaddingValues,
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(paddingValue),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The group row stays hidden until at least one group has loaded.
        if (groupList.itemCount > 0) {
            GroupTreeFilterRow(
                groupList = groupList,
                lazyListState = groupLazyListState,
                selectedGroupId = groupId,
                isSearchActive = isGroupSearchActive,
                searchQuery = searchQuery,
                onSearchToggleClick = toggleGroupSearch,
                onGroupItemClick = { id ->
                    contentScrollScope.launch {
                        // Resets both the list and the table layout to the first row, so either
                        // one starts at the top after the group filter changes.
                        contactLazyListState.scrollToItem(0)
                        contactLazyTableState.scrollToItem(0)
                    }
                    onGroupItemClick(id)
                },
            )
        }

        Row(
            Modifier
                .fillMaxWidth()
                .padding(start = 15.dp, end = 15.dp, bottom = 10.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Typing only updates the field state; the effect in ContactContent pushes the text
            // into the filters. Input is limited to 100 characters.
            CustomTextField(
                modifier = Modifier.weight(1f, false),
                value = searchTextField.textField.value,
                trailingIcon = PhosphorIcons.Duotone.MagnifyingGlass,
                containerColor = MaterialTheme.colorScheme.surfaceContainer,
                focusRequester = searchTextField.focusRequester,
                error = searchTextField.error.value,
                readOnly = false,
                placeholder = searchPlaceholder,
                maxLength = 100,
                onValueChange = { searchTextField.textField.value = it },
            )

            Row(
                modifier = Modifier,
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                Spacer(Modifier.width(8.dp))
                // Opens the filter sheet composed in ContactScreenPanels.
                FilterButton {
                    showFilterBottomSheet.value = true
                }
                Spacer(Modifier.width(8.dp))
                Box(
                    modifier = Modifier,
                    contentAlignment = Alignment.TopStart
                ) {
                    ShowButton {
                        popupSortShow.value = true
                    }
                    // One dropdown offers both the sort order and the choice between list and
                    // table layout; sort picks go through onContactSortItemClick.
                    SortDropDown(
                        popupShow = popupSortShow,
                        sortList = ContactSort.entries.toMutableList(),
                        listViewTypeList = mutableListOf(ListViewType.LIST, ListViewType.TABLE),
                        currentSort = orderColumn,
                        currentView = listViewType,
                        onSortClick = { onContactSortItemClick(onSortItemClick, it) },
                        onViewChangeClick = onViewChangeClick,
                    )
                }
            }
        }

        // Shows either layout from the same paged data and selection. Keys use the contact id when
        // the row is loaded, read with peek so no page load is triggered, and the index otherwise.
        // Header cells must stay in the same order as the cells in
        // ContactContent_lambda_31_2_0_5_1.
        Table(
            lazyListState = contactLazyListState,
            lazyTableState = contactLazyTableState,
            list = contactList,
            key = { index -> contactList.peek(index)?.let { contactItemKey(it) } ?: index },
            columns = ContactColumn.entries.toMutableList(),
            listViewType = listViewType,
            onRefresh = {
                contactList.refresh()
                groupList.refresh()
            },
            onRetry = {
                contactList.retry()
                groupList.retry()
            },
            tableHeader = {
                HeaderColumnContent(ContactColumn.Select, true)
                HeaderColumnContent(ContactColumn.Order)
                HeaderColumnContent(ContactColumn.AccountingCode)
                HeaderColumnContent(ContactColumn.Group)
                HeaderColumnContent(ContactColumn.NickName)
                HeaderColumnContent(ContactColumn.Company)
                HeaderColumnContent(ContactColumn.Balance)
                HeaderColumnContent(ContactColumn.Diagnosis)
                HeaderColumnContent(ContactColumn.Province)
                HeaderColumnContent(ContactColumn.City)
                HeaderColumnContent(ContactColumn.Mobile)
                HeaderColumnContent(ContactColumn.Phone)
                HeaderColumnContent(ContactColumn.NationalId)
                HeaderColumnContent(ContactColumn.EconomicCode)
                HeaderColumnContent(ContactColumn.RegistrationNumber)
                HeaderColumnContent(ContactColumn.Active, isLast = true)
            },
            tableRow = { index, item -> ContactContent_lambda_31_2_0_5(selectedIds, onItemClick, index, item) },
            listContent = { item ->
                ContactContent_lambda_31_2_0_6(
                    selectedIds, onItemClick, onEditClick, onDeleteClick, onPinClick, onUnpinClick, onShowClick,
                    onHideClick, canEditContact, canDeleteContact, canSaveContact, item
                )
            },
            emptyTitle = stringResource(TextKey.no_contact_found),
            emptyDescription = stringResource(TextKey.tap_plus_to_add_a_contact),
            platform = platform,
            isItemSelected = { ContactContent_lambda_31_2_0_7_0(selectedIds, it) },
            onItemSelectionChange = { data, checked -> ContactContent_lambda_31_2_0_8_0(selectedIds, data, checked) },
        )
    }
}

// The merge-contact-transactions bottom sheet and its helpers, a restart wrapper for ContactContent,
// and a few empty contact list item callbacks.
private fun submitMergeContactTransactions(selectedContacts: List<ContactItemResponse>, onSubmit: (List<Long>, Long) -> Unit, selectedItemId: MutableState<Long?>) {
    // Nothing is sent without a chosen target or with fewer than two contacts. The id list
    // includes the target and is deduplicated: ids 5, 8, 5 with target 8 send 5 and 8 with target
    // 8.
    val contactId = mergeContactTransactionsSelectedId(selectedItemId) ?: return
    if (selectedContacts.size < 2) return
    onSubmit(selectedContacts.map { it.id }.distinct(), contactId)
}

/**
 * Sheet body: an app bar whose back button dismisses and whose check button submits, a hint text,
 * and the target dropdown. The id and name states belong to MergeContactTransactionsBottomSheet,
 * so a pick here is what submit reads.
 */
@Composable
private fun MergeContactTransactionsSheetContent(isSubmitLoading: Boolean, dropdownItems: SnapshotStateList<SimpleListItem>, selectedContacts: List<ContactItemResponse>, onSubmit: (List<Long>, Long) -> Unit, selectedItemId: MutableState<Long?>, selectedItemName: MutableState<String>, columnScope: ColumnScope, dismiss: AinoBottomSheetDismissAction) {
    ScrollColumn(
        modifier = Modifier.fillMaxWidth().navigationBarsPadding(),
        state = rememberScrollState(),
        contentModifier = Modifier.padding(horizontal = 20.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        // Back is ignored while the request runs, the same rule ContactScreen applies to
        // dismissing.
        val dismissSheet = remember(isSubmitLoading, dismiss) {
            { if (!isSubmitLoading) dismiss() }
        }
        AppBar(
            title = stringResource(TextKey.merge_transactions),
            showBackButton = true,
            onBackClick = dismissSheet,
            showMoreButton = true,
            moreButtons = {
                AppBarButton(
                    onClick = remember(selectedContacts, onSubmit) {
                        { submitMergeContactTransactions(selectedContacts = selectedContacts, onSubmit = onSubmit, selectedItemId = selectedItemId) }
                    },
                    icon = PhosphorIcons.Bold.Check,
                    iconSize = 18.dp,
                    isLoading = isSubmitLoading,
                )
            },
        )

        Text(
            text = stringResource(TextKey.merge_contact_transactions_hint),
            modifier = Modifier.padding(horizontal = 10.dp),
            color = MaterialTheme.colorScheme.onSurface,
        )
        // A pick stores the entry's id and display name; the id becomes the merge target and the
        // name is shown as the current choice.
        CustomDropdownMenuBox(
            items = dropdownItems,
            onItemSelected = remember<(Long?, String, String?, Any?, Boolean) -> Unit> {
                { id, name, _, _, _ ->
                    mergeContactTransactionsSetSelectedId(selectedItemId, id)
                    mergeContactTransactionsSetSelectedName(selectedItemName, name)
                }
            },
            label = stringResource(TextKey.contact),
            selectedItemName = mergeContactTransactionsSelectedName(selectedItemName),
        )
    }
}

// Re-invokes the bottom sheet with the same arguments on recomposition.
@Composable
private fun MergeContactTransactionsBottomSheetRestart(visible: Boolean, selectedContacts: List<ContactItemResponse>, isSubmitLoading: Boolean, onDismiss: () -> Unit, onSubmit: (List<Long>, Long) -> Unit) {
    MergeContactTransactionsBottomSheet(visible = visible, selectedContacts = selectedContacts, isSubmitLoading = isSubmitLoading, onDismiss = onDismiss, onSubmit = onSubmit)
}

// Default no-op callbacks of ContactListItemContent.
private fun contactListItemContentDefaultContactAction(it: ContactItemResponse) {
}

private fun contactListItemContentDefaultFirstIdAction(it: Long?) {
}

private fun contactListItemContentDefaultSecondIdAction(it: Long?) {
}

private fun contactListItemContentDefaultSecondContactAction(it: ContactItemResponse) {
}

// Checkbox shown at the bottom end of a contact row; it reflects whether the
// contact is selected and forwards clicks to the caller.
@Composable
private fun BoxScope.ContactSelectionCheckbox(
    selectedIds: SnapshotStateList<Long>,
    item: ContactItemResponse,
    onCheckBoxClick: () -> Unit,
) {
    val checked = item.id in selectedIds

    Checkbox(
        checked = checked,
        onCheckedChange = remember(onCheckBoxClick) { { _: Boolean -> onCheckBoxClick() } },
        modifier = Modifier
            .align(Alignment.BottomEnd)
            .offset(x = 2.dp, y = 2.dp)
            .pointerHoverIcon(PointerIcon.Hand),
    )
}

// Content of one contact row: avatar, name, accounting code, balance, pin and hidden icons,
// the action menu outside the select screen, and a selection checkbox while items are selected.
@Composable
private fun ColumnScope.ContactListItemContentBody(
    selectedIds: SnapshotStateList<Long>,
    item: ContactItemResponse,
    isSelectScreen: Boolean,
    canPinContact: Boolean,
    onUnpinClick: (ContactItemResponse) -> Unit,
    onPinClick: (ContactItemResponse) -> Unit,
    onShowClick: (ContactItemResponse) -> Unit,
    onHideClick: (ContactItemResponse) -> Unit,
    canEditContact: Boolean,
    onEditClick: (Long) -> Unit,
    canDeleteContact: Boolean,
    onDeleteClick: (Long) -> Unit,
    showMenu: MutableState<Boolean>,
    onCheckBoxClick: () -> Unit
) {
    // The outer box lets the selection checkbox overlay the row's top start corner.
    Box(
        modifier = Modifier.fillMaxSize()
    ) {
        Row(
            modifier = Modifier.fillMaxSize().padding(10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Spacer(Modifier.width(2.dp))
            Box(
                modifier = Modifier
                    .size(55.dp)
                    .clip(CircleShape)
                    .background(MaterialTheme.colorScheme.secondaryContainer, CircleShape)
            ) {
                // The round avatar shows the first character of the nickname.
                Text(
                    modifier = Modifier.align(Alignment.Center),
                    text = item.nickName.first().toString(),
                    fontSize = 18.sp,
                    color = MaterialTheme.colorScheme.onSecondaryContainer
                )
            }
            Spacer(Modifier.width(14.dp))
            Column(
                modifier = Modifier.fillMaxHeight().weight(1f),
                verticalArrangement = Arrangement.Center
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.Top
                ) {
                    Text(
                        modifier = Modifier.weight(1f),
                        text = item.nickName,
                        fontSize = 15.sp,
                        color = MaterialTheme.colorScheme.onSurface,
                        style = MaterialTheme.typography.titleMedium,
                    )
                    Box(
                        modifier = Modifier
                            .padding(start = 10.dp)
                            .background(MaterialTheme.colorScheme.tertiaryContainer, CircleShape)
                    ) {
                        // Accounting code padded to six digits, so 42 shows as 000042.
                        Text(
                            modifier = Modifier.offset(y = 1.dp).padding(horizontal = 10.dp, vertical = 1.dp),
                            text = item.accountingCode.toString().padStart(6, '0'),
                            fontSize = 12.sp,
                            textAlign = TextAlign.Center,
                            color = MaterialTheme.colorScheme.onTertiaryContainer,
                        )
                    }
                }
                // The select screen adds a 10 dp gap between the name row and the balance row.
                Spacer(Modifier.height(if (isSelectScreen) 10.dp else 0.dp))
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Balance shown as an absolute amount with a side label: a positive total adds
                    // the debit text, a negative one the credit text, zero adds nothing. A total
                    // of -250 shows the formatted 250 followed by the credit text.
                    Text(
                        modifier = Modifier.weight(1f),
                        text = item.totalBalance.decimalAbs().formatCurrency(
                            currency = true
                        ).plus(
                            when {
                                item.totalBalance > Decimal.ZERO -> {
                                    " ${stringResource(TextKey.debit)}"
                                }

                                item.totalBalance < Decimal.ZERO -> {
                                    " ${stringResource(TextKey.credit)}"
                                }

                                else -> {
                                    ""
                                }
                            }
                        ),
                        fontSize = 13.sp,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                    // Pin and hidden marks are left out during selection mode.
                    if (item.isPinned && selectedIds.isEmpty()){
                        Icon(
                            modifier = Modifier.size(16.dp),
                            imageVector = PhosphorIcons.Regular.PushPin,
                            contentDescription = null,
                            tint = MaterialTheme.colorScheme.onSurfaceVariant.copy(0.5f)
                        )
                    }
                    if (item.isHidden && selectedIds.isEmpty()){
                        Icon(
                            modifier = Modifier.size(16.dp),
                            imageVector = PhosphorIcons.Regular.EyeSlash,
                            contentDescription = null,
                            tint = MaterialTheme.colorScheme.onSurfaceVariant.copy(0.5f)
                        )
                    }
                    // The select screen has no row menu.
                    if (!isSelectScreen){
                        // Rebuilt on each recomposition; ids 1 to 5 become the menu order. Pin is
                        // enabled with the permission only for a visible contact or one already
                        // pinned, so a hidden contact can be unpinned but not pinned. Each flag
                        // maps to enabled, not to removal.
                        val popupMenuItemList = mutableListOf(
                            PopUpMenuItem(
                                id = 1,
                                popUpItem = PopUpItem.SELECT,
                                title = stringResource(TextKey.select),
                                icon = PhosphorIcons.Regular.CheckSquare,
                                textColor = MaterialTheme.colorScheme.onSurface,
                                iconColor = MaterialTheme.colorScheme.onSurface,
                                navigate = {
                                    if (!selectedIds.contains(item.id)){
                                        // Select only adds, so choosing it never removes an id
                                        // that is already selected.
                                        selectedIds.add(item.id)
                                    }
                                }
                            ),
                            PopUpMenuItem(
                                id = 2,
                                popUpItem = if (item.isPinned) PopUpItem.UNPIN else PopUpItem.PIN,
                                title = if (item.isPinned) stringResource(TextKey.unpin) else stringResource(TextKey.pin),
                                icon = if (item.isPinned) PhosphorIcons.Regular.PushPinSlash else PhosphorIcons.Regular.PushPin,
                                textColor = MaterialTheme.colorScheme.onSurface,
                                iconColor = MaterialTheme.colorScheme.onSurface,
                                isVisible = canPinContact && (!item.isHidden || item.isPinned),
                                navigate = { if (item.isPinned) onUnpinClick(item) else onPinClick(item) }
                            ),
                            PopUpMenuItem(
                                id = 3,
                                popUpItem = if (item.isHidden) PopUpItem.SHOW else PopUpItem.HIDE,
                                title = if (item.isHidden) stringResource(TextKey.show_item) else stringResource(TextKey.hide_item),
                                icon = if (item.isHidden) PhosphorIcons.Regular.Eye else PhosphorIcons.Regular.EyeSlash,
                                textColor = MaterialTheme.colorScheme.onSurface,
                                iconColor = MaterialTheme.colorScheme.onSurface,
                                isVisible = canPinContact,
                                navigate = { if (item.isHidden) onShowClick(item) else onHideClick(item) }
                            ),
                            PopUpMenuItem(
                                id = 4,
                                popUpItem = PopUpItem.EDIT,
                                title = stringResource(TextKey.edit),
                                icon = PhosphorIcons.Regular.PencilSimple,
                                textColor = MaterialTheme.colorScheme.onSurface,
                                iconColor = MaterialTheme.colorScheme.onSurface,
                                isVisible = canEditContact,
                                navigate = {
                                    onEditClick(item.id)
                                }
                            ),
                            PopUpMenuItem(
                                id = 5,
                                popUpItem = PopUpItem.DELETE,
                                title = stringResource(TextKey.delete),
                                icon = PhosphorIcons.Regular.Trash,
                                textColor = MaterialTheme.colorScheme.error,
                                iconColor = MaterialTheme.colorScheme.error,
                                isVisible = canDeleteContact,
                                navigate = {
                                    onDeleteClick(item.id)
                                }
                            ),
                        )
                        // The button shows only while nothing is selected; the open state is the
                        // row's own.
                        ContactItemMoreMenu(
                            visible = selectedIds.isEmpty(),
                            showMenu = showMenu,
                            menuItems = popupMenuItemList
                        )
                    }
                }
            }
        }
        // In selection mode every row shows a checkbox at its top start corner, drawn without the
        // minimum touch target so it fits there; it uses the same toggle as a row click.
        if (selectedIds.isNotEmpty()){
            CompositionLocalProvider(LocalMinimumInteractiveComponentSize provides Dp.Unspecified) {
                Checkbox(
                    modifier = Modifier.align(Alignment.TopStart),
                    checked = selectedIds.contains(item.id),
                    onCheckedChange = { onCheckBoxClick() }
                )
            }
        }
    }
}

@Composable
private fun contactItemMoreMenuButton(showMenu: MutableState<Boolean>) {
    val icon = PhosphorIcons.Regular.DotsThreeOutline
    val iconTint = MaterialTheme.colorScheme.onSurfaceVariant
    val onOpenMenu = remember(showMenu) { { showMenu.value = true } }

    SquareIconButton(
        icon = icon,
        size = CONTACT_ITEM_MENU_BUTTON_SIZE,
        iconSize = CONTACT_ITEM_MENU_ICON_SIZE,
        tint = iconTint,
        onClick = onOpenMenu
    )
}

// No-op handler for group search activity changes.
private fun contactChooseScreenIgnore(ignored: Boolean) {}

private fun contactChooseScreenGroupSelected(
    selectedFilters: MutableMap<ContactFilter, FilterMutableItem>,
    scrollContactListToTop: () -> Unit,
    groupId: Long?
) {
    selectedFilters.applyContactGroupFilter(groupId)
    scrollContactListToTop()
}

private fun contactChooseScreenSelect(
    onContactSelected: (ContactItemResponse) -> Unit,
    contact: ContactItemResponse
) {
    onContactSelected(contact)
}

/**
 * Picker rows get a fresh empty selection, so a click always hands the contact to
 * onContactSelected; select mode removes the row menu.
 */
@Composable
private fun ReorderableCollectionItemScope.contactChooseScreenItem(
    onContactSelected: (ContactItemResponse) -> Unit,
    contact: ContactItemResponse
) {
    val select = remember(onContactSelected) {
        { selectedContact: ContactItemResponse -> contactChooseScreenSelect(onContactSelected, selectedContact) }
    }
    ContactListItemContent(item = contact, onClick = select, isSelectScreen = true)
}

@Composable
private fun ColumnScope.groupSearchToggleChipContent(icon: ImageVector, iconTint: Color) {
    Box(modifier = Modifier.size(45.dp), contentAlignment = Alignment.Center) {
        Icon(imageVector = icon, contentDescription = null, tint = iconTint)
    }
}

// Overflow menu of the contact list: builds the popup items for the current selection and
// wires each to its callback.
@Composable
private fun ContactScreenMoreMenu(
    selectedItems: SnapshotStateList<Long>,
    contactList: LazyPagingItems<ContactItemResponse>,
    includeHiddenContacts: Boolean,
    onIncludeHiddenContactsChange: (Boolean) -> Unit,
    canPrintContact: Boolean,
    showPrintBottomSheet: MutableState<Boolean>,
    mySnackBar: StackedSnakbarHostState,
    emptyListExportWarning: String,
    canExportExcelContact: Boolean,
    onExportToExcelClick: () -> Unit,
    onFutureUpdate: () -> Unit,
    canMergeContactTransactions: Boolean,
    onMergeContactsClick: () -> Unit,
    canSaveContact: Boolean,
    onPinItemAction: (ContactItemResponse) -> Unit,
    onUnpinItemAction: (ContactItemResponse) -> Unit,
    canEditContact: Boolean,
    onEditClick: (Long?) -> Unit,
    onHideItemAction: (List<Long>) -> Unit,
    onShowItemAction: (List<Long>) -> Unit,
    canDeleteContact: Boolean,
    onDeleteAction: (ArrayList<Long>?) -> Unit,
    moreButtonLoading: Boolean,
    showMenu: MutableState<Boolean>,
) {
    // Horizontal offset in dp of the overflow button: 0 with nothing selected, -54 while items are
    // selected, animated over 300 ms.
    val menuIconXOffset = remember { Animatable(0f) }

    // Keyed on whether anything is selected, so selecting a second id does not restart the
    // animation.
    LaunchedEffect(selectedItems.isNotEmpty()) {

        if (selectedItems.isEmpty()) {
            menuIconXOffset.animateTo(
                targetValue = 0f,
                animationSpec = tween(300, easing = FastOutSlowInEasing)
            )
        } else {
            menuIconXOffset.animateTo(
                targetValue = -54f,
                animationSpec = tween(300, easing = FastOutSlowInEasing)
            )
        }
    }

    // Base entries are always built. Each entry's id becomes its order and its enabled flag is
    // combined with needPro, the permission. The hidden toggle takes order 5 during selection,
    // leaving 2 to deselect. Print and Excel export show the empty list warning instead of acting
    // when no item is loaded. Merge is enabled only during selection.
    val menuItems = mutableListOf(
        PopUpMenuItem(
            id = 1,
            item = PopUpItem.SELECT_ALL,
            text = stringResource(TextKey.select_all),
            icon = PhosphorIcons.Regular.SelectionAll,
            iconTint = MaterialTheme.colorScheme.onSurface,
            textColor = MaterialTheme.colorScheme.onSurface,
            enabled = selectedItems.isEmpty(),
            onClick = {
                contactList.itemSnapshotList.forEach {
                    // Select all adds every loaded contact not yet selected; rows in pages not
                    // loaded yet stay unselected.
                    it?.let {
                        if (selectedItems.contains(it.id)) {
                        } else {
                            selectedItems.add(it.id)
                        }
                    }
                }
            }
        ),
        PopUpMenuItem(
            id = if (selectedItems.isNotEmpty()) 5 else 2,
            item = if (includeHiddenContacts) PopUpItem.HIDE_HIDDEN else PopUpItem.SHOW_HIDDEN,
            text = if (includeHiddenContacts) stringResource(TextKey.hide_hidden_items) else stringResource(
                TextKey.show_hidden_items
            ),
            icon = if (includeHiddenContacts) PhosphorIcons.Regular.EyeSlash else PhosphorIcons.Regular.Eye,
            iconTint = MaterialTheme.colorScheme.onSurface,
            textColor = MaterialTheme.colorScheme.onSurface,
            enabled = selectedItems.isEmpty(),
            onClick = { onIncludeHiddenContactsChange(!includeHiddenContacts) }
        ),
        PopUpMenuItem(
            id = 10,
            item = PopUpItem.EXPORT_AND_PRINT,
            text = stringResource(TextKey.export_and_print),
            icon = PhosphorIcons.Regular.Printer,
            iconTint = MaterialTheme.colorScheme.onSurface,
            textColor = MaterialTheme.colorScheme.onSurface,
            needPro = canPrintContact,
            onClick = {
                if (contactList.itemCount == 0)
                    mySnackBar.showWarningSnackbar(
                        emptyListExportWarning,
                        duration = StackedSnackbarDuration.Short
                    )
                else
                    showPrintBottomSheet.value = true
            }
        ),
        PopUpMenuItem(
            id = 11,
            item = PopUpItem.EXPORT_TO_EXCEL,
            text = stringResource(TextKey.export_to_excel),
            icon = PhosphorIcons.Regular.MicrosoftExcelLogo,
            iconTint = MaterialTheme.colorScheme.onSurface,
            textColor = MaterialTheme.colorScheme.onSurface,
            needPro = canExportExcelContact,
            onClick = {
                if (contactList.itemCount == 0)
                    mySnackBar.showWarningSnackbar(
                        emptyListExportWarning,
                        duration = StackedSnackbarDuration.Short
                    )
                else
                    onExportToExcelClick()
            }
        ),
        PopUpMenuItem(
            id = 12,
            item = PopUpItem.IMPORT_FROM_EXCEL,
            text = stringResource(TextKey.import_from_excel),
            icon = PhosphorIcons.Regular.MicrosoftExcelLogo,
            iconTint = MaterialTheme.colorScheme.onSurface,
            textColor = MaterialTheme.colorScheme.onSurface,
            enabled = true,
            onClick = { onFutureUpdate() }
        ),
        PopUpMenuItem(
            id = 13,
            item = PopUpItem.MERGE_TRANSACTIONS,
            text = stringResource(TextKey.merge_transactions),
            icon = PhosphorIcons.Regular.Intersect,
            iconTint = MaterialTheme.colorScheme.onSurface,
            textColor = MaterialTheme.colorScheme.onSurface,
            enabled = selectedItems.isNotEmpty(),
            needPro = canMergeContactTransactions,
            onClick = { onMergeContactsClick() }
        )
    )

    // Selection mode adds deselect, the single-contact actions when exactly one id is selected,
    // and hide, show and delete for the whole selection; with nothing selected those entries are
    // dropped.
    if (selectedItems.isNotEmpty()) {
        // Deselect clears every selected id, loaded or not, which ends selection mode.
        menuItems.add(
            PopUpMenuItem(
                id = 2,
                item = PopUpItem.SELECT_NONE,
                text = stringResource(TextKey.deselect_all),
                icon = PhosphorIcons.Regular.SelectionSlash,
                iconTint = MaterialTheme.colorScheme.onSurface,
                textColor = MaterialTheme.colorScheme.onSurface,
                enabled = true,
                onClick = {
                    selectedItems.clear()
                }
            )
        )
        if (selectedItems.size == 1) {
            // The one selected contact is looked up among loaded items; if it is not loaded, pin
            // and unpin do nothing when chosen. A hidden selected contact cannot be pinned from
            // here.
            val selectedContact =
                contactList.itemSnapshotList.items.find { it.id == selectedItems.firstOrNull() }
            menuItems.add(
                PopUpMenuItem(
                    id = 3,
                    item = PopUpItem.PIN,
                    text = stringResource(TextKey.pin),
                    icon = PhosphorIcons.Regular.PushPin,
                    iconTint = MaterialTheme.colorScheme.onSurface,
                    textColor = MaterialTheme.colorScheme.onSurface,
                    needPro = canSaveContact && selectedContact?.isHidden != true,
                    onClick = {
                        selectedContact?.let { onPinItemAction(it) }
                    }
                )
            )
            menuItems.add(
                PopUpMenuItem(
                    id = 4,
                    item = PopUpItem.UNPIN,
                    text = stringResource(TextKey.unpin),
                    icon = PhosphorIcons.Regular.PushPinSlash,
                    iconTint = MaterialTheme.colorScheme.onSurface,
                    textColor = MaterialTheme.colorScheme.onSurface,
                    enabled = true,
                    needPro = canSaveContact,
                    onClick = {
                        selectedContact?.let { onUnpinItemAction(it) }
                    }
                )
            )
            // Passes null: the caller edits the one selected contact.
            menuItems.add(
                PopUpMenuItem(
                    id = 20,
                    item = PopUpItem.EDIT,
                    text = stringResource(TextKey.edit),
                    icon = PhosphorIcons.Regular.PencilSimple,
                    iconTint = MaterialTheme.colorScheme.onSurface,
                    textColor = MaterialTheme.colorScheme.onSurface,
                    needPro = canEditContact,
                    onClick = {
                        onEditClick(null)
                    }
                )
            )
        } else {
            // With two or more ids no edit entry is offered.
            menuItems.removeAll { isEditItem(it) }
        }
        menuItems.add(
            PopUpMenuItem(
                id = 6,
                item = PopUpItem.HIDE,
                text = stringResource(TextKey.hide_item),
                icon = PhosphorIcons.Regular.EyeSlash,
                iconTint = MaterialTheme.colorScheme.onSurface,
                textColor = MaterialTheme.colorScheme.onSurface,
                needPro = canSaveContact,
                onClick = {
                    onHideItemAction(selectedItems.toList())
                }
            )
        )
        menuItems.add(
            PopUpMenuItem(
                id = 7,
                item = PopUpItem.SHOW,
                text = stringResource(TextKey.show_item),
                icon = PhosphorIcons.Regular.Eye,
                iconTint = MaterialTheme.colorScheme.onSurface,
                textColor = MaterialTheme.colorScheme.onSurface,
                enabled = true,
                needPro = canSaveContact,
                onClick = {
                    onShowItemAction(selectedItems.toList())
                }
            )
        )
        menuItems.add(
            PopUpMenuItem(
                id = 21,
                item = PopUpItem.DELETE,
                text = stringResource(TextKey.delete),
                icon = PhosphorIcons.Regular.Trash,
                iconTint = MaterialTheme.colorScheme.error,
                textColor = MaterialTheme.colorScheme.error,
                needPro = canDeleteContact,
                onClick = {
                    onDeleteAction(null)
                }
            )
        )
    } else menuItems.removeAll { isSelectNoneEditOrDeleteItem(it) }

    // In selection mode the button slides left and takes the primary container colours; its
    // spinner shows moreButtonLoading, which ContactScreen feeds from the Excel export state.
    Box(
        contentAlignment = Alignment.TopStart
    ) {
        AppBarButton(
            modifier = Modifier.offset(menuIconXOffset.value.dp, 0.dp),
            backgroundColor = if (selectedItems.isEmpty()) MaterialTheme.colorScheme.surfaceContainer else MaterialTheme.colorScheme.primaryContainer,
            iconColor = if (selectedItems.isEmpty()) MaterialTheme.colorScheme.onSurface else MaterialTheme.colorScheme.onPrimaryContainer,
            onClick = {
                showMenu.value = true
            },
            icon = DotsTwoOutlineVerticalBold,
            iconSize = 20.dp,
            isLoading = moreButtonLoading
        )
        // The menu reads showMenu, which the button sets and dismissing resets.
        MyPopupMenu(
            menuItems = menuItems,
            expanded = showMenu.value,
            onDismiss = {
                showMenu.value = false
            }
        )
    }
}

// Top bar of the contact content: a back button and the actions that depend on the selection.
@Composable
private fun ContactContentTopBar(
    onBackClick: () -> Unit,
    selectedIds: SnapshotStateList<Long>,
    contactList: LazyPagingItems<ContactItemResponse>,
    includeHidden: Boolean,
    onIncludeHiddenChange: (Boolean) -> Unit,
    canPrintContact: Boolean,
    showPrintBottomSheet: MutableState<Boolean>,
    mySnackBar: StackedSnakbarHostState,
    emptyListExportWarning: String,
    canExportExcelContact: Boolean,
    onExportExcelClick: () -> Unit,
    onFutureUpdateClick: () -> Unit,
    canMergeContactTransactions: Boolean,
    onMergeTransactionsClick: () -> Unit,
    canSaveContact: Boolean,
    onPinClick: (ContactItemResponse) -> Unit,
    onUnpinClick: (ContactItemResponse) -> Unit,
    canEditContact: Boolean,
    onEditClick: (Long) -> Unit,
    onHideSelectedClick: (Collection<Long>) -> Unit,
    onShowSelectedClick: (Collection<Long>) -> Unit,
    canDeleteContact: Boolean,
    onDeleteClick: (Long) -> Unit,
    moreButtonLoading: Boolean,
) {
    // Open state of the overflow menu lives here and is passed down to the menu.
    val showMenu = remember { mutableStateOf(false) }

    AppBar(
        title = stringResource(TextKey.contacts),
        showBackButton = true,
        showMoreButton = true,
        onBackClick = remember(onBackClick) { { onBackClick() } },
        moreButtons = {
            ContactContentAppBarActions(
                selectedIds,
                contactList,
                includeHidden,
                onIncludeHiddenChange,
                canPrintContact,
                showPrintBottomSheet,
                mySnackBar,
                emptyListExportWarning,
                canExportExcelContact,
                onExportExcelClick,
                onFutureUpdateClick,
                canMergeContactTransactions,
                onMergeTransactionsClick,
                canSaveContact,
                onPinClick,
                onUnpinClick,
                canEditContact,
                onEditClick,
                onHideSelectedClick,
                onShowSelectedClick,
                canDeleteContact,
                onDeleteClick,
                moreButtonLoading,
                showMenu
            )
        }
    )
}

// The add button follows the scroll direction of whichever list view is shown.
@Composable
private fun ContactContentFloatingButton(
    listViewType: ListViewType,
    contactLazyListState: LazyListState,
    contactLazyTableState: LazyListState,
    contactList: LazyPagingItems<ContactItemResponse>,
    canSaveContact: Boolean,
    onAddButtonClick: () -> Unit,
) {
    AddFloatingButton(
        text = stringResource(TextKey.add_contact),
        isScrollingUp = when (listViewType) {
            // Each layout has its own scroll state, so the button reads the one currently shown;
            // any other view type counts as not scrolling up.
            ListViewType.LIST -> contactLazyListState.isScrollingUp()
            ListViewType.TABLE -> contactLazyTableState.isScrollingUp()
            else -> false
        },
        isEmpty = contactList.itemCount == 0,
        enabled = canSaveContact,
        onClick = remember(onAddButtonClick) { { onAddButtonClick() } }
    )
}

private fun onContactGroupItemClick(
    onGroupItemClick: (Long?) -> Unit,
    contentScrollScope: CoroutineScope,
    contactLazyListState: LazyListState,
    contactLazyTableState: LazyListState,
    id: Long?
) {
    onGroupItemClick(id)
    contactContentScrollContactListToTop(contentScrollScope, contactLazyListState, contactLazyTableState)
}

private fun clearSearchText(searchTextField: FieldStates, it: TextFieldValue) {
    searchTextField.textField.value = it.copy(text = "")
}

private fun onSearchTextChange(searchTextField: FieldStates, it: TextFieldValue) {
    searchTextField.textField.value = it
}

/**
 * SortDropDown reports the general OrderColumn type; the value must be a ContactOrderColumn,
 * otherwise this cast throws ClassCastException.
 */
private fun onContactSortItemClick(onSortItemClick: (ContactOrderColumn) -> Unit, orderColumn: OrderColumn) {
    onSortItemClick(orderColumn as ContactOrderColumn)
}

// Stable key of a contact row in the lazy list.
private fun contactItemKey(it: ContactItemResponse): Any {
    return it.id
}

private fun onContactItemCheckedChange(
    selectedIds: SnapshotStateList<Long>,
    item: ContactItemResponse,
    checked: Boolean
) {
    if (checked) {
        selectedIds.add(item.id)
    } else {
        selectedIds.remove(item.id)
    }
}

// Cells of one contact row in the table view.
@Composable
private fun RowScope.ContactContent_lambda_31_2_0_5_1(
    isSelected: Boolean,
    selectedIds: SnapshotStateList<Long>,
    item: ContactItemResponse,
    index: Int,
    onItemClick: (ContactItemResponse) -> Unit,
) {
    // Cells must follow the column order of the header in ContactContentBody; the Select cell
    // writes changes straight into the shared selection.
    RowColumnCheckBoxContent(
        isSelected,
        remember(selectedIds, item) {
            { checked: Boolean -> ContactContent_lambda_31_2_0_8_0(selectedIds, item, checked) }
        },
        ContactColumn.Select,
    )
    // Order is the 1-based row position, not a stored value: index 0 shows 1.
    RowColumnTextContent((index + 1).toString(), column = ContactColumn.Order)
    // Accounting codes are shown zero-padded to six digits.
    RowColumnTextContent(item.accountingCode.toString().padStart(6, '0'), column = ContactColumn.AccountingCode)
    RowColumnTextContent(item.groupName, column = ContactColumn.Group)
    RowColumnLinkContent(
        item.nickName,
        onClick = remember(onItemClick, item) { { onItemClick(item) } },
        column = ContactColumn.NickName,
    )
    RowColumnTextContent(item.company, column = ContactColumn.Company)
    // Balance is shown without sign; the diagnosis cell carries the side: dr for positive, cr for
    // negative, "-" for zero.
    RowColumnTextContent(item.totalBalance.decimalAbs().formatCurrency(), column = ContactColumn.Balance)
    val diagnosis = when {
        item.totalBalance > Decimal.ZERO -> stringResource(TextKey.dr)
        item.totalBalance < Decimal.ZERO -> stringResource(TextKey.cr)
        else -> "-"
    }
    RowColumnTextContent(diagnosis, column = ContactColumn.Diagnosis)
    RowColumnTextContent(item.province, column = ContactColumn.Province)
    RowColumnTextContent(item.city, column = ContactColumn.City)
    RowColumnTextContent(item.mobile, column = ContactColumn.Mobile)
    RowColumnTextContent(item.phone, column = ContactColumn.Phone)
    RowColumnTextContent(item.nationalID, column = ContactColumn.NationalId)
    RowColumnTextContent(item.economicCode, column = ContactColumn.EconomicCode)
    RowColumnTextContent(item.registrationNumber, column = ContactColumn.RegistrationNumber)
    // Active column: a check on the olive green container for active contacts, otherwise an X on
    // the rosewood container.
    val icon: ImageVector = if (item.isActive) PhosphorIcons.Bold.Check else PhosphorIcons.Regular.X
    val tint = if (item.isActive) {
        LocalColorScheme.current.onOliveGreenContainer
    } else {
        LocalColorScheme.current.onRosewoodContainer
    }
    val containerColor = if (item.isActive) {
        LocalColorScheme.current.oliveGreenContainer
    } else {
        LocalColorScheme.current.rosewoodContainer
    }
    RowColumnIconContent(icon, tint, containerColor, ContactColumn.Active, true)
}

// One table row of a contact.
@Composable
private fun ReorderableCollectionItemScope.ContactContent_lambda_31_2_0_5(
    selectedIds: SnapshotStateList<Long>,
    onItemClick: (ContactItemResponse) -> Unit,
    index: Int,
    item: ContactItemResponse,
) {
    // Selection is read per row from the shared list; a click on the row calls onItemClick, which
    // in ContactScreen opens the contact view.
    val isSelected = selectedIds.contains(item.id)
    RowContent(
        isSelected,
        onClick = remember(onItemClick, item) { { onItemClick(item) } },
    ) {
        ContactContent_lambda_31_2_0_5_1(isSelected, selectedIds, item, index, onItemClick)
    }
}

// One contact in the list view.
@Composable
private fun ReorderableCollectionItemScope.ContactContent_lambda_31_2_0_6(
    selectedIds: SnapshotStateList<Long>,
    onItemClick: (ContactItemResponse) -> Unit,
    onEditClick: (Long) -> Unit,
    onDeleteClick: (Long) -> Unit,
    onPinClick: (ContactItemResponse) -> Unit,
    onUnpinClick: (ContactItemResponse) -> Unit,
    onShowClick: (ContactItemResponse) -> Unit,
    onHideClick: (ContactItemResponse) -> Unit,
    canEditContact: Boolean,
    canDeleteContact: Boolean,
    canSaveContact: Boolean,
    item: ContactItemResponse,
) = ContactListItemContent(
    item = item,
    selectedIds = selectedIds,
    onClick = onItemClick,
    onEditClick = onEditClick,
    onDeleteClick = onDeleteClick,
    onPinClick = onPinClick,
    onUnpinClick = onUnpinClick,
    onShowClick = onShowClick,
    onHideClick = onHideClick,
    canEditContact = canEditContact,
    canDeleteContact = canDeleteContact,
    canPinContact = canSaveContact,
)

/**
 * Lets Table ask whether a row is selected.
 */
private fun ContactContent_lambda_31_2_0_7_0(
    selectedIds: SnapshotStateList<Long>,
    item: ContactItemResponse
): Boolean = selectedIds.contains(item.id)

/**
 * Maps a checkbox change onto the shared selection; used both by Table's selection callback and by
 * the table's Select cell.
 */
private fun ContactContent_lambda_31_2_0_8_0(
    selectedIds: SnapshotStateList<Long>,
    item: ContactItemResponse,
    checked: Boolean
) {
    if (checked) {
        selectedIds.add(item.id)
    } else {
        selectedIds.remove(item.id)
    }
}

// The menus here are built in two older item shapes; both map onto PopUpMenuItem (order = id).
// A hidden item (isVisible = false) or one without its permission (needPro = false) is disabled.
private fun PopUpMenuItem(
    id: Int,
    popUpItem: PopUpItem,
    title: String,
    icon: ImageVector?,
    textColor: Color,
    iconColor: Color,
    isVisible: Boolean = true,
    navigate: () -> Unit
) = PopUpMenuItem(order = id, id = popUpItem, label = title, icon = icon, color = textColor, iconColor = iconColor, enabled = isVisible, action = navigate)

private fun PopUpMenuItem(
    id: Int,
    item: PopUpItem,
    text: String,
    icon: ImageVector?,
    iconTint: Color,
    textColor: Color,
    enabled: Boolean = true,
    needPro: Boolean = true,
    onClick: () -> Unit
) = PopUpMenuItem(order = id, id = item, label = text, icon = icon, color = textColor, iconColor = iconTint, enabled = enabled && needPro, action = onClick)

private fun isGroupSearchActive(delegate: MutableState<Boolean>) = delegate.value

private fun setGroupSearchActive(delegate: MutableState<Boolean>, value: Boolean) { delegate.value = value }

private fun setShouldRevealSelectedGroup(delegate: MutableState<Boolean>, value: Boolean) { delegate.value = value }

// The app bar's overflow menu: hands the list's callbacks to ContactScreenMoreMenu in its shapes.
@Composable
private fun ContactContentAppBarActions(
    selectedIds: SnapshotStateList<Long>,
    contactList: LazyPagingItems<ContactItemResponse>,
    includeHidden: Boolean,
    onIncludeHiddenChange: (Boolean) -> Unit,
    canPrintContact: Boolean,
    showPrintBottomSheet: MutableState<Boolean>,
    mySnackBar: StackedSnakbarHostState,
    emptyListExportWarning: String,
    canExportExcelContact: Boolean,
    onExportExcelClick: () -> Unit,
    onFutureUpdateClick: () -> Unit,
    canMergeContactTransactions: Boolean,
    onMergeTransactionsClick: () -> Unit,
    canSaveContact: Boolean,
    onPinClick: (ContactItemResponse) -> Unit,
    onUnpinClick: (ContactItemResponse) -> Unit,
    canEditContact: Boolean,
    onEditClick: (Long) -> Unit,
    onHideSelectedClick: (Collection<Long>) -> Unit,
    onShowSelectedClick: (Collection<Long>) -> Unit,
    canDeleteContact: Boolean,
    onDeleteClick: (Long) -> Unit,
    moreButtonLoading: Boolean,
    showMenu: MutableState<Boolean>,
) = ContactScreenMoreMenu(
    selectedIds, contactList, includeHidden, onIncludeHiddenChange, canPrintContact, showPrintBottomSheet,
    mySnackBar, emptyListExportWarning, canExportExcelContact, onExportExcelClick, onFutureUpdateClick,
    canMergeContactTransactions, onMergeTransactionsClick, canSaveContact, onPinClick, onUnpinClick,
    canEditContact, { id -> (id ?: selectedIds.singleOrNull())?.let { selectedIds.clear(); onEditClick(it) } }, onHideSelectedClick, onShowSelectedClick, canDeleteContact,
    { ids -> (ids ?: selectedIds).firstOrNull()?.let(onDeleteClick) }, moreButtonLoading, showMenu
)

private fun contactContentScrollContactListToTop(
    contentScrollScope: CoroutineScope,
    contactLazyListState: LazyListState,
    contactLazyTableState: LazyListState
) {
    contentScrollScope.launch {
        contactLazyListState.scrollToItem(0)
        contactLazyTableState.scrollToItem(0)
    }
}

/**
 * Accessors for the merge sheet's id and name states, used by the dropdown pick and by submit.
 */
private fun mergeContactTransactionsSelectedId(delegate: MutableState<Long?>) = delegate.value

private fun mergeContactTransactionsSetSelectedId(delegate: MutableState<Long?>, value: Long?) { delegate.value = value }

private fun mergeContactTransactionsSelectedName(delegate: MutableState<String>) = delegate.value

private fun mergeContactTransactionsSetSelectedName(delegate: MutableState<String>, value: String) { delegate.value = value }
