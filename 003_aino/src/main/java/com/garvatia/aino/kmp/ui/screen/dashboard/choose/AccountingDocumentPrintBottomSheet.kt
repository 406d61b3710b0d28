/*
 * Shows a bottom sheet where the user picks one of four page layouts for printing journal entries,
 * then one of the print types. The layout starts as A4 and is replaced by whatever the preferences
 * string under the settings key decodes to as a print request. Pressing a print button builds a
 * new request from the ids and the current layout, has the remembered saver store it, and then
 * passes it with the chosen type to the callback.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.choose

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garvatia.aino.data.model.PageType
import com.garvatia.aino.data.model.PrintAccountingDocumentRequest
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.AinoModalBottomSheet
import com.garvatia.aino.kmp.ui.model.PrintType
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.platform.PreferencesHelper
import com.garvatia.aino.utils.localJson
import kotlinx.coroutines.launch
import org.koin.compose.koinInject

/**
 * Picks the paper for printing the selected journal entries. The last paper is kept under
 * [selectedPrintSettings] (by AccountingDocumentPrintSettingsSaver) and opens with it the next
 * time; each action button saves it and hands the print type and the request for [selectedIds] to
 * [onPrint].
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AccountingDocumentPrintBottomSheet(
    openBottomSheet: MutableState<Boolean>,
    selectedIds: List<Long>,
    selectedPrintSettings: String,
    isPrintButtonLoading: PrintType? = null,
    preferencesHelper: PreferencesHelper = koinInject(),
    onPrint: (PrintType, PrintAccountingDocumentRequest) -> Unit = { _, _ -> },
) {
    // Visibility follows the caller's state, and dismissing writes false back to it, so the caller
    // must set it to true again to reopen the sheet.
    AinoModalBottomSheet(visible = openBottomSheet.value, onDismissed = { openBottomSheet.value = false }) { _ ->
        val savedSettings by preferencesHelper.getString(selectedPrintSettings).collectAsState(initial = "")
        // The layout is A4 until stored settings decode, and it is remembered without keys so chip
        // picks survive recomposition.
        val pageType = remember { mutableStateOf(PageType.A4) }
        // This effect runs again whenever the stored string changes. A decode that throws is
        // caught by runCatching and leaves the current selection as it was.
        LaunchedEffect(savedSettings) {
            runCatching { localJson.decodeFromString(PrintAccountingDocumentRequest.serializer(), savedSettings) }
                .getOrNull()?.let { pageType.value = it.pageType }
        }
        // The saver is rebuilt only when the helper or the preference key changes, so all buttons
        // share one saver.
        val saveSettings = remember(preferencesHelper, selectedPrintSettings) {
            AccountingDocumentPrintSettingsSaver(preferencesHelper, selectedPrintSettings)
        }
        val scope = rememberCoroutineScope()
        Text(stringResource(TextKey.paper_type), Modifier.padding(horizontal = 20.dp), style = MaterialTheme.typography.titleSmall)
        FlowRow(Modifier.padding(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // For example, A5_LANDSCAPE is neither A4 nor A4_LANDSCAPE, so the paper is the a5
            // text, and it is neither A4 nor A5, so the orientation is the landscape text.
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
        FlowRow(
            Modifier.fillMaxWidth().padding(16.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Every button is disabled while any type is loading or nothing is selected, and only
            // the loading type shows a spinner.
            PrintType.entries.forEach { type ->
                Button(
                    enabled = isPrintButtonLoading == null && selectedIds.isNotEmpty(),
                    onClick = {
                        val request = PrintAccountingDocumentRequest(documentIds = selectedIds, pageType = pageType.value)
                        scope.launch {
                            // The save is invoked before onPrint in the same coroutine, so the
                            // stored layout is the one just used for printing.
                            saveSettings(request)
                            onPrint(type, request)
                        }
                    },
                ) {
                    if (isPrintButtonLoading == type) CircularProgressIndicator(Modifier.padding(end = 6.dp).padding(2.dp), strokeWidth = 2.dp)
                    Text(stringResource(type.titleKey()))
                }
            }
        }
    }
}
