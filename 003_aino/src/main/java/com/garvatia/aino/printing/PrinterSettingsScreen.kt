/*
 * Shows the device's saved printers and the default printer for each printer usage, read from a
 * DevicePrinterStore flow and laid out on a two-page pager with matching tabs.
 * PrinterSettingsScreen turns navigation into add and edit callbacks and hands them to
 * PrinterSettingsContent. That function collects the store as Result state and owns the shared
 * MutableState holders: the printer pending removal, the confirm dialog's visibility, a saving
 * flag and a save error. The holders go down through PrinterSettingsBody and printerPage to the
 * grid items and default rows, which write them. Removal runs in the dialog's confirm handler and
 * default changes run through runSaveAction; both set the saving flag first, and while it is set,
 * back navigation, the add button, item actions and default choices are disabled.
 */
package com.garvatia.aino.printing

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.garvatia.aino.kmp.LocalBusinessNavController
import com.garvatia.aino.kmp.LocalMainNavController
import com.garvatia.aino.kmp.navigation.LocalOperationWindowLauncher
import com.garvatia.aino.kmp.navigation.Routes
import com.garvatia.aino.kmp.navigation.openOperationRoute
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.FloatingActionButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.compose.runtime.rememberCoroutineScope
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.i18n.localizedText
import com.garvatia.aino.kmp.ui.component.isGreaterThan
import com.garvatia.aino.kmp.ui.component.isLessThanOrEqualTo
import com.garvatia.aino.kmp.ui.component.screenContentMaxWidth
import com.garvatia.aino.kmp.ui.model.WindowType
import com.garvatia.aino.kmp.ui.screen.dialog.ConfirmDialog
import com.garvatia.aino.kmp.ui.theme.LocalWindowSize
import com.garvatia.aino.kmp.ui.utils.currentAppLanguage
import com.garvatia.aino.kmp.ui.utils.paddingEndPortraitTop
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.platform.PlatformBackHandler
import com.composables.icons.lucide.Lucide
import com.composables.icons.lucide.Plus
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.platform.testTag
import com.garvatia.aino.kmp.ui.component.ClickBox
import com.garvatia.aino.kmp.ui.component.ScrollLazyVerticalGrid
import kotlin.Result
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.pager.PagerState
import androidx.navigation.NavHostController
import com.garvatia.aino.kmp.ui.component.AddFloatingButton
import com.garvatia.aino.kmp.ui.component.AppBar
import com.garvatia.aino.kmp.ui.component.isScrollingUp
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import androidx.compose.foundation.layout.ColumnScope
import com.garvatia.aino.kmp.ui.component.MyTab
import com.garvatia.aino.kmp.ui.model.TabItem
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.setValue
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.pager.PagerScope
import com.garvatia.aino.kmp.ui.component.EmptyView
import com.garvatia.aino.kmp.ui.component.LoadingView
import androidx.compose.ui.unit.sp
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.regular.Bluetooth
import com.adamglin.phosphoricons.regular.DotsThreeOutline
import com.adamglin.phosphoricons.regular.Monitor
import com.adamglin.phosphoricons.regular.PencilSimple
import com.adamglin.phosphoricons.regular.PlugsConnected
import com.adamglin.phosphoricons.regular.Printer
import com.adamglin.phosphoricons.regular.Ruler
import com.adamglin.phosphoricons.regular.Trash
import com.adamglin.phosphoricons.regular.Usb
import com.adamglin.phosphoricons.regular.WifiHigh
import com.garvatia.aino.kmp.ui.component.ListItemInfoFlowRow
import com.garvatia.aino.kmp.ui.component.ListItemInfoSegment
import com.garvatia.aino.kmp.ui.component.ListItemLinkText
import com.garvatia.aino.kmp.ui.component.MyPopupMenu
import com.garvatia.aino.kmp.ui.component.SquareIconButton
import com.garvatia.aino.kmp.ui.model.PopUpItem
import com.garvatia.aino.kmp.ui.model.PopUpMenuItem
import com.garvatia.aino.kmp.ui.model.DialogType

