package com.garvatia.aino.kmp.ui.screen.dashboard.balance

import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextAlign
import com.garvatia.aino.data.model.CapitalBalanceItemResponse
import com.garvatia.aino.data.model.LegalReserveRetainedEarningsBalanceItemResponse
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
import com.garvatia.aino.kmp.ui.component.contactDisplayName
import com.garvatia.aino.kmp.ui.component.formatCurrency
import com.garvatia.aino.kmp.ui.utils.getDateFormatCompose
import com.garvatia.aino.utils.DateTimeFormat
import com.garvatia.aino.utils.formatDecimal
import com.garvatia.aino.utils.reversed
import com.garvatia.aino.utils.textToDecimal
import com.garvatia.aino.utils.toDateTime

// Column sets used to pick the value formatting
private val amountColumns: Set<Any> = setOf(
    BankBalanceColumn.Amount,
    CashBalanceColumn.Amount,
    PettyCashBalanceColumn.Amount,
    DebtorsBalanceColumn.Amount,
    ReceivableDocsBalanceColumn.Amount,
    CollectingDocsBalanceColumn.Amount,
    PayableDocsBalanceColumn.Amount,
    InventoryBalanceColumn.UnitPrice,
    InventoryBalanceColumn.Total
)

/**
 * Kept apart from amountColumns so these values are passed through reversed() before display.
 */
private val amountReverseColumns: Set<CreditorsBalanceColumn> = setOf(
    CreditorsBalanceColumn.Amount
)

private val quantityColumns: Set<InventoryBalanceColumn> = setOf(
    InventoryBalanceColumn.Quantity
)

private val dateColumns: Set<Any> = setOf(
    ReceivableDocsBalanceColumn.Date,
    CollectingDocsBalanceColumn.Date,
    CollectingDocsBalanceColumn.TransferDate,
    CollectingDocsBalanceColumn.Date,
    PayableDocsBalanceColumn.Date
)

// Mapping helpers
private fun List<CapitalBalanceItemResponse>.toCapitalBalanceRows() =
    this.map { result ->
        BalanceOperationRow(
            id = result.id,
            values = mapOf(
                CapitalBalanceColumn.Shareholder to contactDisplayName(
                    result.shareholder,
                    result.accountingCode
                ),
                CapitalBalanceColumn.Debtor to result.debtor.toString(),
                CapitalBalanceColumn.Creditor to result.creditor.toString(),
            ),
            name = result.shareholder
        )
    }

/**
 * Debtor and creditor are stored with toString(), and these columns are in no formatting set, so
 * they are displayed exactly as converted.
 */
private fun List<LegalReserveRetainedEarningsBalanceItemResponse>.toLegalReserveRetainedEarningsBalanceRows() =
    this.map { result ->
        BalanceOperationRow(
            id = result.id,
            values = mapOf(
                LegalReserveRetainedEarningsBalanceColumn.Account to result.accountName,
                LegalReserveRetainedEarningsBalanceColumn.Debtor to result.debtor.toString(),
                LegalReserveRetainedEarningsBalanceColumn.Creditor to result.creditor.toString(),
            ),
            name = result.accountName
        )
    }

/**
 * Alignment is decided apart from formatting, so a newly formatted column is centered only if it
 * is also listed here.
 */
private fun BalanceOperationColumn.textAlign(): TextAlign {
    val shouldCenter = this == RowNumberColumn ||
            this in setOf(
        BankBalanceColumn.Amount,
        CashBalanceColumn.Amount,
        PettyCashBalanceColumn.Amount,
        InventoryBalanceColumn.Unit,
        InventoryBalanceColumn.Barcode,
        InventoryBalanceColumn.Code,
        InventoryBalanceColumn.Quantity,
        InventoryBalanceColumn.UnitPrice,
        InventoryBalanceColumn.Total,
        DebtorsBalanceColumn.Amount,
        ReceivableDocsBalanceColumn.Number,
        ReceivableDocsBalanceColumn.SayyadNumber,
        ReceivableDocsBalanceColumn.Amount,
        ReceivableDocsBalanceColumn.Bank,
        ReceivableDocsBalanceColumn.Branch,
        ReceivableDocsBalanceColumn.Date,
        CollectingDocsBalanceColumn.Number,
        CollectingDocsBalanceColumn.SayyadNumber,
        CollectingDocsBalanceColumn.Amount,
        CollectingDocsBalanceColumn.Bank,
        CollectingDocsBalanceColumn.Branch,
        CollectingDocsBalanceColumn.Date,
        CollectingDocsBalanceColumn.TransferDate,
        CollectingDocsBalanceColumn.Date,
        CreditorsBalanceColumn.Amount,
        PayableDocsBalanceColumn.Number,
        PayableDocsBalanceColumn.SayyadNumber,
        PayableDocsBalanceColumn.Amount,
        PayableDocsBalanceColumn.Date,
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
    // Any column not listed, including the row-independent name and account columns, falls back to
    // start alignment.
    return if (shouldCenter) TextAlign.Center else TextAlign.Start
}

@Composable
private fun formatBalanceValue(column: BalanceOperationColumn, rawValue: String, rowIndex: Int): String {
    // The row number column ignores rawValue and shows a 1-based position, so rowIndex 0 displays
    // "1".
    if (column == RowNumberColumn) return (rowIndex + 1).toString()
    // Blank values skip parsing and render as an empty cell for every other column.
    if (rawValue.isBlank()) return ""
    // Branches are tried in order, and a column found in none of the sets is returned unchanged.
    return when {
        column.isAmountColumn() -> rawValue.textToDecimal().formatCurrency(withSymbol = true)
        // Only the creditors amount goes through reversed() before currency formatting; every
        // other amount column is formatted as parsed.
        column.isAmountReverseColumn() -> rawValue.textToDecimal().reversed().formatCurrency(withSymbol = true)
        column.isQuantityColumn() -> rawValue.textToDecimal().formatDecimal()
        column.isDateColumn() -> {
            val dateTime = rawValue.toDateTime()
            // A value that toDateTime cannot parse gives an empty cell, not the raw text.
            dateTime?.getDateFormatCompose(DateTimeFormat.YYYY_MM_DD).orEmpty()
        }

        else -> rawValue
    }
}

/**
 * These lookups pick the branch in formatBalanceValue, so adding a column to a set changes how its
 * values are shown.
 */
private fun BalanceOperationColumn.isAmountColumn() = this in amountColumns
private fun BalanceOperationColumn.isAmountReverseColumn() = this in amountReverseColumns
private fun BalanceOperationColumn.isQuantityColumn() = this in quantityColumns
private fun BalanceOperationColumn.isDateColumn() = this in dateColumns
