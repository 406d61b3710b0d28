package com.garvatia.aino.kmp.ui.screen.dashboard.balance

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garvatia.aino.data.model.DetailType
import com.garvatia.aino.data.model.Platform
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.ScrollColumn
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
import com.garvatia.aino.kmp.ui.model.columns.RowNumberColumn
import com.garvatia.aino.kmp.ui.utils.stringResource

/**
 * Builds the table title and column list for one balance item. It is composable because every
 * label comes from stringResource. The when has no else branch, so all BalanceItemKey values must
 * stay covered here.
 */
@Composable
private fun buildOperationConfig(itemKey: BalanceItemKey): BalanceOperationConfig {
    // The three section titles are resolved once and shared by the branches below. Creditors,
    // other liabilities and payable documents fall under liabilities; other equity, capital and
    // legal reserve fall under equity; all the rest fall under assets.
    val assetsTitle = stringResource(TextKey.assets)
    val liabilitiesTitle = stringResource(TextKey.liabilities)
    val equityTitle = stringResource(TextKey.equity)

    return when (itemKey) {
        BalanceItemKey.INVENTORY -> BalanceOperationConfig(
            title = buildTitle(assetsTitle, stringResource(TextKey.inventory)),
            columns = withRowNumber(InventoryBalanceColumn.entries)
        )

        BalanceItemKey.BANK -> BalanceOperationConfig(
            title = buildTitle(assetsTitle, stringResource(TextKey.bank)),
            columns = withRowNumber(BankBalanceColumn.entries)
        )

        BalanceItemKey.CASH -> BalanceOperationConfig(
            title = buildTitle(assetsTitle, stringResource(TextKey.cashbox)),
            columns = withRowNumber(CashBalanceColumn.entries)
        )

        BalanceItemKey.PETTY_CASH -> BalanceOperationConfig(
            title = buildTitle(assetsTitle, stringResource(TextKey.petty_cash)),
            columns = withRowNumber(PettyCashBalanceColumn.entries)
        )

        BalanceItemKey.DEBTORS -> BalanceOperationConfig(
            title = buildTitle(assetsTitle, stringResource(TextKey.debtors)),
            columns = withRowNumber(DebtorsBalanceColumn.entries)
        )

        BalanceItemKey.CREDITORS -> BalanceOperationConfig(
            title = buildTitle(liabilitiesTitle, stringResource(TextKey.payables)),
            columns = withRowNumber(CreditorsBalanceColumn.entries)
        )

        BalanceItemKey.OTHER_ASSETS -> BalanceOperationConfig(
            title = buildTitle(assetsTitle, stringResource(TextKey.other_assets)),
            columns = withRowNumber(OtherAssetsBalanceColumn.entries)
        )

        BalanceItemKey.OTHER_LIABILITIES -> BalanceOperationConfig(
            title = buildTitle(liabilitiesTitle, stringResource(TextKey.other_liabilities)),
            columns = withRowNumber(OtherLiabilitiesBalanceColumn.entries)
        )

        BalanceItemKey.OTHER_EQUITY -> BalanceOperationConfig(
            title = buildTitle(equityTitle, stringResource(TextKey.other)),
            columns = withRowNumber(OtherEquityBalanceColumn.entries)
        )

        BalanceItemKey.DOCUMENTS_RECEIVABLE -> BalanceOperationConfig(
            title = buildTitle(assetsTitle, stringResource(TextKey.accounts_receivable_documents)),
            columns = withRowNumber(ReceivableDocsBalanceColumn.entries)
        )

        BalanceItemKey.COLLECTING_DOCUMENTS -> BalanceOperationConfig(
            title = buildTitle(assetsTitle, stringResource(TextKey.documents_in_collection)),
            columns = withRowNumber(CollectingDocsBalanceColumn.entries)
        )

        BalanceItemKey.PAYABLE_DOCUMENTS -> BalanceOperationConfig(
            title = buildTitle(liabilitiesTitle, stringResource(TextKey.notes_payable)),
            columns = withRowNumber(PayableDocsBalanceColumn.entries)
        )

        BalanceItemKey.CAPITAL -> BalanceOperationConfig(
            title = buildTitle(equityTitle, stringResource(TextKey.capital)),
            columns = withRowNumber(CapitalBalanceColumn.entries)
        )

        // This is the only entry that has no item text key and passes false as the third argument.
        BalanceItemKey.LEGAL_RESERVE_RETAINED_EARNINGS -> BalanceOperationConfig(
            title = buildTitle(equityTitle, "", false),
            columns = withRowNumber(LegalReserveRetainedEarningsBalanceColumn.entries)
        )
    }
}

