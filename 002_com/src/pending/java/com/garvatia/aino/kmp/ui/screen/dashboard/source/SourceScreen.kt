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
    val sourceList = viewModel.sourceDataPaging.collectAsLazyPagingItems()
    val filterConfigs = viewModel.filterConfigs
    // Saveable so the initial type is applied only once, even across configuration changes and
    // state restoration, and never overwrites a filter the user picked afterwards.
    val initialSourceTypeApplied = rememberSaveable { mutableStateOf(false) }

    LaunchedEffect(initialSourceType) {
        if (!initialSourceTypeApplied.value) {
            initialSourceType?.let { sourceType ->
                filterConfigs[SourceFilter.SourceType]?.let { filter ->
                    filter.value?.value = sourceType.name
                }
            }
            // Set even when initialSourceType is null, so a non-null key arriving later is
            // ignored.
            initialSourceTypeApplied.value = true
        }
    }

    val selectedId = rememberSaveable { mutableStateOf<Long?>(null) }
    // Plain remember, unlike selectedId, so an open delete dialog is dismissed after a
    // configuration change while the selection is kept.
    val showDeleteDialog = remember { mutableStateOf(false) }
    sourceList.HandlePagingError()

    // A blank value or a name that is not a SourceType constant gives null instead of throwing
    // from valueOf.
    val sourceType = filterConfigs[SourceFilter.SourceType]?.value?.value
        ?.takeIf { it.isNotBlank() }
        ?.let { runCatching { SourceType.valueOf(it) }.getOrNull() }
    val allowedSaveSourceTypes = businessValue.accessProfile.allowedSourceSaveTypes()
    val allowedEditSourceTypes = businessValue.accessProfile.allowedSourceEditTypes()
    val allowedDeleteSourceTypes = businessValue.accessProfile.allowedSourceDeleteTypes()
    val canSave = allowedSaveSourceTypes.isNotEmpty()
    val platform = getPlatform()
    // Callbacks are remembered against their inputs so SourceContent gets the same lambda
    // instances between recompositions.
    val onSourceTypeSelected = remember(filterConfigs) {
        val updateFilter: (SourceType) -> Unit = { type -> filterConfigs.applySourceTypeFilter(type) }
        updateFilter
    }
    val isEditable = remember(allowedEditSourceTypes) {
        val checkEditable: (SourceItemResponse) -> Boolean = { item ->
            allowedEditSourceTypes.isSourceEditable(item)
        }
        checkEditable
    }
    val isDeletable = remember(allowedDeleteSourceTypes) {
        val checkDeletable: (SourceItemResponse) -> Boolean = { item ->
            allowedDeleteSourceTypes.isSourceDeletable(item)
        }
        checkDeletable
    }
    val onSearchTextChanged = remember(filterConfigs) {
        val updateSearch: (String) -> Unit = { text -> filterConfigs.updateSourceSearch(text) }
        updateSearch
    }
    val onBackClick = remember(businessNavController) {
        val navigateBack: () -> Unit = { businessNavController.navigateUp() }
        navigateBack
    }
    val onSourceEdit = remember(businessNavController) {
        val openEdit: (SourceItemResponse) -> Unit = { item ->
            businessNavController.openSourceEdit(item)
        }
        openEdit
    }
    val onAddClick = remember(allowedSaveSourceTypes, mainNavController) {
        val openAdd: () -> Unit = {
            if (allowedSaveSourceTypes.isNotEmpty()) {
                mainNavController.navigate(Routes.OperationSource())
            }
        }
        openAdd
    }
    val onSourceOpen = remember(mainNavController) {
        val openSource: (SourceItemResponse) -> Unit = { item ->
            mainNavController.openSourceItem(item)
        }
        openSource
    }
    // Keyed on the selectedId holder. showDeleteDialog needs no key because its holder is
    // remembered without keys and never replaced.
    val onSourceDelete = remember(selectedId) {
        val requestDelete: (Long?) -> Unit = { id ->
            showDeleteDialog.requestSourceDelete(selectedId, id)
        }
        requestDelete
    }
    // Reloads paging from the start on every resume, so changes made on the add and edit screens
    // show up.
    val onResume = remember(sourceList) {
        val refreshSources = suspend { sourceList.refresh() }
        refreshSources
    }
    val content = @Composable {
        SourceListContent(
            showDeleteDialog = showDeleteDialog,
            selectedId = selectedId,
            sourceList = sourceList
        )
    }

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
    OnResume(onResume)
}
