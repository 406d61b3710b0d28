package com.garvatia.aino.printing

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
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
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

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PrinterSettingsContent(
    store: DevicePrinterStore,
    onBackClick: () -> Unit,
    onAddPrinterClick: () -> Unit,
    onEditPrinterClick: (String) -> Unit,
) {
    // Remembered per store so recomposition doesn't resubscribe. The catch turns a failing flow
    // into a failure value, so the error reaches loadError instead of ending collection with an
    // exception.
    val catalogFlow = remember(store) {
        store.observe().catch { emit(Result.failure(it)) }
    }
    // Null until the first emission, so both catalog and loadError stay null while loading.
    val catalogResult by catalogFlow.collectAsStateWithLifecycle(initialValue = null)
    val catalog = catalogResult?.getOrNull()
    val scope = rememberCoroutineScope()
    // Two pages, each indexed into PrinterCategories, which therefore needs at least two entries.
    val pagerState = rememberPagerState(pageCount = { 2 })
    val listState = rememberLazyGridState()
    val windowType = LocalWindowSize.current
    // One list column up to MD width, two above it.
    val listColumns =
        if (windowType.width.isLessThanOrEqualTo(WindowType.MD)) 1 else 2
    // Defaults get a second column only on windows wider than LG.
    val defaultColumns =
        if (windowType.width.isGreaterThan(WindowType.LG)) 2 else 1
    // Set together with deleteDialogOpen in onRemove and cleared together on close, so the dialog
    // message always names the printer being removed.
    val deletingPrinter = remember { mutableStateOf<SavedPrinter?>(null) }
    val deleteDialogOpen = remember { mutableStateOf(false) }
    // One shared busy flag: while true, back, add, edit, remove and set-default are all ignored,
    // so only one store write runs at a time.
    val isSaving = remember { mutableStateOf(false) }
    val saveError = remember { mutableStateOf<String?>(null) }
    // Localized to the current app language. Null while loading or when the latest emission
    // succeeded.
    val loadError = catalogResult?.exceptionOrNull()?.let {
        it.localizedText(currentAppLanguage())
    }

    // Separate snackbars so a save error and a load error can show independently.
    PrinterErrorSnackbar(saveError.value, stringResource(TextKey.printer_save_failed))
    PrinterErrorSnackbar(loadError, stringResource(TextKey.printer_load_failed))

    // The lambda reads isSaving when it is called, so keying only on onBackClick still sees the
    // current saving state.
    val handleBack = remember(onBackClick) {
        {
            if (!isSaving.value) {
                onBackClick()
            }
        }
    }
    // Disabled while the confirm dialog is open, so back goes to the dialog rather than leaving
    // the screen.
    PlatformBackHandler(enabled = !deleteDialogOpen.value, onBack = handleBack)

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.surface)
            .paddingEndPortraitTop(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Scaffold(
            modifier = Modifier
                .fillMaxHeight()
                .screenContentMaxWidth(),
            topBar = {
                TopAppBar(
                    title = { Text(stringResource(TextKey.title_printers)) },
                    navigationIcon = {
                        IconButton(
                            onClick = {
                                if (!isSaving.value) {
                                    // Same guard as handleBack, so the toolbar arrow can't leave
                                    // while a save is running.
                                    onBackClick()
                                }
                            },
                        ) {
                            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
                        }
                    },
                    actions = {
                        if (isSaving.value) {
                            CircularProgressIndicator(modifier = Modifier.padding(end = 12.dp))
                        }
                    },
                )
            },
            floatingActionButton = {
                ExtendedFloatingActionButton(
                    text = {
                        Text(
                            if (
                                catalog?.printersOf(
                                    PrinterCategories[pagerState.currentPage],
                                )?.isNotEmpty() == true
                            ) {
                                // Shown only when the current page's category already has
                                // printers. A null catalog, while loading or after a load error,
                                // falls back to the "add first" text.
                                stringResource(TextKey.printer_add)
                            } else {
                                stringResource(TextKey.printer_add_first)
                            },
                        )
                    },
                    icon = { Icon(Lucide.Plus, contentDescription = null) },
                    expanded = !listState.canScrollBackward,
                    onClick = {
                        if (!isSaving.value) {
                            onAddPrinterClick()
                        }
                    },
                    containerColor = MaterialTheme.colorScheme.primary,
                    contentColor = MaterialTheme.colorScheme.onPrimary,
                    elevation = FloatingActionButtonDefaults.elevation(),
                    modifier = Modifier.strokeOnLightForCurrentTheme(),
                )
            },
            containerColor = MaterialTheme.colorScheme.surface,
        ) { paddingValues ->
            val currentScreenState = ScreenState.HasData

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
                    is ScreenState.HasData -> Column(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(paddingValues),
                    ) {
                        // The tab row receives the load error, so the failure is shown above the
                        // pager as well as in the snackbar.
                        PrinterTabRow(
                            pagerState = pagerState,
                            scope = scope,
                            printerCatalogError = loadError,
                        )

                        // Both pages share one grid state, so scrolling either page collapses the
                        // FAB.
                        HorizontalPager(
                            state = pagerState,
                            modifier = Modifier
                                .fillMaxSize()
                                .background(color = MaterialTheme.colorScheme.surfaceContainer),
                        ) { page ->
                            PrinterList(
                                category = PrinterCategories[page],
                                catalog = catalog,
                                listState = listState,
                                columns = listColumns,
                                defaultColumns = defaultColumns,
                                onSetDefault = { printerId ->
                                    if (isSaving.value) return@PrinterList

                                    isSaving.value = true
                                    saveError.value = null
                                    scope.launch {
                                        // The pager page index is passed as the category index,
                                        // the same index used for PrinterCategories[page].
                                        store.setDefaultPrinter(printerId, page).onFailure {
                                            saveError.value =
                                                it.localizedText(currentAppLanguage())
                                        }
                                        // Cleared after both outcomes so the screen doesn't stay
                                        // locked after an error.
                                        isSaving.value = false
                                    }
                                },
                                onEdit = { printerId ->
                                    if (isSaving.value) return@PrinterList

                                    onEditPrinterClick(printerId)
                                },
                                onRemove = { printer ->
                                    if (isSaving.value) return@PrinterList

                                    deletingPrinter.value = printer
                                    deleteDialogOpen.value = true
                                },
                            )
                        }
                    }

                    is ScreenState.HasError -> {}

                    ScreenState.IsLoading -> Unit
                }
            }
        }
    }

    ConfirmDialog(
        openDialog = deleteDialogOpen,
        title = stringResource(TextKey.printer_remove),
        message = stringResource(
            TextKey.printer_remove_confirm,
            deletingPrinter.value?.name.orEmpty(),
        ),
        positiveText = stringResource(TextKey.yes),
        negativeText = stringResource(TextKey.no),
        isSaving = isSaving.value,
        onPositiveAction = remember(scope, store) {
            {
                // Read when confirm is pressed, not when the lambda was remembered, so it sees the
                // printer chosen by the latest onRemove.
                val printer = deletingPrinter.value
                // A missing printer or a save already in progress just closes the dialog without
                // deleting anything.
                if (printer == null || isSaving.value) {
                    deleteDialogOpen.value = false
                    deletingPrinter.value = null
                } else {
                    isSaving.value = true
                    saveError.value = null
                    scope.launch {
                        // The dialog closes only on success. On failure it stays open with the
                        // printer still selected, so confirming again retries the same delete
                        // while the snackbar shows the error.
                        store.deletePrinter(printer).onSuccess {
                            deleteDialogOpen.value = false
                            deletingPrinter.value = null
                        }.onFailure {
                            saveError.value = it.localizedText(currentAppLanguage())
                        }
                        // Runs after both success and failure, so the guard is released either
                        // way.
                        isSaving.value = false
                    }
                }
            }
        },
        onNegativeAction = remember {
            {
                // Cancel is ignored while a delete runs, so the dialog can't be dismissed
                // mid-request.
                if (!isSaving.value) {
                    deleteDialogOpen.value = false
                    deletingPrinter.value = null
                }
            }
        },
    )
}
