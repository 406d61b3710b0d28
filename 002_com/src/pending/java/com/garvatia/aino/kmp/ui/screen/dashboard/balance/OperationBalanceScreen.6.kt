package com.garvatia.aino.kmp.ui.screen.dashboard.balance

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue

import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.Bank
import com.adamglin.phosphoricons.duotone.Vault
import com.adamglin.phosphoricons.duotone.Wallet
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.DropdownSourceType
import com.garvatia.aino.kmp.ui.component.FieldStates
import com.garvatia.aino.kmp.ui.model.columns.BalanceOperationColumn
import com.garvatia.aino.kmp.ui.model.columns.BankBalanceColumn
import com.garvatia.aino.kmp.ui.model.columns.CapitalBalanceColumn
import com.garvatia.aino.kmp.ui.model.columns.CashBalanceColumn
import com.garvatia.aino.kmp.ui.model.columns.CollectingDocsBalanceColumn
import com.garvatia.aino.kmp.ui.model.columns.CreditorsBalanceColumn
import com.garvatia.aino.kmp.ui.model.columns.DebtorsBalanceColumn
import com.garvatia.aino.kmp.ui.model.columns.InventoryBalanceColumn
import com.garvatia.aino.kmp.ui.model.columns.LegalReserveRetainedEarningsBalanceColumn
import com.garvatia.aino.kmp.ui.model.columns.OtherAssetsBalanceColumn
import com.garvatia.aino.kmp.ui.model.columns.OtherEquityBalanceColumn
import com.garvatia.aino.kmp.ui.model.columns.OtherLiabilitiesBalanceColumn
import com.garvatia.aino.kmp.ui.model.columns.PayableDocsBalanceColumn
import com.garvatia.aino.kmp.ui.model.columns.PettyCashBalanceColumn
import com.garvatia.aino.kmp.ui.model.columns.ReceivableDocsBalanceColumn

private fun BalanceOperationRow.searchableNameFor(
    itemKey: BalanceItemKey,
): String {
    // A stored searchName takes priority; otherwise the name is built from the item's display
    // columns.
    if (searchName.isNotBlank()) {
        return searchName
    }
    // Column values are joined with single spaces, so OTHER_ASSETS yields "account detail" and
    // each part becomes its own search token.
    return itemKey.searchNameColumns().joinToString(separator = " ") { column ->
        searchableNameForColumn(row = this, column = column)
    }
}

private fun BalanceItemKey.searchNameColumns(): List<BalanceOperationColumn> {
    // There is no else branch, so a new BalanceItemKey will not compile until it is given its
    // columns here.
    return when (this) {
        BalanceItemKey.INVENTORY -> listOf(InventoryBalanceColumn.Product)
        BalanceItemKey.BANK -> listOf(BankBalanceColumn.Bank)
        BalanceItemKey.CASH -> listOf(CashBalanceColumn.Cash)
        BalanceItemKey.PETTY_CASH -> listOf(PettyCashBalanceColumn.PettyCash)
        BalanceItemKey.DEBTORS -> listOf(DebtorsBalanceColumn.Person)
        BalanceItemKey.CREDITORS -> listOf(CreditorsBalanceColumn.Person)
        BalanceItemKey.OTHER_ASSETS -> listOf(
            OtherAssetsBalanceColumn.Account,
            OtherAssetsBalanceColumn.Detail
        )
        BalanceItemKey.OTHER_LIABILITIES -> listOf(
            OtherLiabilitiesBalanceColumn.Account,
            OtherLiabilitiesBalanceColumn.Detail
        )
        BalanceItemKey.OTHER_EQUITY -> listOf(
            OtherEquityBalanceColumn.Account,
            OtherEquityBalanceColumn.Detail
        )
        BalanceItemKey.DOCUMENTS_RECEIVABLE -> listOf(ReceivableDocsBalanceColumn.Payer)
        BalanceItemKey.COLLECTING_DOCUMENTS -> listOf(
            CollectingDocsBalanceColumn.Payer,
            CollectingDocsBalanceColumn.FlowBank
        )
        BalanceItemKey.PAYABLE_DOCUMENTS -> listOf(
            PayableDocsBalanceColumn.Payee,
            PayableDocsBalanceColumn.Bank
        )
        BalanceItemKey.CAPITAL -> listOf(CapitalBalanceColumn.Shareholder)
        BalanceItemKey.LEGAL_RESERVE_RETAINED_EARNINGS -> listOf(
            LegalReserveRetainedEarningsBalanceColumn.Account
        )
    }
}

