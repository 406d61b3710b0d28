package com.garvatia.aino.kmp.ui.screen.dashboard.balance

import com.garvatia.aino.data.model.DetailType
import com.garvatia.aino.data.model.InventoryBalanceItemResponse
import com.garvatia.aino.data.model.OperationBalanceItemResponse
import com.garvatia.aino.data.model.OtherBalanceItemResponse
import com.garvatia.aino.data.model.PayableDocumentsBalanceItemResponse
import com.garvatia.aino.data.model.ReceivableDocumentsBalanceItemResponse
import com.garvatia.aino.kmp.ui.component.contactDisplayName
import com.garvatia.aino.kmp.ui.component.productDisplayName
import com.garvatia.aino.kmp.ui.component.sourceDisplayName
import com.garvatia.aino.kmp.ui.model.columns.BalanceOperationColumn
import com.garvatia.aino.kmp.ui.model.columns.BankBalanceColumn
import com.garvatia.aino.kmp.ui.model.columns.CashBalanceColumn
import com.garvatia.aino.kmp.ui.model.columns.CollectingDocsBalanceColumn
import com.garvatia.aino.kmp.ui.model.columns.CreditorsBalanceColumn
import com.garvatia.aino.kmp.ui.model.columns.DebtorsBalanceColumn
import com.garvatia.aino.kmp.ui.model.columns.InventoryBalanceColumn
import com.garvatia.aino.kmp.ui.model.columns.OtherAssetsBalanceColumn
import com.garvatia.aino.kmp.ui.model.columns.OtherEquityBalanceColumn
import com.garvatia.aino.kmp.ui.model.columns.OtherLiabilitiesBalanceColumn
import com.garvatia.aino.kmp.ui.model.columns.PayableDocsBalanceColumn
import com.garvatia.aino.kmp.ui.model.columns.PettyCashBalanceColumn
import com.garvatia.aino.kmp.ui.model.columns.ReceivableDocsBalanceColumn
import com.garvatia.aino.utils.toDateTimeString

/**
 * Map bank balance items to generic table rows for the operation balance list.
 */
private fun List<OperationBalanceItemResponse>.toBankBalanceRows(): List<BalanceOperationRow> =
    map { item ->
        BalanceOperationRow(
            objectId = item.id,
            values = mapOf(
                BankBalanceColumn.Bank           to formatNameWithAccountingCode(item.name, item.accountingCode, 4),
                BankBalanceColumn.Amount         to item.amount.toString(),
            ),
            searchableValue = item.name,
        )
    }

/**
 * Cash rows mirror the bank rows and pass the same code argument, 4, to
 * formatNameWithAccountingCode; only the column enum differs.
 */
private fun List<OperationBalanceItemResponse>.toCashBalanceRows(): List<BalanceOperationRow> =
    map { item ->
        BalanceOperationRow(
            objectId = item.id,
            values = mapOf(
                CashBalanceColumn.Cash           to formatNameWithAccountingCode(item.name, item.accountingCode, 4),
                CashBalanceColumn.Amount         to item.amount.toString(),
            ),
            searchableValue = item.name,
        )
    }

/**
 * Petty-cash rows follow the same layout as bank and cash rows, again with code argument 4.
 */
private fun List<OperationBalanceItemResponse>.toPettyCashBalanceRows(): List<BalanceOperationRow> =
    map { item ->
        BalanceOperationRow(
            objectId = item.id,
            values = mapOf(
                PettyCashBalanceColumn.PettyCash to formatNameWithAccountingCode(item.name, item.accountingCode, 4),
                PettyCashBalanceColumn.Amount    to item.amount.toString(),
            ),
            searchableValue = item.name,
        )
    }

/**
 * Inventory, debtor and creditor rows pass 6 instead of 4 to formatNameWithAccountingCode. Search
 * matches only the product name, not the barcode or code.
 */
private fun List<InventoryBalanceItemResponse>.toInventoryBalanceRows(): List<BalanceOperationRow> =
    map { item ->
        BalanceOperationRow(
            objectId = item.id,
            values = mapOf(
                InventoryBalanceColumn.Product   to formatNameWithAccountingCode(item.productName, item.accountingCode, 6),
                InventoryBalanceColumn.Unit      to item.unit,
                InventoryBalanceColumn.Barcode   to item.barcode,
                InventoryBalanceColumn.Code      to item.code,
                InventoryBalanceColumn.Quantity  to item.quantity.toString(),
                InventoryBalanceColumn.UnitPrice to item.unitPrice.toString(),
                InventoryBalanceColumn.Total     to item.total.toString(),
            ),
            searchableValue = item.productName,
        )
    }

