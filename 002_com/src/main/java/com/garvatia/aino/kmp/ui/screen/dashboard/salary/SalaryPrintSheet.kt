/*
 * Shows a bottom sheet where the user sets up salary printing: paper size and orientation, list or
 * slip layout, and, for slips, a title and a description toggle. SalaryPrintBottomSheet reads the
 * last saved settings from preferences as a JSON string. It passes that string, a suspend callback
 * that writes a request back under the same key, and the sheet's hide action to
 * SalaryPrintContent. SalaryPrintContent restores its choices from that string whenever the string
 * changes. On a print action it builds a PrintSalaryRequest, saves it, and then hands it to
 * onDone. A request is built only while no print is loading.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.salary

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.Note
import com.garvatia.aino.data.model.PageType
import com.garvatia.aino.data.model.PrintSalaryRequest
import com.garvatia.aino.data.model.SalaryPrintKind
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.AinoModalBottomSheet
import com.garvatia.aino.kmp.ui.component.AppBar
import com.garvatia.aino.kmp.ui.component.CheckableCard
import com.garvatia.aino.kmp.ui.component.CustomTextField
import com.garvatia.aino.kmp.ui.component.MyTab
import com.garvatia.aino.kmp.ui.component.ScrollLazyColumn
import com.garvatia.aino.kmp.ui.model.PrintType
import com.garvatia.aino.kmp.ui.model.TabItem
import com.garvatia.aino.kmp.ui.screen.dashboard.choose.InvoicePrintSectionCard
import com.garvatia.aino.kmp.ui.screen.dashboard.choose.PrintActionRow
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.platform.PreferencesHelper
import com.garvatia.aino.platform.getPlatform
import com.garvatia.aino.utils.localJson
import kotlinx.coroutines.launch
import org.koin.compose.koinInject

/**
 * Wraps SalaryPrintContent in a modal sheet whose visibility is driven by showBottomSheet.
 * Dismissing only sets that state to false. The save callback encodes the request with localJson
 * under settingsPreferenceKey, so the next opening with the same key restores it.
 */
@Composable
fun SalaryPrintBottomSheet(
    showBottomSheet: MutableState<Boolean>,
    salaryIds: List<Long>,
    defaultTitle: String,
    settingsPreferenceKey: String,
    isLoading: PrintType? = null,
    preferencesHelper: PreferencesHelper = koinInject(),
    onDone: (PrintType, PrintSalaryRequest) -> Unit,
) {
    // The first value is an empty string until the preference flow emits. SalaryPrintContent shows
    // defaults until a decodable value arrives.
    val savedSettings by preferencesHelper.getString(settingsPreferenceKey).collectAsState(initial = "")

    AinoModalBottomSheet(
        showBottomSheet = showBottomSheet.value,
        onDismiss = remember(showBottomSheet) { { showBottomSheet.value = false } },
        containerColor = MaterialTheme.colorScheme.surface
    ) { hideBottomSheetAction ->
        SalaryPrintContent(
            salaryIds = salaryIds,
            defaultTitle = defaultTitle,
            savedSettings = savedSettings,
            isLoading = isLoading,
            onSaveRequest = remember<suspend (PrintSalaryRequest) -> Unit>(preferencesHelper, settingsPreferenceKey) {
                { request ->
                    preferencesHelper.putString(
                        settingsPreferenceKey,
                        localJson.encodeToString(PrintSalaryRequest.serializer(), request)
                    )
                }
            },
            onDone = onDone,
            onCancelClick = remember(hideBottomSheetAction) { { hideBottomSheetAction() } },
        )
    }
}

