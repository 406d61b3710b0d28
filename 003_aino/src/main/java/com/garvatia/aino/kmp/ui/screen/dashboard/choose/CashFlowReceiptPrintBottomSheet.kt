/*
 * Builds a bottom sheet for printing cash flow receipts, with three paper sizes, a
 * remaining-balance checkbox for contact flows and one button per print type. Both choices start
 * from defaults and are then overwritten by whatever the preferences string under the settings key
 * decodes to. A button press assembles a request from the ids, direction, flow type and current
 * choices. A newly built saver stores that request, and then the request is reported with the
 * chosen type.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.choose

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garvatia.aino.data.model.CashFlowDirection
import com.garvatia.aino.data.model.CashFlowType
import com.garvatia.aino.data.model.PageType
import com.garvatia.aino.data.model.PrintCashFlowReceiptRequest
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.AinoModalBottomSheet
import com.garvatia.aino.kmp.ui.model.PrintType
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.platform.PreferencesHelper
import com.garvatia.aino.utils.localJson
import kotlinx.coroutines.launch
import org.koin.compose.koinInject

/**
 * Receipt printing for the given cash flows: paper size and the contact's remaining balance, then
 * one button per print type. The choice is kept under [receiptPrintSettings] (without the ids) and
 * handed to [onPrintTypeClick] as a request.
 */
@Composable
fun CashFlowReceiptPrintBottomSheet(
    showBottomSheet: MutableState<Boolean>,
    allCashFlowId: List<Long>,
    direction: CashFlowDirection,
    cashFlowType: CashFlowType,
    receiptPrintSettings: String,
    isLoading: PrintType? = null,
    preferencesHelper: PreferencesHelper = koinInject(),
    onPrintTypeClick: (PrintType, PrintCashFlowReceiptRequest) -> Unit,
) {
    // Visibility mirrors showBottomSheet, and dismissing the sheet sets it to false.
    AinoModalBottomSheet(visible = showBottomSheet.value, onDismissed = { showBottomSheet.value = false }) { _ ->
        val saved by preferencesHelper.getString(receiptPrintSettings).collectAsState(initial = "")
        // Receipts default to A5, unlike the journal sheet's A4, and the balance flag defaults to
        // off.
        val pageType = remember { mutableStateOf(PageType.A5) }
        val showContactRemain = remember { mutableStateOf(false) }
        // This effect runs again on each new stored string. A string that throws on decode is
        // dropped by runCatching, which keeps the defaults or the current picks.
        LaunchedEffect(saved) {
            runCatching { localJson.decodeFromString(PrintCashFlowReceiptRequest.serializer(), saved) }.getOrNull()?.let {
                // Both fields come from the same decoded request, so the paper and the balance
                // flag are restored together.
                pageType.value = it.pageType
                showContactRemain.value = it.showContactRemain
            }
        }
        val scope = rememberCoroutineScope()
        Text(stringResource(TextKey.paper_type), Modifier.padding(horizontal = 20.dp), style = MaterialTheme.typography.titleSmall)
        FlowRow(Modifier.padding(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // EIGHT_CM has no text key and is labelled with a fixed "8 cm", while A4 and A5 use
            // their keys.
            listOf(PageType.A4, PageType.A5, PageType.EIGHT_CM).forEach { type ->
                FilterChip(
                    selected = pageType.value == type,
                    onClick = { pageType.value = type },
                    label = { Text(if (type == PageType.EIGHT_CM) "8 cm" else stringResource(if (type == PageType.A4) TextKey.a4 else TextKey.a5)) },
                )
            }
        }
        // The checkbox appears only for CONTACT flows, yet showContactRemain goes into every
        // request, so a value restored from settings is still sent for other types.
        if (cashFlowType == CashFlowType.CONTACT) {
            Row(Modifier.padding(horizontal = 12.dp), verticalAlignment = Alignment.CenterVertically) {
                Checkbox(checked = showContactRemain.value, onCheckedChange = { showContactRemain.value = it })
                Text(stringResource(TextKey.remaining_balance), style = MaterialTheme.typography.bodyLarge)
            }
        }
        FlowRow(Modifier.fillMaxWidth().padding(16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // All buttons are disabled while any type is loading or the id list is empty.
            PrintType.entries.forEach { type ->
                Button(
                    enabled = isLoading == null && allCashFlowId.isNotEmpty(),
                    onClick = {
                        val request = PrintCashFlowReceiptRequest(allCashFlowId, direction, cashFlowType, pageType.value, showContactRemain.value)
                        scope.launch {
                            // A saver is built on each click from the helper and the key. It runs
                            // before the callback, so the settings reflect this print.
                            CashFlowReceiptPrintSettingsSaver(preferencesHelper, receiptPrintSettings)(request)
                            onPrintTypeClick(type, request)
                        }
                    },
                ) {
                    if (isLoading == type) CircularProgressIndicator(Modifier.padding(end = 6.dp).padding(2.dp), strokeWidth = 2.dp)
                    Text(stringResource(type.titleKey()))
                }
            }
        }
    }
}