/**
 * Debtors and creditors share this shape and differ only in their column enum.
 */
private fun List<OperationBalanceItemResponse>.toDebtorsBalanceRows(): List<BalanceOperationRow> =
    map { item ->
        BalanceOperationRow(
            objectId = item.id,
            values = mapOf(
                DebtorsBalanceColumn.Person to formatNameWithAccountingCode(item.name, item.accountingCode, 6),
                DebtorsBalanceColumn.Amount to item.amount.toString(),
            ),
            searchableValue = item.name,
        )
    }

/**
 * isCreateOperation is true when the document has no recorded first status or still has it. The
 * bank image is keyed to the Bank column so it shows in that cell.
 */
private fun List<ReceivableDocumentsBalanceItemResponse>.toReceivableDocsBalanceRows(): List<BalanceOperationRow> =
    map { item ->
        BalanceOperationRow(
            objectId = item.id,
            values = mapOf(
                ReceivableDocsBalanceColumn.Payer to item.contactName.contactDisplayName(item.contactAccountingCode),
                ReceivableDocsBalanceColumn.Number to item.number,
                ReceivableDocsBalanceColumn.SayyadNumber to item.sayyadNumber,
                ReceivableDocsBalanceColumn.Amount to item.amountPrice.toString(),
                ReceivableDocsBalanceColumn.Bank to item.bankName,
                ReceivableDocsBalanceColumn.Branch to item.bankBranch,
                ReceivableDocsBalanceColumn.Date to item.date.toDateTimeString(),
            ),
            images = mapOf(ReceivableDocsBalanceColumn.Bank to item.bankImage),
            searchableValue = item.contactName,
            isCreateOperation = item.firstStatus == null || item.firstStatus == item.status,
        )
    }

/**
 * Same fields as receivable documents plus the collecting bank and the date the document was
 * handed to it. Search text is the contact name and the collecting bank name joined by one space,
 * so either one matches.
 */
private fun List<ReceivableDocumentsBalanceItemResponse>.toCollectingDocsBalanceRows(): List<BalanceOperationRow> =
    map { item ->
        BalanceOperationRow(
            objectId = item.id,
            values = mapOf(
                CollectingDocsBalanceColumn.Payer to item.contactName.contactDisplayName(item.contactAccountingCode),
                CollectingDocsBalanceColumn.Number to item.number,
                CollectingDocsBalanceColumn.SayyadNumber to item.sayyadNumber,
                CollectingDocsBalanceColumn.Amount to item.amountPrice.toString(),
                CollectingDocsBalanceColumn.Bank to item.bankName,
                CollectingDocsBalanceColumn.Branch to item.bankBranch,
                CollectingDocsBalanceColumn.Date to item.date.toDateTimeString(),
                CollectingDocsBalanceColumn.FlowBank to item.bankInCollectionName.sourceDisplayName(item.bankInCollectionAccountingCode),
                CollectingDocsBalanceColumn.TransferDate to item.handoverDateToBank.toDateTimeString(),
            ),
            images = mapOf(CollectingDocsBalanceColumn.Bank to item.bankImage),
            searchableValue = listOf(item.contactName, item.bankInCollectionName).joinToString(" "),
            isCreateOperation = item.firstStatus == null || item.firstStatus == item.status,
        )
    }

/**
 * The bank is shown through sourceDisplayName and the payee through contactDisplayName. No images
 * map is passed, so these rows show no bank logo.
 */
private fun List<PayableDocumentsBalanceItemResponse>.toPayableDocsBalanceRows(): List<BalanceOperationRow> =
    map { item ->
        BalanceOperationRow(
            objectId = item.id,
            values = mapOf(
                PayableDocsBalanceColumn.Bank to item.bankName.sourceDisplayName(item.bankAccountingCode),
                PayableDocsBalanceColumn.Payee to item.contactName.contactDisplayName(item.contactAccountingCode),
                PayableDocsBalanceColumn.Number to item.number,
                PayableDocsBalanceColumn.SayyadNumber to item.sayyadNumber,
                PayableDocsBalanceColumn.Amount to item.amountPrice.toString(),
                PayableDocsBalanceColumn.Date to item.date.toDateTimeString(),
            ),
            searchableValue = listOf(item.contactName, item.bankName).joinToString(" "),
            isCreateOperation = item.firstStatus == null || item.firstStatus == item.status,
        )
    }

