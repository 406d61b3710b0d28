package com.garvatia.aino.kmp.ui.screen.dashboard.balance

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavHostController
import com.garvatia.aino.data.di.BusinessValue
import com.garvatia.aino.data.model.isOpeningBalanceEditable
import com.garvatia.aino.kmp.localMainNavController
import com.garvatia.aino.kmp.ui.component.OperationFormStateScope
import com.garvatia.aino.kmp.ui.component.formStringSaver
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
import com.garvatia.aino.kmp.ui.viewmodel.OperationBalanceViewModel
import kotlinx.serialization.json.Json
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel

internal val wideOperationContentKeys = setOf(
    BalanceItemKey.INVENTORY, BalanceItemKey.DOCUMENTS_RECEIVABLE,
    BalanceItemKey.COLLECTING_DOCUMENTS, BalanceItemKey.PAYABLE_DOCUMENTS,
    BalanceItemKey.OTHER_ASSETS, BalanceItemKey.OTHER_LIABILITIES, BalanceItemKey.OTHER_EQUITY,
)

internal val generatedOperationRowKeys = setOf(BalanceItemKey.CAPITAL, BalanceItemKey.LEGAL_RESERVE_RETAINED_EARNINGS)

@Composable
fun OperationBalanceScreen(
    itemKey: String,
    readOnly: Boolean = false,
    mainNavController: NavHostController = localMainNavController.current,
    viewModel: OperationBalanceViewModel = koinViewModel(),
    businessValue: BusinessValue = koinInject(),
) {
    // An unknown item key falls back to the bank item.
    val selectedItemKey = remember(itemKey) {
        runCatching { BalanceItemKey.valueOf(itemKey) }.getOrDefault(BalanceItemKey.BANK)
    }
    // Editing is blocked when the caller asks for read-only or when isOpeningBalanceEditable
    // rejects the current financial year.
    val openingBalanceReadOnly = readOnly || !isOpeningBalanceEditable(businessValue.financialYearIsFirst)

    OperationFormStateScope(
        screenName = "balance",
        contentKey = selectedItemKey,
    ) {
        OperationBalanceContent(
            selectedItemKey = selectedItemKey,
            viewModel = viewModel,
            readOnly = openingBalanceReadOnly,
            mainNavController = mainNavController,
        )
    }
}

private const val BALANCE_SHEET_SOURCE = "source"
private const val BALANCE_SHEET_CONTACT = "contact"
private const val BALANCE_SHEET_RECEIVABLE = "receivable"
private const val BALANCE_SHEET_PAYABLE = "payable"
private const val BALANCE_SHEET_INVENTORY = "inventory"
private const val BALANCE_SHEET_OTHER = "other"
private const val BALANCE_SHEET_LEGAL = "legal"

/**
 * Unknown keys are ignored and defaults are always written, so saved state still decodes after
 * fields are added or removed.
 */
private val balanceOperationStateJson = Json {
    ignoreUnknownKeys = true
    encodeDefaults = true
    isLenient = true
}

private val balanceSheetStateSaver = formStringSaver<BalanceRowSheetState>(
    save = {
        listOf(
            it.itemKey.name,
            it.rowIndex.toString(),
            it.mode.name,
            it.source?.name.orEmpty(),
            it.initialSourceText.orEmpty(),
            it.initialRowId?.toString().orEmpty(),
            it.initialOperation,
            it.initialAmount.orEmpty(),
            it.initialQuantity,
            it.initialDebtor.orEmpty(),
            it.initialCreditor.orEmpty(),
        ).joinToString("\u001F")
    },
    restore = { encoded ->
        val values = encoded.split("\u001F")
        BalanceRowSheetState(
            itemKey = BalanceItemKey.valueOf(values.getOrNull(0).orEmpty()),
            rowIndex = values.getOrNull(1)?.toIntOrNull() ?: -1,
            mode = values.getOrNull(2).orEmpty().takeIf { it.isNotBlank() }?.let(BalanceRowEntryMode::valueOf) ?: BalanceRowEntryMode.NEW_DETAILS,
            source = values.getOrNull(3).orEmpty().takeIf { it.isNotBlank() }?.let(BalanceFieldTileSourceType::valueOf),
            initialSourceText = values.getOrNull(4).orEmpty(),
            initialRowId = values.getOrNull(5).orEmpty().toLongOrNull(),
            initialOperation = values.getOrNull(6).orEmpty(),
            initialAmount = values.getOrNull(7).orEmpty(),
            initialQuantity = values.getOrNull(8).orEmpty(),
            initialDebtor = values.getOrNull(9).orEmpty(),
            initialCreditor = values.getOrNull(10).orEmpty(),
        )
    },
)

/**
 * Debtor and Creditor columns, plus inventory UnitPrice and Total, all count as amount columns.
 */
private val amountColumns = setOf(
    BankBalanceColumn.Amount,
    CashBalanceColumn.Amount,
    PettyCashBalanceColumn.Amount,
    InventoryBalanceColumn.UnitPrice,
    InventoryBalanceColumn.Total,
    DebtorsBalanceColumn.Amount,
    ReceivableDocsBalanceColumn.Amount,
    CollectingDocsBalanceColumn.Amount,
    PayableDocsBalanceColumn.Amount,
    OtherAssetsBalanceColumn.Debtor,
    OtherAssetsBalanceColumn.Creditor,
    OtherLiabilitiesBalanceColumn.Debtor,
    OtherLiabilitiesBalanceColumn.Creditor,
    CapitalBalanceColumn.Debtor,
    CapitalBalanceColumn.Creditor,
    LegalReserveRetainedEarningsBalanceColumn.Debtor,
    LegalReserveRetainedEarningsBalanceColumn.Creditor,
    OtherEquityBalanceColumn.Debtor,
    OtherEquityBalanceColumn.Creditor,
)

/**
 * Creditor amounts are kept apart from amountColumns so they can be handled differently from
 * ordinary amounts.
 */
private val amountReverseColumns = setOf(CreditorsBalanceColumn.Amount)

private val quantityColumns = setOf(InventoryBalanceColumn.Quantity)

private val dateColumns = setOf(
    ReceivableDocsBalanceColumn.Date,
    CollectingDocsBalanceColumn.Date,
    CollectingDocsBalanceColumn.TransferDate,
    PayableDocsBalanceColumn.Date,
)
