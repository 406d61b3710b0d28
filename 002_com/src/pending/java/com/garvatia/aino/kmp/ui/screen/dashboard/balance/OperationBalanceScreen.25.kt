package com.garvatia.aino.kmp.ui.screen.dashboard.balance

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Bold
import com.adamglin.phosphoricons.bold.Check
import com.garvatia.aino.data.model.ContactItemResponse
import com.garvatia.aino.data.model.Platform
import com.garvatia.aino.data.model.SourceItemResponse
import com.garvatia.aino.kmp.ui.component.AppBar
import com.garvatia.aino.kmp.ui.component.AppBarButton
import com.garvatia.aino.kmp.ui.component.RowContent
import com.garvatia.aino.kmp.ui.model.columns.BalanceOperationColumn
import com.garvatia.aino.kmp.utils.CurrencyHelper
import io.github.kormium.decimal.Decimal
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * ignoreUnknownKeys lets a saved snapshot with extra fields still decode, and encodeDefaults
 * writes default-valued fields so they are saved too.
 */
private val balanceOperationStateJson = Json {
    ignoreUnknownKeys = true
    encodeDefaults = true
}

// Saves the open row sheet as a JSON snapshot; a blank or unreadable value restores no sheet.
private val balanceSheetStateSaver = formStringSaver<BalanceRowSheetState?>(
    { state ->
        state?.let { balanceOperationStateJson.encodeToString(it.toSnapshot()) }.orEmpty()
    },
    { encoded ->
        encoded.takeIf { it.isNotBlank() }?.let {
            // A snapshot that no longer decodes as BalanceSheetSnapshot yields null, so no sheet
            // is restored instead of failing the restore.
            runCatching {
                balanceOperationStateJson.decodeFromString<BalanceSheetSnapshot>(it).toSheetState()
            }.getOrNull()
        }
    }
)

/**
 * Column values are joined with single spaces, and a column missing from values adds an empty
 * string. For example, columns [A, B] with only A = "Cash" give "Cash ".
 */
private fun BalanceOperationRow.searchableNameFor(columns: List<BalanceOperationColumn>): String =
    columns.joinToString(" ") { column -> values[column].orEmpty() }

// A table row opens the edit sheet only when actions are enabled and the row can be modified.
@Composable
private fun BalanceRowTableRow(
    row: BalanceOperationRow,
    enableActions: Boolean,
    onEditRowClick: (Long) -> Unit,
    content: @Composable RowScope.() -> Unit
) {
    RowContent(
        clickable = true,
        onClick = {
            if (enableActions && row.canModify) {
                onEditRowClick(row.id)
            }
        },
        content = content
    )
}

@Composable
private fun ColumnScope.BalanceRowFormSheetContent(
    title: String,
    itemKey: BalanceItemKey,
    sheet: BalanceRowSheetState,
    platform: Platform,
    onDismiss: () -> Unit,
    onSubmit: () -> Boolean
) {
    Spacer(Modifier.size(10.dp))
    AppBar(
        title = title,
        showBack = true,
        centerTitle = true,
        elevated = false,
        onBack = onDismiss,
        actions = {
            AppBarButton(
                onClick = {
                    // The sheet closes only after a successful submit.
                    if (onSubmit()) {
                        onDismiss()
                    }
                },
                icon = PhosphorIcons.Bold.Check,
                iconSize = 18.dp
            )
        }
    )
    Spacer(Modifier.size(16.dp))
    // The payable-docs, inventory and legal-reserve forms do not take itemKey.
    when (sheet) {
        is SourceBalanceRowSheetState -> SourceBalanceRowForm(itemKey, sheet, platform)
        is ContactBalanceRowSheetState -> ContactBalanceRowForm(itemKey, sheet, platform)
        is ReceivableDocsBalanceRowSheetState -> ReceivableDocsBalanceRowForm(itemKey, sheet, platform)
        is PayableDocsBalanceRowSheetState -> PayableDocsBalanceRowForm(sheet, platform)
        is InventoryBalanceRowSheetState -> InventoryBalanceRowForm(sheet, platform)
        is OtherBalanceRowSheetState -> OtherBalanceRowForm(itemKey, sheet, platform)
        is LegalReserveRetainedEarningsBalanceRowSheetState -> LegalReserveRetainedEarningsBalanceRowForm(sheet, platform)
    }
}

// The accounting name is shown when present, otherwise the plain name.
private fun SourceBalanceRowSheetState.selectSource(id: Long, name: String, accountingName: String, data: Any?) {
    // data is untyped; anything other than a SourceItemResponse leaves accountingCode null.
    val source = data as? SourceItemResponse
    selectedId.value = id
    selectedName.value = accountingName.ifBlank { name }
    accountingCode.value = source?.accountingCode
    // A made selection clears any earlier selection error.
    selectionError.value = ""
}

private fun SourceBalanceRowSheetState.updateAmount(value: TextFieldValue) {
    amount.value = value
}

private fun SourceBalanceRowSheetState.clearAmount(value: TextFieldValue) {
    // Only the text is emptied; the rest of the passed value, including its selection, is kept.
    amount.value = value.copy(text = "")
}

// Writes a calculator result as money text and puts the cursor at its end.
private fun SourceBalanceRowSheetState.applyCalculatorResult(currencyHelper: CurrencyHelper, result: Decimal) {
    val text = currencyHelper.getMoneyText(result, false)
    // The collapsed selection at the text's length puts the cursor after the last character, so a
    // 5-character result gets TextRange(5).
    amount.value = amount.value.copy(text = text, selection = TextRange(text.length))
}

// The accounting name is shown when present, otherwise the plain name.
private fun ContactBalanceRowSheetState.selectContact(id: Long, name: String, accountingName: String, data: Any?) {
    // data is untyped; anything other than a ContactItemResponse leaves accountingCode null.
    val contact = data as? ContactItemResponse
    selectedId.value = id
    selectedName.value = accountingName.ifBlank { name }
    accountingCode.value = contact?.accountingCode
    selectionError.value = ""
}

private fun ContactBalanceRowSheetState.updateAmount(value: TextFieldValue) {
    amount.value = value
}