// Puts the row-number column in front of the given columns.
private fun withRowNumber(columns: List<BalanceOperationColumn>): List<BalanceOperationColumn> {
    // The row-number column is always first, so the result has one more entry than the input. For
    // example, three columns give four, and an empty list gives just the row-number column.
    return listOf(RowNumberColumn) + columns
}

/**
 * Only the listed types return true. Null, like any type not listed, returns false.
 */
private fun requiresDetailSelection(detailType: DetailType?): Boolean {
    return when (detailType) {
        DetailType.REFERENCE_PERSON,
        DetailType.LABOR,
        DetailType.CONTRACT,
        DetailType.CHECK_BOOK,
        DetailType.CHECK,
        DetailType.BANK_TRANSFER,
        DetailType.BANK_RECEIPT -> true

        else -> false
    }
}

/**
 * Bottom sheet for adding or editing one balance row. The fields come from itemKey, and the values
 * live in sheet.
 */
@Composable
private fun BalanceRowFormSheet(
    itemKey: BalanceItemKey,
    sheet: BalanceRowSheetState,
    platform: Platform,
    onDismiss: () -> Unit,
    onSubmit: () -> Boolean
) {
    val scrollState = rememberScrollState()
    // A null id means the row has not been saved yet, so the sheet is titled as an add.
    val title = if (sheet.id.value == null)
        stringResource(TextKey.add_row) else stringResource(TextKey.edit)

    ScrollColumn(
        modifier = Modifier.fillMaxWidth(),
        scrollState = scrollState,
        contentModifier = Modifier.padding(horizontal = 20.dp, vertical = 10.dp)
    ) {
        CenterTextAppBar(
            title = title,
            navigationIcon = Icons.Close,
            onNavigationClick = onDismiss
        )

        Spacer(modifier = Modifier.height(24.dp))

        // Because of the else branch, a key with no branch here shows an empty form instead of
        // failing to compile. Cash and petty cash are the only forms that do not take platform.
        when (itemKey) {
            BalanceItemKey.INVENTORY -> InventoryRowFormFields(sheet, platform)
            BalanceItemKey.BANK -> BankRowFormFields(sheet, platform)
            BalanceItemKey.CASH -> CashRowFormFields(sheet)
            BalanceItemKey.PETTY_CASH -> PettyCashRowFormFields(sheet)
            BalanceItemKey.DEBTORS -> DebtorsRowFormFields(sheet, platform)
            BalanceItemKey.CREDITORS -> CreditorsRowFormFields(sheet, platform)
            BalanceItemKey.OTHER_ASSETS -> OtherAssetsRowFormFields(sheet, platform)
            BalanceItemKey.OTHER_LIABILITIES -> OtherLiabilitiesRowFormFields(sheet, platform)
            BalanceItemKey.OTHER_EQUITY -> OtherEquityRowFormFields(sheet, platform)
            BalanceItemKey.DOCUMENTS_RECEIVABLE -> ReceivableDocsRowFormFields(sheet, platform)
            BalanceItemKey.COLLECTING_DOCUMENTS -> CollectingDocsRowFormFields(sheet, platform)
            BalanceItemKey.PAYABLE_DOCUMENTS -> PayableDocsRowFormFields(sheet, platform)
            BalanceItemKey.CAPITAL -> CapitalRowFormFields(sheet, platform)
            BalanceItemKey.LEGAL_RESERVE_RETAINED_EARNINGS ->
                LegalReserveRetainedEarningsRowFormFields(sheet, platform)

            else -> Unit
        }

        Spacer(modifier = Modifier.height(18.dp))

        // Both buttons have weight 1f, so each takes half the width minus the 10.dp gap.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // Cancel and the app-bar close both dismiss without calling onSubmit.
            AppButton(
                modifier = Modifier.weight(1f),
                label = stringResource(TextKey.cancel),
                style = ButtonStyle.NoneBoldPrimaryOutline,
                onClick = onDismiss
            )

            // The sheet closes only when onSubmit returns true. On false it stays open and keeps
            // what was entered.
            AppButton(
                modifier = Modifier.weight(1f),
                label = stringResource(TextKey.accept),
                style = ButtonStyle.NoneBoldPrimary,
                icon = Icons.Check,
                onClick = {
                    val saved = onSubmit()
                    if (saved)
                        onDismiss()
                },
            )
        }
    }
}
