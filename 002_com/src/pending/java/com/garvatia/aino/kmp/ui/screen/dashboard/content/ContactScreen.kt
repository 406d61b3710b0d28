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

private val CONTACT_ITEM_MENU_BUTTON_SIZE = 32.dp

private val CONTACT_ITEM_MENU_ICON_SIZE = 24.dp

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
    val contactList: LazyPagingItems<ContactItemResponse> = viewModel.contactDataPaging.collectAsLazyPagingItems()
    val groupList: LazyPagingItems<GroupItemResponse> = viewModel.groupDataPaging.collectAsLazyPagingItems()
    val printState by viewModel.printData
    val excelState by viewModel.exportExcelData
    val filterConfigs = viewModel.filterConfigs
    val scope = rememberCoroutineScope()
    // The selection is saved with idSaver, so it survives recreation. The merge list below uses
    // plain remember and does not.
    val selectedIds = rememberSaveable(saver = idSaver()) { mutableStateListOf<Long>() }
    val selectedId = rememberSaveable { mutableStateOf<Long?>(null) }
    val hasSaveAccess = businessValue.accessProfile.hasPermission("contact.save")
    val hasEditAccess = businessValue.accessProfile.hasPermission("contact.edit")
    val hasMergeTransactionsAccess = businessValue.accessProfile.hasPermission("contact.merge_transactions")
    val hasDeleteAccess = businessValue.accessProfile.hasPermission("contact.delete")
    val hasPrintAccess = businessValue.accessProfile.hasPermission("contact.print")
    val hasExcelExportAccess = businessValue.accessProfile.hasPermission("contact.excel")
    val hasAccountCardAccess = businessValue.accessProfile.hasPermission("contact.account_card")
    val selectedPrintType = remember { mutableStateOf<PrintType?>(null) }
    val selectedPageType = remember { mutableStateOf(PageType.A4_LANDSCAPE) }
    val isPrintLoading = rememberSaveable { mutableStateOf<Boolean?>(null) }
    val isExcelExportLoading = rememberSaveable { mutableStateOf(false) }
    val showFilterBottomSheet = remember { mutableStateOf(false) }
    val showPrintBottomSheet = remember { mutableStateOf(false) }
    val showDeleteDialog = remember { mutableStateOf(false) }
    val showMergeTransactionsSheet = remember { mutableStateOf(false) }
    val selectedContactsForMerge = remember { mutableStateListOf<ContactItemResponse>() }
    val isMergeTransactionsLoading = rememberSaveable { mutableStateOf(false) }
    val mergeTransactionsState by viewModel.mergeContactTransactionsData

    contactList.HandlePagingError()

    printState.HandlePrintState(
        isPrintLoading,
        selectedPrintType.value,
        selectedPageType.value,
    ) {
        // When the print state is handled, the print sheet is closed.
        showPrintBottomSheet.value = false
    }

    excelState.HandleExcelState(isExcelExportLoading)

    val currentPlatform = getPlatform()
    val defaultListViewType = defaultListViewTypeForPlatform(currentPlatform)
    val savedListViewType = preferencesHelper.getString(
        preferencesFKeys.contactListViewType,
        defaultListViewType.name,
    ).collectAsState(defaultListViewType.name).value
    val dataListViewType = if (savedListViewType.isNullOrBlank()) {
        defaultListViewType
    } else {
        // A stored name that no longer matches a ListViewType constant makes valueOf throw.
        // runCatching turns that into the platform default, so a stale preference never crashes
        // the screen.
        runCatching { ListViewType.valueOf(savedListViewType) }.getOrDefault(defaultListViewType)
    }
    val defaultContactOrderColumn = ContactOrderColumn.ID_DESC
    // No default is passed here, so a missing preference can come back null or blank. The check
    // below maps that to ID_DESC.
    val savedContactOrderColumn = preferencesHelper.getString(
        preferencesFKeys.contactListSort,
    ).collectAsState(defaultContactOrderColumn.name).value
    val dataContactOrderColumn = if (savedContactOrderColumn.isNullOrBlank()) {
        defaultContactOrderColumn
    } else {
        // An unknown stored name, such as a removed enum constant, falls back to ID_DESC instead
        // of throwing.
        runCatching { ContactOrderColumn.valueOf(savedContactOrderColumn) }.getOrDefault(defaultContactOrderColumn)
    }

    // Keep the order filter in sync with the stored sort preference.
    val orderFilter = filterConfigs[ContactFilter.OrderColumn]
    // Writing only when the values differ keeps composition from setting the filter again on every
    // pass. It changes only when the stored sort and the filter disagree.
    if (orderFilter?.value?.value != dataContactOrderColumn.name && orderFilter != null) {
        orderFilter.value?.value = dataContactOrderColumn.name
    }

    val comingSoon = stringResource(TextKey.feature_coming_soon)
    val mergeContactsMinimum = stringResource(TextKey.merge_contacts_minimum)
    val selectedContactsMerged = stringResource(TextKey.selected_contacts_merged)
    val pinLimitReached = stringResource(TextKey.pin_limit)
    val statusChanged = stringResource(TextKey.status_changed)
    val accessDenied = stringResource(TextKey.section_access_denied)

    mergeTransactionsState.Result { state ->
        when (state) {
            is State.Empty -> isMergeTransactionsLoading.value = false
            is State.Loading -> isMergeTransactionsLoading.value = true
            is State.Success -> {
                isMergeTransactionsLoading.value = false
                // A null or blank server message is replaced by the localized default text.
                val message = state.data?.takeIf { it.isNotBlank() } ?: selectedContactsMerged
                mySnackBar.showSuccessSnackbar(message, duration = StackedSnackbarDuration.Short)
                showMergeTransactionsSheet.value = false
                selectedContactsForMerge.clear()
                selectedIds.clear()
                contactList.refresh()
                groupList.refresh()
                // Clearing the result is done last, after the sheet is closed and the lists are
                // refreshed, so the merge state leaves Success.
                viewModel.clearMergeContactTransactionsResult()
            }
            is State.Error -> isMergeTransactionsLoading.value = false
        }
    }

    val pinContactState by viewModel.pinContactData
    val unpinContactState by viewModel.unpinContactData
    val showContactState by viewModel.showContactData
    val hideContactState by viewModel.hideContactData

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

    showContactState.Result { state ->
        when (state) {
            is State.Success -> {
                // Show and hide clear the multi-selection. Pin and unpin leave it as it is.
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

    PlatformBackHandler {
        handleBackClick()
    }

    val sortValue = filterConfigs[ContactFilter.OrderColumn]?.value?.value
    val sortOrder = if (sortValue.isNullOrBlank()) {
        defaultContactOrderColumn
    } else {
        runCatching { ContactOrderColumn.valueOf(sortValue) }.getOrDefault(defaultContactOrderColumn)
    }
    // A missing or non-numeric group id becomes null instead of failing.
    val filterGroupId = filterConfigs[ContactFilter.GroupId]?.value?.value?.toLongOrNull()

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
        { text, _ ->
            filterConfigs[ContactFilter.Search]?.value?.value = text
        },
        { groupId ->
            filterConfigs[ContactFilter.GroupId]?.value?.value = groupId.toString()
        },
        { switchedType ->
            scope.launch {
                preferencesHelper.setStringValue(
                    preferencesFKeys.contactListViewType,
                    switchedType.name,
                )
            }
        },
        { order ->
            scope.launch {
                preferencesHelper.setStringValue(
                    preferencesFKeys.contactListSort,
                    order.name,
                )
            }
        },
        {
            handleBackClick()
        },
        { _ ->
            if (hasAccountCardAccess) {
                businessNavController.navigate(Routes.ContactAccountCard)
            } else {
                mySnackBar.showErrorSnackbar(
                    accessDenied,
                    duration = StackedSnackbarDuration.Short,
                )
            }
        },
        {
            mainNavController.navigate(Routes.OperationContact())
        },
        { id ->
            if (selectedIds.isNotEmpty()) {
                if (selectedIds.contains(id)) selectedIds.remove(id) else selectedIds.add(id)
            } else {
                mainNavController.navigate(Routes.OperationContact(id))
            }
        },
        { preselectedId ->
            selectedId.value = preselectedId
            showDeleteDialog.value = true
        },
        {
            viewModel.contactExportExcel(selectedIds)
        },
        {
            mySnackBar.showInfoSnackbar(comingSoon, duration = StackedSnackbarDuration.Long)
        },
        { contact ->
            val pinnedCount = contactList.itemSnapshotList.items.count { it?.isPinned == true }
            // Re-pinning an already pinned contact skips the limit. For example, with a maximum of
            // 5 and 5 pinned rows loaded, pinning a sixth shows the warning.
            if (contact.isPinned != true && pinnedCount >= viewModel.maxPinnedContacts) {
                mySnackBar.showWarningSnackbar(
                    pinLimitReached,
                    duration = StackedSnackbarDuration.Short,
                )
            } else {
                viewModel.pinContact(contact)
            }
        },
        { contact ->
            viewModel.unpinContact(contact)
        },
        { contact ->
            viewModel.showContact(contact)
        },
        { contact ->
            viewModel.hideContact(contact)
        },
        { ids ->
            viewModel.showContacts(ids)
        },
        { ids ->
            viewModel.hideContacts(ids)
        },
        { enabled ->
            selectedIds.clear()
            viewModel.setIncludeHiddenContacts(enabled)
        },
        {
            // Selected ids whose rows are not in the loaded snapshot are dropped, so the sheet
            // only gets full contact objects.
            val selectedContacts = contactList.itemSnapshotList.items
                .filterNotNull()
                .filter { selectedIds.contains(it.id) }
            // Both counts must reach 2. For example, 3 selected ids with only 1 loaded row still
            // shows the minimum warning.
            if (selectedIds.size >= 2 && selectedContacts.size >= 2) {
                selectedContactsForMerge.clear()
                selectedContactsForMerge.addAll(selectedContacts)
                // The earlier merge result is cleared before the sheet opens, so a leftover
                // Success cannot close it right away.
                viewModel.clearMergeContactTransactionsResult()
                isMergeTransactionsLoading.value = false
                showMergeTransactionsSheet.value = true
            } else {
                mySnackBar.showWarningSnackbar(mergeContactsMinimum, duration = StackedSnackbarDuration.Short)
            }
        },
        {
            ContactBottomSheets(
                showFilterBottomSheet = showFilterBottomSheet,
                filterConfigs = filterConfigs,
                showPrintBottomSheet = showPrintBottomSheet,
                preferencesFKeys = preferencesFKeys,
                isPrintLoading = isPrintLoading,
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

    MergeContactTransactionsBottomSheet(
        showMergeTransactionsSheet.value,
        selectedContactsForMerge.toList(),
        isMergeTransactionsLoading.value,
        {
            // Dismissal is ignored while a merge is running, so the sheet and its contact list
            // stay in place until the request finishes.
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
                viewModel.mergeContactTransactions(contacts, targetId)
            }
        },
    )

    // Both lists reload on resume, so changes made on other screens, such as the contact editor,
    // show up here.
    OnResume {
        contactList.refresh()
        groupList.refresh()
    }
}