// Builds the printer settings screen: it reads the navigation controllers and the operation launcher from
// composition locals, remembers the callbacks for going back, opening the printer operation and selecting
// a printer, and then draws the content.
@Composable
fun PrinterSettingsScreen() {
    // Back moves up the business graph, while adding or editing a printer navigates the main
    // graph.
    val businessNav = LocalBusinessNavController.current
    val mainNav = LocalMainNavController.current
    val launcher = LocalOperationWindowLauncher.current
    // The store is passed down unchanged and is the key of the flow that PrinterSettingsContent
    // remembers, so a different store instance restarts collection.
    val store = rememberDevicePrinterStore()

    // navigateUp returns a Boolean; the trailing Unit gives the lambda the () -> Unit type that
    // PrinterSettingsContent expects for onBackClick.
    val handleBack = remember(businessNav) { { businessNav.navigateUp(); Unit } }
    // Keyed on launcher and mainNav, so the callback keeps its identity across recompositions and
    // is rebuilt only when one of them changes.
    val handleOpenPrinter = remember(launcher, mainNav) {
        {
            // The route without an id is the one used for adding a printer; the trailing lambda
            // navigates mainNav to whatever route openOperationRoute gives it.
            openOperationRoute(Routes.OperationPrinter(), launcher) {
                mainNav.navigate(it)
            }
            Unit
        }
    }
    // Same as the add callback, but the route carries the id of the printer chosen in the list.
    val handleSelected = remember(launcher, mainNav) {
        { id: String ->
            openOperationRoute(Routes.OperationPrinter(id), launcher) {
                mainNav.navigate(it)
            }
        }
    }

    // The add callback becomes onAddPrinterClick and the id callback becomes onEditPrinterClick.
    PrinterSettingsContent(store, handleBack, handleOpenPrinter, handleSelected)
}