private fun List<OperationBalanceItemResponse>.toCreditorsBalanceRows(): List<BalanceOperationRow> =
    map { item ->
        BalanceOperationRow(
            objectId = item.id,
            values = mapOf(
                CreditorsBalanceColumn.Person to formatNameWithAccountingCode(item.name, item.accountingCode, 6),
                CreditorsBalanceColumn.Amount to item.amount.toString(),
            ),
            searchableValue = item.name,
        )
    }

/**
 * The three "other" tables differ only in which column set receives the values.
 */
private fun List<OtherBalanceItemResponse>.toOtherAssetsBalanceRows(): List<BalanceOperationRow> =
    mapToOtherBalanceRows(
        accountColumn = OtherAssetsBalanceColumn.Account,
        detailColumn = OtherAssetsBalanceColumn.Detail,
        descriptionColumn = OtherAssetsBalanceColumn.Description,
        debtorColumn = OtherAssetsBalanceColumn.Debtor,
        creditorColumn = OtherAssetsBalanceColumn.Creditor,
    )

private fun List<OtherBalanceItemResponse>.toOtherLiabilitiesBalanceRows(): List<BalanceOperationRow> =
    mapToOtherBalanceRows(
        accountColumn = OtherLiabilitiesBalanceColumn.Account,
        detailColumn = OtherLiabilitiesBalanceColumn.Detail,
        descriptionColumn = OtherLiabilitiesBalanceColumn.Description,
        debtorColumn = OtherLiabilitiesBalanceColumn.Debtor,
        creditorColumn = OtherLiabilitiesBalanceColumn.Creditor,
    )

private fun List<OtherBalanceItemResponse>.toOtherEquityBalanceRows(): List<BalanceOperationRow> =
    mapToOtherBalanceRows(
        accountColumn = OtherEquityBalanceColumn.Account,
        detailColumn = OtherEquityBalanceColumn.Detail,
        descriptionColumn = OtherEquityBalanceColumn.Description,
        debtorColumn = OtherEquityBalanceColumn.Debtor,
        creditorColumn = OtherEquityBalanceColumn.Creditor,
    )

// Shared mapping for the "other" balance tables; the detail name is formatted by its detail type.
private fun List<OtherBalanceItemResponse>.mapToOtherBalanceRows(
    accountColumn: BalanceOperationColumn,
    detailColumn: BalanceOperationColumn,
    descriptionColumn: BalanceOperationColumn,
    debtorColumn: BalanceOperationColumn,
    creditorColumn: BalanceOperationColumn,
): List<BalanceOperationRow> {
    // The detail name shown depends on detailType, because contacts, sources and products each
    // have their own display-name helper.
    return map { item ->
        val detailName = when (item.detailType) {
            // Uncategorized incomes are formatted as contacts.
            DetailType.CONTACT, DetailType.UNCATEGORIZED_INCOMES -> {
                item.detailName.contactDisplayName(item.detailAccountingCode)
            }

            // Cash, bank and petty cash details are all formatted as sources.
            DetailType.CASH, DetailType.BANK, DetailType.PETTY_CASH -> {
                item.detailName.sourceDisplayName(item.detailAccountingCode)
            }

            // Uncategorized costs are formatted as products. Any type not listed falls through to
            // the raw detailName.
            DetailType.PRODUCT, DetailType.UNCATEGORIZED_COSTS -> {
                item.detailName.productDisplayName(item.detailAccountingCode)
            }

            else -> item.detailName
        }

        // Search text holds both the raw and the formatted detail name, so a query matches either
        // form.
        BalanceOperationRow(
            objectId = item.id,
            values = mapOf(
                accountColumn to item.accountName,
                detailColumn to detailName,
                descriptionColumn to item.description,
                debtorColumn to item.debtor.toString(),
                creditorColumn to item.creditor.toString(),
            ),
            searchableValue = listOf(item.accountName, item.detailName, detailName).joinToString(" "),
        )
    }
}