@Composable
fun SalaryPrintContent(
    salaryIds: List<Long>,
    defaultTitle: String,
    savedSettings: String,
    isLoading: PrintType?,
    onSaveRequest: suspend (PrintSalaryRequest) -> Unit,
    onDone: (PrintType, PrintSalaryRequest) -> Unit,
    onCancelClick: () -> Unit
) {
    val scope = rememberCoroutineScope()
    // The order here must match the four paper tabs below (A4 portrait, A4 landscape, A5 portrait,
    // A5 landscape), because pageIndex indexes both.
    val pages = listOf(PageType.A4, PageType.A4_LANDSCAPE, PageType.A5, PageType.A5_LANDSCAPE)
    // Saved across recreation, but the restore effect below overwrites these three whenever
    // savedSettings changes.
    var pageIndex by rememberSaveable { mutableIntStateOf(0) }
    var kind by rememberSaveable { mutableStateOf(SalaryPrintKind.LIST) }
    var showDescription by rememberSaveable { mutableStateOf(true) }
    // The title is not part of the restore effect. It resets to defaultTitle only when salaryIds
    // or defaultTitle change.
    var title by rememberSaveable(salaryIds, defaultTitle, stateSaver = TextFieldValue.Saver) {
        mutableStateOf(TextFieldValue(defaultTitle))
    }

    // Restore the last used print settings; unreadable settings fall back to the defaults.
    LaunchedEffect(savedSettings) {
        // Any decode failure, including an empty or malformed string, yields null, and every field
        // below then falls back to its default.
        val saved = runCatching { localJson.decodeFromString<PrintSalaryRequest>(savedSettings) }.getOrNull()
        // A stored A5 maps to index 2. An unknown or missing page type gives -1 from indexOfFirst,
        // which is turned into 0 (A4 portrait).
        pageIndex = pages.indexOfFirst { it == saved?.pageType }.takeIf { it >= 0 } ?: 0
        kind = saved?.kind ?: SalaryPrintKind.LIST
        showDescription = saved?.showDescription ?: true
    }
    val portrait = stringResource(TextKey.portrait)
    val landscape = stringResource(TextKey.landscape)
    val a4Label = stringResource(TextKey.a4)
    val a5Label = stringResource(TextKey.a5)

    Column(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 5.dp).testTag("salary-print-settings"),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        AppBar(
            title = stringResource(TextKey.salary_print),
            onBack = onCancelClick
        )
        // The remember keys list every value the action reads, so the lambda sees current
        // selections. Dropping a key would print stale settings.
        PrintActionRow(
            platform = getPlatform(),
            isLoading = isLoading,
            onAction = remember(
                isLoading,
                salaryIds,
                pageIndex,
                kind,
                title,
                showDescription,
                scope,
                onSaveRequest,
                onDone
            ) {
                { action ->
                    if (isLoading == null) {
                        // Duplicate ids are removed, so [5, 5, 7] becomes [5, 7]. The title is
                        // sent only for SLIP and is null for LIST. showDescription is sent for
                        // both kinds.
                        val request = PrintSalaryRequest(
                            salaryIds = salaryIds.distinct(),
                            pageType = pages[pageIndex],
                            kind = kind,
                            title = title.text.takeIf { kind == SalaryPrintKind.SLIP },
                            showDescription = showDescription
                        )
                        // Settings are saved before onDone runs, in the same coroutine. If saving
                        // throws, onDone is skipped. The scope belongs to this composition, so
                        // leaving it cancels a pending save and print.
                        scope.launch {
                            onSaveRequest(request)
                            onDone(action, request)
                        }
                    }
                }
            }
        )
        Text(
            stringResource(TextKey.settings),
            modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 4.dp),
            color = MaterialTheme.colorScheme.onSurface
        )
        // With weight(1f, false), the list takes at most the remaining height without forcing the
        // column to fill it. The content lambda is remembered on every state it reads, so changing
        // any of them rebuilds the items.
        ScrollLazyColumn(
            modifier = Modifier.fillMaxWidth().weight(1f, false),
            contentPadding = PaddingValues(start = 15.dp, end = 15.dp, bottom = 15.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            content = remember(
                a4Label,
                portrait,
                landscape,
                a5Label,
                pageIndex,
                kind,
                title,
                showDescription,
            ) {
                {
                    item {
                        InvoicePrintSectionCard(stringResource(TextKey.paper_type)) {
                            // The tab index is stored directly as pageIndex and later resolved
                            // through pages when a request is built.
                            MyTab(
                                modifier = Modifier.fillMaxWidth().testTag("salary-print-paper"),
                                select = pageIndex,
                                list = listOf(
                                    TabItem(a4Label, portrait, itemSpace = 4.dp, fontSize = 20.sp),
                                    TabItem(a4Label, landscape, itemSpace = 4.dp, fontSize = 20.sp),
                                    TabItem(a5Label, portrait, itemSpace = 4.dp, fontSize = 20.sp),
                                    TabItem(a5Label, landscape, itemSpace = 4.dp, fontSize = 20.sp)
                                ),
                                minSpaceBetweenTabIsScroll = 50.dp,
                                isScrolled = true,
                                onSelect = remember(pageIndex) { { index -> pageIndex = index } }
                            )
                        }
                    }
                    item {
                        InvoicePrintSectionCard(stringResource(TextKey.salary_print_kind)) {
                            // Selection goes both ways through the enum: ordinal to show,
                            // entries[index] to set. The tab list must therefore follow
                            // SalaryPrintKind's declaration order, with the list tab first and the
                            // slip tab second.
                            MyTab(
                                modifier = Modifier.fillMaxWidth(),
                                select = kind.ordinal,
                                list = listOf(
                                    TabItem(stringResource(TextKey.salary_list)),
                                    TabItem(stringResource(TextKey.salary_slip)),
                                ),
                                minSpaceBetweenTabIsScroll = 45.dp,
                                isScrolled = true,
                                onSelect = remember(kind) {
                                    { index -> kind = SalaryPrintKind.entries[index] }
                                }
                            )
                        }
                    }
                    // This section appears only for slips. Switching back to LIST keeps the typed
                    // title and the toggle value, but the request then leaves the title out.
                    if (kind == SalaryPrintKind.SLIP) {
                        item {
                            InvoicePrintSectionCard(stringResource(TextKey.other_information)) {
                                // Multi-line input capped at 2000 characters. The delete action
                                // clears the text to an empty value rather than restoring
                                // defaultTitle.
                                CustomTextField(
                                    modifier = Modifier.fillMaxWidth().testTag("salary-print-title"),
                                    singleLine = false,
                                    value = title,
                                    hint = stringResource(TextKey.title),
                                    maxLength = 2000,
                                    onDeleteClick = remember(title) {
                                        { title = TextFieldValue("") }
                                    },
                                    onValueChange = remember(title) { { title = it } }
                                )
                                // The toggle is stored in showDescription, which is saved with
                                // each request and restored on the next opening.
                                CheckableCard(
                                    title = stringResource(TextKey.salary_print_description),
                                    imageVector = PhosphorIcons.Duotone.Note,
                                    isChecked = showDescription,
                                    onCheckedChange = remember(showDescription) {
                                        { showDescription = it }
                                    },
                                    modifier = Modifier.testTag("salary-print-description")
                                )
                            }
                        }
                    }
                }
            }
        )
    }
}