/**
 * Holds all of the screen's state and draws the app bar, the add button, the pager body and the
 * removal dialog. Only the dialog's confirm handler calls the store directly here; default changes
 * run through printerPage.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PrinterSettingsContent(
    store: DevicePrinterStore,
    onBackClick: () -> Unit,
    onAddPrinterClick: () -> Unit,
    onEditPrinterClick: (String) -> Unit,
) {
    // catch turns an error from observe into a single Result.failure emission, so collection does
    // not throw. The flow then completes, and later store changes are no longer seen.
    // remember(store) keeps the same flow across recompositions, so collection is not restarted on
    // every frame.
    val catalogFlow = remember(store) {
        store.observe().catch { emit(Result.failure(it)) }
    }
    // null here means nothing has been emitted yet; printerPage shows LoadingView for that case on
    // both pages.
    val catalogState = catalogFlow.collectAsStateWithLifecycle(initialValue = null)
    val catalogResult by catalogState
    // catalog is null both while loading and after a failure; loadError tells the two apart.
    val catalog = catalogResult?.getOrNull()
    val scope = rememberCoroutineScope()
    // Page 0 is the saved printer grid and page 1 the default choices, in the same order as the
    // two tabs in PrinterSettingsBody.
    val pagerState = rememberPagerState(pageCount = { 2 })
    // The grid state lives at this level rather than in the page, so PrinterAddButton can read
    // isScrollingUp from it.
    val listState = rememberLazyGridState()
    val windowType = LocalWindowSize.current
    // For example, a window width at or below MD gives a one-column printer grid, and anything
    // wider gives two columns.
    val listColumns =
        if (windowType.width.isLessThanOrEqualTo(WindowType.MD)) 1 else 2
    // The defaults grid needs a wider window before it splits: only widths above LG give two
    // columns, so a width between MD and LG gets two list columns but one defaults column.
    val defaultColumns =
        if (windowType.width.isGreaterThan(WindowType.LG)) 2 else 1
    // These holders are created once and passed down by reference; the grid items, the dialog and
    // runSaveAction all write the same objects.
    val deletingPrinter = remember { mutableStateOf<SavedPrinter?>(null) }
    val deleteDialogOpen = remember { mutableStateOf(false) }
    val isSaving = remember { mutableStateOf(false) }
    val saveError = remember { mutableStateOf<String?>(null) }
    // Only a failed Result yields text, localized in the current app language; a success or a
    // missing value leaves loadError null.
    val loadError = catalogResult?.exceptionOrNull()?.let {
        it.localizedText(currentAppLanguage())
    }

    // Save and load failures get separate snackbars, each with its own title, so one message does
    // not replace the other.
    PrinterErrorSnackbar(saveError.value, stringResource(TextKey.printer_save_failed))
    PrinterErrorSnackbar(loadError, stringResource(TextKey.printer_load_failed))

    // isSaving.value is read when back is pressed rather than captured, so the check sees the
    // current flag even though the lambda is only rebuilt when onBackClick changes.
    val handleBack = remember(onBackClick) {
        {
            if (!isSaving.value) {
                onBackClick()
            }
        }
    }
    // While the removal dialog is open, this handler is off, so a back press does not leave the
    // screen.
    PlatformBackHandler(enabled = !deleteDialogOpen.value, onBack = handleBack)

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.surface)
            .paddingEndPortraitTop(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The surrounding column fills the window and centers horizontally, so on wide windows the
        // Scaffold is width-capped by screenContentMaxWidth and sits in the middle.
        Scaffold(
            modifier = Modifier
                .fillMaxHeight()
                .screenContentMaxWidth(),
            topBar = {
                TopAppBar(
                    title = { Text(stringResource(TextKey.printer_settings)) },
                    navigationIcon = {
                        IconButton(
                            onClick = {
                                if (!isSaving.value) {
                                    // Same rule as the system back handler: the app bar arrow does
                                    // nothing while a save or removal is running.
                                    onBackClick()
                                }
                            },
                        ) {
                            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
                        }
                    },
                    actions = {
                        if (isSaving.value) {
                            // The spinner in the app bar shows for the whole time isSaving is
                            // true, on either page.
                            CircularProgressIndicator(modifier = Modifier.padding(end = 12.dp))
                        }
                    },
                )
            },
            floatingActionButton = {
                PrinterAddButton(pagerState, listState, catalog, onAddPrinterClick, isSaving)
            },
            containerColor = MaterialTheme.colorScheme.surface,
        ) { paddingValues ->
            val currentScreenState: ScreenState = ScreenState.HasData

            AnimatedContent(
                targetState = currentScreenState,
                transitionSpec = {
                    if (targetState is ScreenState.HasData) {
                        fadeIn(animationSpec = spring(Spring.DampingRatioHighBouncy)) togetherWith
                            fadeOut(animationSpec = spring(Spring.DampingRatioHighBouncy))

                    } else {
                        fadeIn(animationSpec = spring(Spring.DampingRatioHighBouncy)) togetherWith
                            fadeOut(animationSpec = spring(Spring.DampingRatioHighBouncy))
                    }
                },
                label = "ScreenTransition",
            ) { state ->
                when (state) {
                    is ScreenState.HasData -> PrinterSettingsBody(
                        pager = pagerState,
                        scope = scope,
                        loadFailure = loadError,
                        catalog = catalog,
                        listColumns = listColumns,
                        listState = listState,
                        onEditPrinterClick = onEditPrinterClick,
                        defaultColumns = defaultColumns,
                        store = store,
                        result = catalogState,
                        saving = isSaving,
                        deleteVisible = deleteDialogOpen,
                        deleting = deletingPrinter,
                        error = saveError,
                        padding = paddingValues,
                    )

                    is ScreenState.HasError -> {}

                    ScreenState.IsLoading -> Unit
                }
            }
        }
    }

    // The dialog receives the visibility holder itself; its description is filled with the pending
    // printer's name, or an empty string when none is set.
    ConfirmDialog(
        visible = deleteDialogOpen,
        title = stringResource(TextKey.printer_remove),
        description = stringResource(
            TextKey.printer_remove_confirm,
            deletingPrinter.value?.name.orEmpty(),
        ),
        confirmText = stringResource(TextKey.yes),
        dismissText = stringResource(TextKey.no),
        type = DialogType.RED,
        isButtonLoading = isSaving.value,
        onConfirm = remember(scope, store) {
            {
                // The pending printer is read when confirm is pressed, not when the lambda was
                // built, because the lambda is only rebuilt when scope or store changes.
                val printer = deletingPrinter.value
                // A confirm with no pending printer, or while another save is running, only closes
                // the dialog and clears the pending printer; no second removal starts.
                if (printer == null || isSaving.value) {
                    deleteDialogOpen.value = false
                    deletingPrinter.value = null
                } else {
                    // The flag is set before the coroutine launches, so a second tap in the same
                    // frame already sees it, and the old error is cleared so a stale message is
                    // not shown.
                    isSaving.value = true
                    saveError.value = null
                    scope.launch {
                        // Only a successful removal closes the dialog and clears the pending
                        // printer.
                        runCatching { store.remove(printer.id) }.onSuccess {
                            deleteDialogOpen.value = false
                            deletingPrinter.value = null
                        }.onFailure {
                            // On failure the dialog stays open with the same printer pending, so
                            // the user can confirm again; the error goes to the save snackbar.
                            saveError.value = it.localizedText(currentAppLanguage())
                        }
                        // The flag is reset after either outcome, which re-enables the dialog
                        // buttons, back navigation and item actions.
                        isSaving.value = false
                    }
                }
            }
        },
        onDismiss = remember {
            {
                // Dismissal is ignored while a removal runs, so the dialog cannot close and the
                // pending printer cannot be cleared before the success branch does it.
                if (!isSaving.value) {
                    deleteDialogOpen.value = false
                    deletingPrinter.value = null
                }
            }
        },
    )
}

/**
 * Draws one default-printer choice per PrinterUsage in a fixed-column grid, with a progress bar on
 * top while saving. Every row shares the same choice list and reports changes through onChange as
 * the usage and the chosen id.
 */
