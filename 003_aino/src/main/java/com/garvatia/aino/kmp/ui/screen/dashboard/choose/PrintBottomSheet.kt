/*
 * Lets the user print or export a list. PrintExcelMoreButton owns the menu and sheet flags, the
 * loading flags, and the last chosen print type and paper, and it opens PrintBottomSheet from its
 * print menu item. The sheet reads the saved column and paper choices from PreferencesHelper,
 * merges them with the current columns, and lets the user change them. Each action button saves
 * that choice and then calls onPrint. The button records the type and paper for HandlePrintState,
 * which also gets a callback to close the sheet, while Excel export goes to onExportExcel and its
 * result to HandleExcelState.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.choose

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.regular.MicrosoftExcelLogo
import com.adamglin.phosphoricons.regular.Printer
import com.garvatia.aino.data.model.FileResult
import com.garvatia.aino.data.model.PageType
import com.garvatia.aino.data.model.PrintColumn
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.data.model.State
import com.garvatia.aino.kmp.ui.component.AinoModalBottomSheet
import com.garvatia.aino.kmp.ui.component.AppBarButton
import com.garvatia.aino.kmp.ui.component.HandleExcelState
import com.garvatia.aino.kmp.ui.component.HandlePrintState
import com.garvatia.aino.kmp.ui.component.MyPopupMenu
import com.garvatia.aino.kmp.ui.component.ScrollLazyColumn
import com.garvatia.aino.kmp.ui.model.PopUpItem
import com.garvatia.aino.kmp.ui.model.PopUpMenuItem
import com.garvatia.aino.kmp.ui.model.PrintType
import com.garvatia.aino.kmp.ui.model.TableColumn
import com.garvatia.aino.kmp.ui.theme.icon.DotsTwoOutlineVerticalBold
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.platform.PreferencesHelper
import com.garvatia.aino.utils.localJson
import kotlinx.coroutines.launch
import org.koin.compose.koinInject

/**
 * Picks the printed columns and the paper of a list print. The choice is kept under
 * [columnsPreferenceKey] and [pageTypePreferenceKey] and opens with it the next time; each action
 * button saves it and hands the print type, paper and visible columns to [onPrint]. A column's id
 * is its printId, else its position in [columns]; a column marked print = false is not offered. A print
 * without columns offers the paper alone.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PrintBottomSheet(
    show: MutableState<Boolean>,
    columns: List<TableColumn>,
    columnsPreferenceKey: String,
    pageTypePreferenceKey: String,
    defaultPageType: String,
    isLoading: PrintType? = null,
    preferencesHelper: PreferencesHelper = koinInject(),
    onPrint: (PrintType, PageType, List<PrintColumn>) -> Unit = { _, _, _ -> },
) {
    AinoModalBottomSheet(visible = show.value, onDismissed = { show.value = false }) { _ ->
        val savedColumns by preferencesHelper.getString(columnsPreferenceKey).collectAsState(initial = "")
        // Starting from defaultPageType lets the page effect below select the default paper before
        // the stored one arrives.
        val savedPageType by preferencesHelper.getString(pageTypePreferenceKey, defaultPageType).collectAsState(initial = defaultPageType)
        val titles = columns.map { it.titleKey() }
        // A new columns list gives a new, empty list for the effect below to fill; until that
        // effect runs, no column rows are shown.
        val printColumns = remember(columns) { mutableStateListOf<PrintColumn>() }
        val pageType = remember { mutableStateOf(PageType.A4) }
        // The effect reruns when the stored text or the column titles change. It rebuilds the
        // whole list, so checkbox changes not yet saved are lost at that point.
        LaunchedEffect(savedColumns, titles) {
            // Text that does not decode as a list of PrintColumn counts as no saved choice instead
            // of failing.
            val saved = runCatching { localJson.decodeFromString<List<PrintColumn>>(savedColumns) }.getOrNull().orEmpty()
            // The index counts dropped columns too. For example, columns a (no printId), b (print
            // = false) and c (no printId) give ids 0 and 2.
            val defaults = columns.mapIndexedNotNull { index, column ->
                PrintColumn(column.printId ?: index, titles[index], column.width, column.print).takeIf { column.print }
            }
            printColumns.clear()
            // A saved entry restores only the visibility of the column with its id. Titles, widths
            // and order come from the current columns; saved ids that no longer exist are ignored,
            // and new columns keep their defaults.
            printColumns.addAll(defaults.map { column -> saved.firstOrNull { it.id == column.id }?.let { column.copy(visibility = it.visibility) } ?: column })
        }
        LaunchedEffect(savedPageType) {
            // The stored name is matched against the PageType names first, then defaultPageType,
            // and A4 is used when neither names an entry.
            pageType.value = PageType.entries.firstOrNull { it.name == savedPageType }
                ?: PageType.entries.firstOrNull { it.name == defaultPageType } ?: PageType.A4
        }
        val scope = rememberCoroutineScope()
        Text(stringResource(TextKey.paper_type), Modifier.padding(horizontal = 20.dp), style = MaterialTheme.typography.titleSmall)
        FlowRow(Modifier.padding(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Four papers are offered, each labeled by joining the A4 or A5 key with the portrait
            // or landscape key.
            listOf(PageType.A4, PageType.A4_LANDSCAPE, PageType.A5, PageType.A5_LANDSCAPE).forEach { type ->
                val paper = stringResource(if (type == PageType.A4 || type == PageType.A4_LANDSCAPE) TextKey.a4 else TextKey.a5)
                val orientation = stringResource(if (type == PageType.A4 || type == PageType.A5) TextKey.portrait else TextKey.landscape)
                FilterChip(
                    selected = pageType.value == type,
                    onClick = { pageType.value = type },
                    label = { Text("$paper $orientation") },
                )
            }
        }
        if (columns.isNotEmpty()) Text(stringResource(TextKey.columns), Modifier.padding(horizontal = 20.dp, vertical = 4.dp), style = MaterialTheme.typography.titleSmall)
        ScrollLazyColumn(
            modifier = Modifier.fillMaxWidth().weight(1f, false),
            contentPadding = PaddingValues(horizontal = 12.dp),
        ) {
            items(printColumns.size) { index ->
                val column = printColumns[index]
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Ticking a box replaces that entry with a copy in the state list, which
                    // redraws the row.
                    Checkbox(
                        checked = column.visibility,
                        onCheckedChange = { printColumns[index] = column.copy(visibility = it) },
                    )
                    Text(column.title, style = MaterialTheme.typography.bodyLarge)
                }
            }
        }
        FlowRow(
            Modifier.fillMaxWidth().padding(16.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Every button is disabled while any print type is loading. When there are columns,
            // every button is also disabled while none is ticked.
            PrintType.entries.forEach { type ->
                Button(
                    enabled = isLoading == null && (columns.isEmpty() || printColumns.any { it.visibility }),
                    onClick = {
                        val selected = printColumns.toList()
                        val paper = pageType.value
                        scope.launch {
                            // The list and paper are copied before the coroutine starts, so later
                            // changes on the sheet don't alter what is saved or printed. The full
                            // list is saved, hidden columns included, so unticked columns stay
                            // unticked next time. onPrint runs after savePrintSelection in the
                            // same coroutine and gets only the ticked columns.
                            savePrintSelection(preferencesHelper, columnsPreferenceKey, localJson.encodeToString(selected), pageTypePreferenceKey, paper)
                            onPrint(type, paper, selected.filter { it.visibility })
                        }
                    },
                ) {
                    // Only the button whose type is loading shows the spinner.
                    if (isLoading == type) CircularProgressIndicator(Modifier.padding(end = 6.dp).padding(2.dp), strokeWidth = 2.dp)
                    Text(stringResource(type.titleKey()))
                }
            }
        }
    }
}

/**
 * The ⋮ button of a report or view whose menu offers "Export and print" (through [PrintBottomSheet])
 * and "Export to Excel"; it spins while either runs, and the saved file is handled by
 * HandlePrintState and HandleExcelState as on the other reports. A view adds its own actions
 * ([extraMenuItems]) to the same menu, and [isLoading] spins it for them. With [caretItems] it is a
 * split button whose caret opens those items.
 */
