package com.garvatia.aino.kmp.ui.screen.dashboard.balance

import androidx.compose.runtime.mutableStateOf
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.Bank
import com.adamglin.phosphoricons.duotone.Vault
import com.adamglin.phosphoricons.duotone.Wallet
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.DropdownSourceType

/**
 * Private alias for the shared component helper, passing all three arguments through unchanged.
 */
private fun formatNameWithAccountingCode(name: String, accountingCode: Long?, padLength: Int): String = com.garvatia.aino.kmp.ui.component.nameWithAccountingCode(name, accountingCode, padLength)

// Builds the empty sheet state that matches the kind of balance item; null for kinds without a sheet.
private fun createDefaultSheetState(key: BalanceItemKey): BalanceRowSheetState? {
    // Keys not listed here fall to the else branch and return null, so callers must handle a
    // missing sheet.
    return when (key) {
        // Every call builds a new state holding null, so no selection carries over between sheets.
        BalanceItemKey.INVENTORY -> InventoryBalanceRowSheetState(mutableStateOf(null))
        BalanceItemKey.DEBTORS, BalanceItemKey.CREDITORS ->
            ContactBalanceRowSheetState(mutableStateOf(null))
        BalanceItemKey.OTHER_ASSETS, BalanceItemKey.OTHER_LIABILITIES, BalanceItemKey.OTHER_EQUITY ->
            OtherBalanceRowSheetState(mutableStateOf(null))
        // Both these document kinds share one receivable-documents sheet type, while payable
        // documents get their own.
        BalanceItemKey.DOCUMENTS_RECEIVABLE, BalanceItemKey.COLLECTING_DOCUMENTS ->
            ReceivableDocsBalanceRowSheetState(mutableStateOf(null))
        BalanceItemKey.PAYABLE_DOCUMENTS ->
            PayableDocsBalanceRowSheetState(mutableStateOf(null))
        BalanceItemKey.BANK -> SourceBalanceRowSheetState(
            mutableStateOf(null),
            selectedSourceType = DropdownSourceType.BANK,
            sourceIcon = PhosphorIcons.Duotone.Bank,
            sourceLabel = TextKey.bank
        )
        BalanceItemKey.CASH -> SourceBalanceRowSheetState(
            mutableStateOf(null),
            selectedSourceType = DropdownSourceType.CASH,
            sourceIcon = PhosphorIcons.Duotone.Vault,
            sourceLabel = TextKey.cashbox
        )
        // Petty cash uses the wallet source type and icon rather than the cash type used by the
        // cashbox row.
        BalanceItemKey.PETTY_CASH -> SourceBalanceRowSheetState(
            mutableStateOf(null),
            selectedSourceType = DropdownSourceType.WALLET,
            sourceIcon = PhosphorIcons.Duotone.Wallet,
            sourceLabel = TextKey.petty_cash
        )
        else -> null
    }
}