@Composable
private fun PrinterDefaults(
    catalog: DevicePrinters,
    columns: Int,
    saving: Boolean,
    onChange: (PrinterUsage, String?) -> Unit,
) {
    // The same localized label serves as the first choice and as the fallback shown when a usage's
    // default matches no choice.
    val system = stringResource(TextKey.thermal_system)
    // A null id stands for the system printer, listed before the saved printers.
    val choices = listOf<Pair<String?, String>>(null to system) + catalog.printers.map { it.id to it.name }
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The bar sits above the grid, so the rows move down while a save runs and move back when
        // it ends.
        if (saving) LinearProgressIndicator(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 15.dp))
        // Fixed columns: with columns = 2 the usages fill two per row, in PrinterUsage.entries
        // order.
        ScrollLazyVerticalGrid(
            columns = GridCells.Fixed(columns),
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 15.dp),
            contentPadding = PaddingValues(top = 10.dp, bottom = 15.dp),
            verticalArrangement = Arrangement.spacedBy(15.dp),
            horizontalArrangement = Arrangement.spacedBy(15.dp),
        ) {
            // One row per printer usage, each with its own default choice.
            PrinterUsage.entries.forEach { usage ->
                item(key = usage.name) {
                    // The row is keyed by usage.name, so each usage keeps its item identity across
                    // recompositions.
                    Column { PrinterDefaultRow(choices, system, saving, onChange, usage, catalog) }
                }
            }
        }
    }
}

/**
 * A saved printer's card: tapping the card edits it, and the actions button opens a menu to edit
 * or remove it. enabled is false while saving, which disables the card, the button and both menu
 * entries.
 */
@Composable
private fun PrinterListItem(
    printer: SavedPrinter,
    enabled: Boolean,
    onEditClick: () -> Unit,
    onDeleteClick: () -> Unit,
) {
    // Each card has its own menu flag; because the grid keys items by printer id, the flag stays
    // with its printer when the list changes.
    val showMenu = remember { mutableStateOf(false) }
    val profile = printer.profile
    // With a model set, the label is the brand's display name, a space, then the model's display
    // name, so brand B and model M give "B M"; without a model it falls back to the generic model
    // text.
    val modelName = profile.options.model?.let { "${it.brand.displayName} ${it.displayName}" }
        ?: stringResource(TextKey.thermal_model_generic)
    // The test tag carries the printer id, so each card can be found by id.
    ClickBox(
        modifier = Modifier
            .fillMaxWidth()
            .testTag("printer-edit-${printer.id}"),
        onClick = onEditClick,
        enabled = enabled,
    ) {
        printerListItemContent(printer, profile, modelName, enabled, showMenu, onEditClick, onDeleteClick)
    }
}

/**
 * Returns the value currently held by the given result state.
 */
private fun PrinterSettingsContent_lambda_1(result: State<Result<DevicePrinters>>): Result<DevicePrinters> {
    return result.value
}

private fun deletingPrinter(deleting: MutableState<SavedPrinter?>): SavedPrinter? {
    return deleting.value
}

