package com.garvatia.aino.printing

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.navigation.NavHostController
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.i18n.localizedText
import com.garvatia.aino.kmp.navigation.Routes
import com.garvatia.aino.kmp.navigation.openOperationRoute
import com.garvatia.aino.kmp.ui.component.AddFloatingButton
import com.garvatia.aino.kmp.ui.component.AppBar
import com.garvatia.aino.kmp.ui.component.isScrollingUp
import com.garvatia.aino.kmp.ui.utils.currentAppLanguage
import com.garvatia.aino.kmp.ui.utils.stringResource
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private fun isSaving(saving: MutableState<Boolean>) = saving.value

private fun setSaving(saving: MutableState<Boolean>, value: Boolean) {
    saving.value = value
}

private fun currentError(error: MutableState<String?>) = error.value

private fun setErrorText(error: MutableState<String?>, text: String?) {
    error.value = text
}

// Runs one action at a time; a failure is shown as the localized error text.
private fun runSaveAction(
    scope: CoroutineScope,
    saving: MutableState<Boolean>,
    error: MutableState<String?>,
    action: suspend () -> Unit,
) {
    // The flag is set before launching, so a second tap while an action runs is ignored rather
    // than queued.
    if (isSaving(saving)) return
    setSaving(saving, true)
    // Clears the previous failure so an old message isn't shown during a retry.
    setErrorText(error, null)
    scope.launch {
        try {
            action()
        } catch (e: CancellationException) {
            // Cancellation is rethrown so that leaving the screen is not reported as a save error.
            throw e
        } catch (e: Exception) {
            setErrorText(error, e.localizedText(currentAppLanguage()))
        } finally {
            // Runs on success, failure and cancellation, so the controls are always re-enabled.
            setSaving(saving, false)
        }
    }
}

private fun isMenuShown(showMenu: MutableState<Boolean>) = showMenu.value

private fun setMenuShown(showMenu: MutableState<Boolean>, value: Boolean) {
    showMenu.value = value
}

private fun navigateTo(mainNav: NavHostController, route: Routes) {
    mainNav.navigate(route)
}

private fun openPrinterRoute(launcher: (Routes) -> Unit, mainNav: NavHostController, id: String) {
    openOperationRoute(Routes.OperationPrinter(id), launcher) { navigateTo(mainNav, it) }
}

private fun backIfNotSaving(onBackClick: () -> Unit, saving: MutableState<Boolean>) {
    // Back is ignored while an action runs.
    if (isSaving(saving).not()) {
        onBackClick()
    }
}

@Composable
private fun PrinterSettingsAppBar(onBackClick: () -> Unit, saving: MutableState<Boolean>) {
    AppBar(
        modifier = Modifier.testTag("printer-settings-appbar"),
        title = stringResource(TextKey.printer_settings),
        onNavigationClick = remember(onBackClick) { { backIfNotSaving(onBackClick, saving) } },
    )
}

@Composable
private fun PrinterAddButton(
    pager: PagerState,
    listState: LazyGridState,
    catalog: DevicePrinters?,
    onAddPrinterClick: () -> Unit,
    saving: MutableState<Boolean>,
) {
    // The add button exists only on the first pager page.
    if (pager.currentPage == 0) {
        // Shown only when the catalog is null or has no printers; a null catalog shows it disabled
        // until loading ends.
        AddFloatingButton(
            modifier = Modifier.testTag("printer-add"),
            text = stringResource(TextKey.printer_add),
            isExpanded = listState.isScrollingUp(),
            isVisible = catalog?.printers.isNullOrEmpty(),
            enabled = catalog != null && isSaving(saving).not(),
            showLabel = true,
            onClick = onAddPrinterClick,
        )
    }
}

private fun scrollToPrinterPage(scope: CoroutineScope, pager: PagerState, index: Int) {
    scope.launch { pager.animateScrollToPage(index) }
}

/**
 * Throws if index is outside the printers list.
 */
private fun printerIdAt(catalog: DevicePrinters, index: Int) = catalog.printers[index].id

private fun setDeletingAndShowDelete(
    printer: SavedPrinter,
    deleteVisible: MutableState<Boolean>,
    deleting: MutableState<SavedPrinter?>,
) {
    // The target is stored before the dialog opens, so the dialog never shows with a missing or
    // stale printer.
    setDeletingPrinter(deleting, printer)
    deleteVisible.value = true
}

@Composable
private fun LazyGridItemScope.PrinterGridItem(
    catalog: DevicePrinters,
    onEditPrinterClick: (String) -> Unit,
    saving: MutableState<Boolean>,
    deleteVisible: MutableState<Boolean>,
    deleting: MutableState<SavedPrinter?>,
    index: Int,
) {
    val printer = catalog.printers[index]
    PrinterListItem(
        printer = printer,
        enabled = isSaving(saving).not(),
        onEditClick = remember(onEditPrinterClick, printer) { { onEditPrinterClick(printer.id) } },
        onDeleteClick = remember(printer) {
            {
                setDeletingAndShowDelete(printer, deleteVisible, deleting)
            }
        },
    )
}