// Maps Arabic kaf/yeh to their Persian forms and turns zero-width and direction marks into spaces.
private fun String.toBalanceSearchText(): String {
    // Trimming runs before the mapping, so marks at either end become spaces that remain. The
    // token split then drops them.
    return trim()
        .lowercase()
        .map { char ->
            when (char) {
                '\u064A' -> '\u06CC'
                '\u0643' -> '\u06A9'
                '\u200C', '\u200F', '\u200E' -> ' '
                else -> char
            }
        }
        .joinToString(separator = "")
}

private fun String.splitToBalanceSearchTokens(): List<String> {
    // Consecutive separators leave empty pieces that the filter removes. Blank input gives an
    // empty list.
    return split(' ', '\t', '\n', '\r')
        .filter { it.isNotBlank() }
}

private fun TextFieldValue.toBalanceSnapshot(
    error: String = "",
    mask: String = "",
): BalanceTextSnapshot {
    return BalanceTextSnapshot(
        text = text,
        selectionStart = selection.start,
        selectionEnd = selection.end,
        error = error,
        mask = mask,
    )
}

private fun BalanceTextSnapshot?.toTextFieldValue(): TextFieldValue {
    // A missing snapshot restores as an empty field.
    val snapshot = this ?: BalanceTextSnapshot()
    // Stored offsets can lie outside the text, because text and selection are saved separately.
    // Clamping each end keeps TextFieldValue in range, so with text "12" and selection 0..5 the
    // result is 0..2.
    val safeSelectionStart = snapshot.selectionStart.coerceIn(0, snapshot.text.length)
    val safeSelectionEnd = snapshot.selectionEnd.coerceIn(0, snapshot.text.length)
    return TextFieldValue(
        text = snapshot.text,
        selection = TextRange(
            start = safeSelectionStart,
            end = safeSelectionEnd,
        ),
    )
}

/**
 * Focus is not captured; only text, selection, error and mask survive a snapshot.
 */
private fun FieldStates.toBalanceSnapshot(): BalanceTextSnapshot {
    return textField.value.toBalanceSnapshot(
        error = error.value,
        mask = mask.value,
    )
}

private fun BalanceTextSnapshot?.toFieldStates(): FieldStates {
    val snapshot = this ?: BalanceTextSnapshot()
    // Each restore gets a new FocusRequester, because focus is never stored.
    return FieldStates(
        textField = mutableStateOf(snapshot.toTextFieldValue()),
        error = mutableStateOf(snapshot.error),
        mask = mutableStateOf(snapshot.mask),
        focusRequester = FocusRequester(),
    )
}

private fun sourceSheetVisuals(
    type: DropdownSourceType,
): Triple<ImageVector, TextKey, DropdownSourceType> = when (type) {
    DropdownSourceType.CASH -> Triple(
        PhosphorIcons.Duotone.Vault,
        TextKey.cashbox,
        DropdownSourceType.CASH
    )

    DropdownSourceType.WALLET -> Triple(
        PhosphorIcons.Duotone.Wallet,
        TextKey.petty_cash,
        DropdownSourceType.WALLET
    )

    else -> Triple(
        PhosphorIcons.Duotone.Bank,
        TextKey.bank,
        DropdownSourceType.BANK
    )
}