/**
 * Writing null here clears the pending printer; writing a printer marks it as the one the removal
 * dialog names.
 */
internal fun setDeletingPrinter(deleting: MutableState<SavedPrinter?>, printer: SavedPrinter?) {
    deleting.value = printer
}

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
    // When a save is already running, the new action is dropped rather than queued, so a quick
    // second change is lost, not delayed.
    if (isSaving(saving)) return
    setSaving(saving, true)
    // The previous error is cleared before the action starts, so the snackbar only shows the
    // latest failure.
    setErrorText(error, null)
    scope.launch {
        try {
            action()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Errors are localized in the language current at failure time and stored for the save
            // snackbar.
            setErrorText(error, e.localizedText(currentAppLanguage()))
        } finally {
            // finally clears the flag after success, failure and cancellation alike, so the screen
            // never stays locked after an action ends.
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

/**
 * Builds the same edit route as the screen's selection callback and falls back to navigating
 * mainNav with it.
 */
private fun openPrinterRoute(launcher: (Routes) -> Unit, mainNav: NavHostController, id: String) {
    openOperationRoute(Routes.OperationPrinter(id), launcher) { navigateTo(mainNav, it) }
}

/**
 * Back is only forwarded when no save is running, the same rule the screen's own back handlers
 * follow.
 */
private fun backIfNotSaving(onBackClick: () -> Unit, saving: MutableState<Boolean>) {
    if (isSaving(saving).not()) {
        onBackClick()
    }
}

/**
 * An app bar whose back click goes through backIfNotSaving; the lambda is rebuilt only when
 * onBackClick changes and reads the saving flag at click time.
 */
@Composable
private fun PrinterSettingsAppBar(onBackClick: () -> Unit, saving: MutableState<Boolean>) {
    AppBar(
        modifier = Modifier.testTag("printer-settings-appbar"),
        title = stringResource(TextKey.printer_settings),
        onBackClick = remember(onBackClick) { { backIfNotSaving(onBackClick, saving) } },
    )
}

/**
 * The floating add button, shown only while the saved-printer page is current.
 */
@Composable
private fun PrinterAddButton(
    pager: PagerState,
    listState: LazyGridState,
    catalog: DevicePrinters?,
    onAddPrinterClick: () -> Unit,
    saving: MutableState<Boolean>,
) {
    // On the defaults page the button is not composed at all, rather than drawn disabled.
    if (pager.currentPage == 0) {
        // isEmpty is true both while loading, when catalog is null, and when no printer is saved;
        // enabled needs a loaded catalog and no running save.
        AddFloatingButton(
            modifier = Modifier.testTag("printer-add"),
            text = stringResource(TextKey.printer_add),
            isScrollingUp = listState.isScrollingUp(),
            isEmpty = catalog?.printers.isNullOrEmpty(),
            enabled = catalog != null && isSaving(saving).not(),
            onClick = onAddPrinterClick,
        )
    }
}

/**
 * animateScrollToPage suspends, so it runs in a coroutine on the given scope instead of inside the
 * click handler.
 */
private fun scrollToPrinterPage(scope: CoroutineScope, pager: PagerState, index: Int) {
    scope.launch { pager.animateScrollToPage(index) }
}

/**
 * Reads the id at that position; an index outside the list throws.
 */
private fun printerIdAt(catalog: DevicePrinters, index: Int) = catalog.printers[index].id

private fun setDeletingAndShowDelete(
    printer: SavedPrinter,
    deleteVisible: MutableState<Boolean>,
    deleting: MutableState<SavedPrinter?>,
) {
    // The printer is stored before the dialog is shown, so the dialog's description and confirm
    // handler see it on their first frame.
    setDeletingPrinter(deleting, printer)
    deleteVisible.value = true
}

/**
 * Binds one grid cell to the printer at index. Edit passes the printer's id up, and remove marks
 * the printer as pending and opens the confirm dialog.
 */
@Composable
private fun LazyGridItemScope.PrinterGridItem(
    catalog: DevicePrinters,
    onEditPrinterClick: (String) -> Unit,
    saving: MutableState<Boolean>,
    deleteVisible: MutableState<Boolean>,
    deleting: MutableState<SavedPrinter?>,
    index: Int,
) {
    // index comes from the grid's item count, so it stays within catalog.printers for this
    // catalog.
    val printer = catalog.printers[index]
    // Both callbacks are remembered per printer, so they are rebuilt only when the printer or the
    // edit callback changes.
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

/**
 * Lays out the tab row above the pager and sends every page the same state holders, so both pages
 * read and write the screen's shared state.
 */
@Composable
private fun PrinterSettingsBody(
    pager: PagerState,
    scope: CoroutineScope,
    loadFailure: String?,
    catalog: DevicePrinters?,
    listColumns: Int,
    listState: LazyGridState,
    onEditPrinterClick: (String) -> Unit,
    defaultColumns: Int,
    store: DevicePrinterStore,
    result: State<Result<DevicePrinters>?>,
    saving: MutableState<Boolean>,
    deleteVisible: MutableState<Boolean>,
    deleting: MutableState<SavedPrinter?>,
    error: MutableState<String?>,
    padding: PaddingValues,
) {
    Column(Modifier.fillMaxSize().padding(padding)) {
        // The tabs follow pager.currentPage, so swiping also moves the selection; a tab click
        // animates the pager to that index.
        MyTab(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 15.dp, vertical = 10.dp),
            currentTab = pager.currentPage,
            tabList = listOf(
                TabItem(stringResource(TextKey.printer_saved)),
                TabItem(stringResource(TextKey.printer_defaults)),
            ),
            scrollable = true,
            onClick = remember(scope, pager) { { index -> scrollToPrinterPage(scope, pager, index) } },
        )
        // weight(1f) gives the pager all the height left below the tabs.
        HorizontalPager(state = pager, modifier = Modifier.weight(1f).fillMaxWidth()) { p ->
            printerPage(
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
                pagerScope = this,
                page = p,
            )
        }
    }
}

/**
 * Removes the pending printer through runSaveAction. It does nothing when no printer is pending,
 * and the dialog is closed and cleared only if deletePrinter returns without throwing.
 */
private fun deleteSelectedPrinter(
    deleting: MutableState<SavedPrinter?>,
    store: DevicePrinterStore,
    deleteVisible: MutableState<Boolean>,
    scope: CoroutineScope,
    saving: MutableState<Boolean>,
    error: MutableState<String?>,
) {
    // The pending printer is read once, before the coroutine starts, so the removal targets that
    // printer even if the holder changes meanwhile.
    val deletingPrinter = deletingPrinter(deleting)
    if (deletingPrinter != null) {
        runSaveAction(scope, saving, error) {
            deletePrinter(store, deletingPrinter, deleteVisible, deleting)
            deleteVisible.value = false
            setDeletingPrinter(deleting, null)
        }
    }
}

/**
 * Closes the removal dialog and clears the pending printer, unless a save is running.
 */
private fun hideDeleteConfirm(
    deleteVisible: MutableState<Boolean>,
    saving: MutableState<Boolean>,
    deleting: MutableState<SavedPrinter?>,
) {
    if (!isSaving(saving)) {
        deleteVisible.value = false
        setDeletingPrinter(deleting, null)
    }
}

private fun notifyPrinterChange(
    onChange: (PrinterUsage, String?) -> Unit,
    usage: PrinterUsage,
    value: String?,
) {
    onChange(usage, value)
}

/**
 * Shows the choice for one usage: the current default is matched against the shared choice list,
 * and a pick is reported with this row's usage.
 */
@Composable
private fun ColumnScope.PrinterDefaultRow(
    choices: List<Pair<String?, String>>,
    system: String,
    saving: Boolean,
    onChange: (PrinterUsage, String?) -> Unit,
    usage: PrinterUsage,
    catalog: DevicePrinters,
) {
    // The label passed is that of the choice whose id equals catalog.defaultId(usage). A null
    // default matches the first choice, and an id no longer in the catalog matches nothing, so
    // both show the system label.
    PrinterChoice(
        label = stringResource(TextKey.thermal_selected_printer),
        selectedId = choices.firstOrNull { it.first == catalog.defaultId(usage) }?.second ?: system,
        choices = choices,
        enabled = !saving,
        onChange = remember(onChange, usage) { { value -> notifyPrinterChange(onChange, usage, value) } },
    )
}

// Pager page body: page 0 shows the printer grid, any other page the default printer choices.
@Suppress("FunctionName", "KotlinRedundantDiagnosticSuppress")
@Composable
private fun printerPage(
  loadFailure: String?,
  catalog: DevicePrinters?,
  listColumns: Int,
  listState: LazyGridState,
  onEditPrinterClick: (String) -> Unit,
  defaultColumns: Int,
  scope: CoroutineScope,
  store: DevicePrinterStore,
  result: State<Result<DevicePrinters>?>,
  saving: MutableState<Boolean>,
  deleteVisible: MutableState<Boolean>,
  deleting: MutableState<SavedPrinter?>,
  error: MutableState<String?>,
  pagerScope: PagerScope,
  page: Int,
) {
  Column(
  modifier = Modifier.fillMaxSize(),
  verticalArrangement = Arrangement.Top,
  horizontalAlignment = Alignment.Start,
) {
  // Both pages take their branch in the same order: waiting, load failure, no data, then content.
  if (page == 0) {
    when {
      // result.value is null only until the first emission, so this is the loading state even
      // though catalog is also null then.
      result.value == null -> LoadingView()
      // On a load failure the page stays blank; the message is shown by the load snackbar.
      loadFailure != null -> {}
      // Reached for a loaded catalog with no printers; the add button above stays enabled in this
      // case.
      catalog == null || catalog.printers.isEmpty() ->
        EmptyView(stringResource(TextKey.printer_empty))
      else -> ScrollLazyVerticalGrid(
        modifier = Modifier.fillMaxSize().testTag("printer-list"),
        columns = GridCells.Fixed(listColumns),
        state = listState,
        contentPadding = PaddingValues(start = 15.dp, top = 10.dp, end = 15.dp, bottom = 100.dp),
        horizontalArrangement = Arrangement.spacedBy(15.dp),
        verticalArrangement = Arrangement.spacedBy(15.dp),
        content = remember<LazyGridScope.() -> Unit>(catalog, onEditPrinterClick) {
          {
            // Items are keyed by printer id, so ids must be unique within the catalog, as the
            // grid's key rule needs. The bottom padding of 100.dp leaves room below the last card.
            items(catalog.printers.size, key = { i -> catalog.printers[i].id }) { idx ->
              PrinterGridItem(catalog, onEditPrinterClick, saving, deleteVisible, deleting, idx)
            }
          }
      },
      )
    }
  } else {
    when {
      // The defaults page shows the spinner while loading and stays blank on failure, like the
      // list page.
      result.value == null -> LoadingView()
      loadFailure != null -> {}
      // The defaults page needs a catalog to build its choices, but unlike the list page it still
      // shows when no printer is saved, with only the system choice.
      catalog == null -> {}
      else -> {
        // Each pick calls setDefaultPrinter through runSaveAction, so a pick made while another
        // save is running is dropped.
        val onPrinterChange =
          remember(scope, store) {
          { usage: PrinterUsage, id: String? ->
            runSaveAction(scope, saving, error) { setDefaultPrinter(store, usage, id) }
          }
        }
        // The saving flag is passed as a plain value, which disables every choice and shows the
        // progress bar while a save runs.
        PrinterDefaults(catalog, defaultColumns, saving.value, onPrinterChange)
      }
    }
  }
}
}

// Content of one saved printer's row: its name with an actions button and menu,
// followed by a summary of its model, connection and paper details.
@Composable
private fun ColumnScope.printerListItemContent(
    printer: SavedPrinter,
    profile: PrinterProfile,
    model: String,
    enabled: Boolean,
    showMenu: MutableState<Boolean>,
    onEditClick: () -> Unit,
    onDeleteClick: () -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // The name has weight(1f), so it takes the free width and pushes the actions button to the
        // end of the row.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            ListItemLinkText(
                text = printer.name,
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.titleMedium,
                fontSize = 15.sp,
            )
            Box(contentAlignment = Alignment.TopStart) {
                // The button only opens the menu; the menu entries do the edit and remove work.
                SquareIconButton(
                    modifier = Modifier.testTag("printer-actions-${printer.id}"),
                    icon = PhosphorIcons.Regular.DotsThreeOutline,
                    size = 40.dp,
                    iconSize = 22.dp,
                    enabled = enabled,
                    tint = MaterialTheme.colorScheme.onSurfaceVariant,
                    onClick = remember {
                        { showMenu.value = true }
                    },
                )

                MyPopupMenu(
                    menuItems = listOf(
                        PopUpMenuItem(
                            order = 1,
                            id = PopUpItem.EDIT,
                            label = stringResource(TextKey.printer_edit),
                            icon = PhosphorIcons.Regular.PencilSimple,
                            iconColor = MaterialTheme.colorScheme.onSurface,
                            color = MaterialTheme.colorScheme.onSurface,
                            enabled = enabled,
                            action = remember(onEditClick) {
                                {
                                    // The menu is closed before the callback runs, so it is not
                                    // left open behind the edit route or the removal dialog.
                                    showMenu.value = false
                                    onEditClick()
                                }
                            },
                        ),
                        PopUpMenuItem(
                            order = 2,
                            id = PopUpItem.DELETE,
                            label = stringResource(TextKey.printer_remove),
                            icon = PhosphorIcons.Regular.Trash,
                            iconColor = MaterialTheme.colorScheme.error,
                            color = MaterialTheme.colorScheme.error,
                            enabled = enabled,
                            action = remember(onDeleteClick) {
                                {
                                    // The same order for removal: close the menu, then mark the
                                    // printer and open the confirm dialog.
                                    showMenu.value = false
                                    onDeleteClick()
                                }
                            },
                        ),
                    ),
                    expanded = showMenu.value,
                    onDismiss = remember {
                        { showMenu.value = false }
                    },
                )
            }
        }

        // BLUETOOTH and BLE share one icon; every other connection, such as SYSTEM or VIRTUAL,
        // falls to the monitor icon.
        val connectionIcon = when (profile.connection) {
            PrinterConnection.BLUETOOTH, PrinterConnection.BLE -> PhosphorIcons.Regular.Bluetooth
            PrinterConnection.TCP -> PhosphorIcons.Regular.WifiHigh
            PrinterConnection.USB -> PhosphorIcons.Regular.Usb
            PrinterConnection.SERIAL -> PhosphorIcons.Regular.PlugsConnected
            else -> PhosphorIcons.Regular.Monitor
        }

        // The text comes from printerConnectionName, so the label covers every connection even
        // where the icon falls back.
        val connectionName = printerConnectionName(profile.connection)

        ListItemInfoFlowRow(
            segments = buildList {
                // The model always comes first and the connection second; the paper segment, when
                // present, is added last.
                add(ListItemInfoSegment(model, PhosphorIcons.Regular.Printer))
                add(ListItemInfoSegment(connectionName, connectionIcon))
                // Paper size and resolution only apply when printing without a system driver
                if (!profile.usesDriver) {
                    // The summary text takes the paper width in millimetres and then the dpi, in
                    // that order, as its two format arguments.
                    add(
                        ListItemInfoSegment(
                            text = stringResource(
                                TextKey.printer_paper_summary,
                                profile.options.paperWidthMm,
                                profile.options.dpi,
                            ),
                            icon = PhosphorIcons.Regular.Ruler,
                        ),
                    )
                }
            },
        )
    }
}

/** The screen's one state while it shows the pager; loading and failure show inside the pages. */
private sealed interface ScreenState {
    data object HasData : ScreenState
    data object HasError : ScreenState
    data object IsLoading : ScreenState
}

/** The label of a saved printer's connection, under the thermal_ keys the printer form uses. */
@Composable
internal fun printerConnectionName(connection: PrinterConnection): String = stringResource(
    when (connection) {
        // The when has no else branch, so it has to cover every PrinterConnection value; a new
        // value needs its own text key here before this compiles.
        PrinterConnection.SYSTEM -> TextKey.thermal_system
        PrinterConnection.TCP -> TextKey.thermal_tcp
        PrinterConnection.USB -> TextKey.thermal_usb
        PrinterConnection.BLUETOOTH -> TextKey.thermal_bluetooth
        PrinterConnection.BLE -> TextKey.thermal_ble
        PrinterConnection.SERIAL -> TextKey.thermal_serial
        PrinterConnection.SPOOLER -> TextKey.thermal_spooler
        PrinterConnection.DRIVER -> TextKey.thermal_driver
        PrinterConnection.VIRTUAL -> TextKey.thermal_virtual
    }
)