@Composable
fun PrintExcelMoreButton(
    printData: State<FileResult>,
    exportExcelData: State<FileResult>,
    columns: List<TableColumn>,
    columnsPreferenceKey: String,
    pageTypePreferenceKey: String,
    printEnabled: Boolean = true,
    excelEnabled: Boolean = true,
    caretItems: List<PopUpMenuItem> = emptyList(),
    onPrint: (PageType, List<PrintColumn>) -> Unit,
    onExportExcel: () -> Unit,
    extraMenuItems: List<PopUpMenuItem> = emptyList(),
    isLoading: Boolean = false,
) {
    val showMenu = remember { mutableStateOf(false) }
    val showPrintSheet = remember { mutableStateOf(false) }
    val printType = remember { mutableStateOf<PrintType?>(null) }
    val pageType = remember { mutableStateOf(PageType.A4) }
    // The loading flags use rememberSaveable, so unlike the menu and sheet flags they are kept
    // across state restoration.
    val isPrintLoading = rememberSaveable { mutableStateOf<PrintType?>(null) }
    val isExcelLoading = rememberSaveable { mutableStateOf(false) }
    // HandlePrintState gets the type and paper of the latest print request, and its last argument
    // closes the sheet.
    HandlePrintState(printData, isPrintLoading, printType.value, pageType.value) { showPrintSheet.value = false }
    HandleExcelState(exportExcelData, isExcelLoading)
    // The caller's onPrint receives no print type, so the type reaches HandlePrintState only
    // through printType, which is set, along with the paper, before onPrint runs.
    PrintBottomSheet(showPrintSheet, columns, columnsPreferenceKey, pageTypePreferenceKey, PageType.A4.name, isPrintLoading.value) { type, selectedPageType, selected ->
        printType.value = type
        pageType.value = selectedPageType
        onPrint(selectedPageType, selected)
    }
    val iconColor = MaterialTheme.colorScheme.onSurface
    // The two fixed items come first with orders 1 and 2, and the view's extra items are appended
    // after them.
    val menuItems = listOf(
        PopUpMenuItem(
            order = 1, id = PopUpItem.EXPORT_AND_PRINT, label = stringResource(TextKey.export_and_print), icon = PhosphorIcons.Regular.Printer,
            color = iconColor, iconColor = iconColor, enabled = printEnabled, action = { showPrintSheet.value = true },
        ),
        PopUpMenuItem(
            order = 2, id = PopUpItem.EXPORT_TO_EXCEL, label = stringResource(TextKey.export_to_excel), icon = PhosphorIcons.Regular.MicrosoftExcelLogo,
            color = iconColor, iconColor = iconColor, enabled = excelEnabled, action = onExportExcel,
        ),
    ) + extraMenuItems
    Box {
        // The ⋮ icon spins while the caller's flag is set, while Excel export runs, or while any
        // print type is loading. caretItems go to the button's own menu, not to the popup.
        AppBarButton(onClick = { showMenu.value = true }, icon = DotsTwoOutlineVerticalBold, iconSize = 20.dp, isLoading = isLoading || isExcelLoading.value || isPrintLoading.value != null, menuItems = caretItems)
        MyPopupMenu(menuItems = menuItems, expanded = showMenu.value, onDismiss = { showMenu.value = false })
    }
}

/**
 * The when has no else branch, so a new PrintType entry won't compile until it gets a label key;
 * SHOW uses the display key and SEND the share key.
 */
internal fun PrintType.titleKey(): TextKey = when (this) {
    PrintType.SHOW -> TextKey.display
    PrintType.SAVE -> TextKey.save
    PrintType.SEND -> TextKey.share
    PrintType.PRINT -> TextKey.print
}
