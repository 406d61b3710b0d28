package com.garvatia.aino.printing

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.MyTab
import com.garvatia.aino.kmp.ui.model.TabItem
import com.garvatia.aino.kmp.ui.utils.stringResource
import kotlinx.coroutines.CoroutineScope

@Composable
private fun PrinterSettingsBody(
    pager: PagerState,
    scope: CoroutineScope,
    loadFailure: String,
    catalog: DevicePrinters,
    listColumns: Int,
    listState: LazyGridState,
    onEditPrinterClick: (SavedPrinter) -> Unit,
    defaultColumns: Int,
    store: DevicePrinterStore,
    result: State<LoadState<DevicePrinters>>,
    saving: MutableState<Boolean>,
    deleteVisible: MutableState<Boolean>,
    deleting: MutableState<SavedPrinter?>,
    error: MutableState<String?>,
    padding: PaddingValues,
) {
    Column(Modifier.fillMaxSize().padding(padding)) {
        MyTab(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 15.dp, vertical = 10.dp),
            selectedIndex = pager.currentPage,
            items = listOf(
                TabItem(stringResource(TextKey.printer_saved)),
                TabItem(stringResource(TextKey.printer_defaults)),
            ),
            scrollable = true,
            onSelect = remember(scope, pager) { { index -> onTabSelected(scope, pager, index) } },
        )
        // weight(1f) gives the pager the height left below the tabs.
        HorizontalPager(state = pager, modifier = Modifier.weight(1f).fillMaxWidth()) { p ->
            printerPages(
                loadFailure = loadFailure,
                catalog = catalog,
                listColumns = listColumns,
                listState = listState,
                onEditPrinterClick = onEditPrinterClick,
                defaultColumns = defaultColumns,
                scope = scope,
                store = store,
                result = result,
                saving = saving,
                deleteVisible = deleteVisible,
                deleting = deleting,
                error = error,
                page = p,
            )
        }
    }
}

private fun deleteSelectedPrinter(
    deleting: MutableState<SavedPrinter?>,
    store: DevicePrinterStore,
    deleteVisible: MutableState<Boolean>,
    scope: CoroutineScope,
    saving: MutableState<Boolean>,
    error: MutableState<String?>,
) {
    // The selection is read once here. If it is null, nothing is launched and the dialog state is
    // left as it is.
    val deletingPrinter = deletingPrinter(deleting)
    if (deletingPrinter != null) {
        runAction(scope, saving, error) {
            store.deletePrinter(deletingPrinter)
            // These run only after deletePrinter returns. If it throws, they are skipped, so the
            // confirm dialog stays open with the same printer selected.
            deleteVisible.value = false
            setDeletingPrinter(deleting, null)
        }
    }
}

private fun hideDeleteConfirm(
    deleteVisible: MutableState<Boolean>,
    saving: MutableState<Boolean>,
    deleting: MutableState<SavedPrinter?>,
) {
    // Dismissal is ignored while an action is running. The dialog and the selected printer stay
    // until that action ends.
    if (!isSaving(saving)) {
        deleteVisible.value = false
        setDeletingPrinter(deleting, null)
    }
}

private fun notifyPrinterChange(
    onChange: (PrinterUsage, String) -> Unit,
    usage: PrinterUsage,
    value: String,
) {
    onChange(usage, value)
}

@Composable
private fun ColumnScope.PrinterDefaultRow(
    choices: List<Pair<String, String?>>,
    system: String,
    saving: Boolean,
    onChange: (PrinterUsage, String) -> Unit,
    usage: PrinterUsage,
    catalog: DevicePrinters,
) {
    PrinterChoice(
        label = stringResource(TextKey.thermal_selected_printer),
        selectedId = choices.firstOrNull { it.first == catalog.defaultId(usage) }?.second ?: system,
        choices = choices,
        enabled = !saving,
        onChange = remember(onChange, usage) { { value -> notifyPrinterChange(onChange, usage, value) } },
    )
}
