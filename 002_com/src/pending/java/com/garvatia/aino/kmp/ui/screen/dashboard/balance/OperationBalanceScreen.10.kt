package com.garvatia.aino.kmp.ui.screen.dashboard.balance

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.text.input.TextFieldValue

import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.Bank
import com.adamglin.phosphoricons.duotone.Vault
import com.adamglin.phosphoricons.duotone.Wallet
import com.garvatia.aino.data.model.CalendarType
import com.garvatia.aino.data.model.CollectingDocumentsBalanceDataResponse
import com.garvatia.aino.data.model.DetailType
import com.garvatia.aino.data.model.LegalReserveRetainedEarningsBalanceDataResponse
import com.garvatia.aino.data.model.PayableDocumentsBalanceDataResponse
import com.garvatia.aino.data.model.ReceivableDocumentsBalanceDataResponse
import com.garvatia.aino.data.model.State
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.DropdownSourceType
import com.garvatia.aino.kmp.ui.component.FieldStates
import com.garvatia.aino.kmp.ui.component.contactDisplayName
import com.garvatia.aino.kmp.ui.component.productDisplayName
import com.garvatia.aino.kmp.ui.component.sourceDisplayName
import com.garvatia.aino.kmp.ui.viewmodel.OperationBalanceViewModel
import com.garvatia.aino.utils.formatDecimal
import com.garvatia.aino.utils.reversed
import com.garvatia.aino.utils.toDateSlashString

/**
 * Builds an editable bottom-sheet state from an existing balance row, for the section given by
 * itemKey. It returns null when the row id is not in the section's list, when that section's data
 * is not in the Success state, or when the key has no sheet.
 */
private fun createSheetStateFromItem(
    itemKey: BalanceItemKey,
    viewModel: OperationBalanceViewModel,
    rowId: Long,
    calendarType: CalendarType
): BalanceRowSheetState? {
    // Every field is wrapped in its own mutableStateOf, so edits in the sheet never write back to
    // the viewModel's lists.
    return when (itemKey) {
        BalanceItemKey.INVENTORY -> {
            // Inventory rows are matched on their row id. If no row matches, no sheet opens.
            val item = inventoryItems(viewModel).firstOrNull { it.id == rowId } ?: return null
            InventoryBalanceRowSheetState(
                rowId = mutableStateOf(item.id),
                productId = mutableStateOf(item.productId),
                productLabel = mutableStateOf(productDisplayName(item.productName, item.accountingCode)),
                accountingCode = mutableStateOf(item.accountingCode),
                unit = mutableStateOf(item.unit),
                barcode = mutableStateOf(item.barcode),
                code = mutableStateOf(item.code),
                quantity = mutableStateOf(TextFieldValue(formatDecimal(item.quantity))),
                unitPrice = mutableStateOf(TextFieldValue(formatDecimal(item.unitPrice))),
            )
        }
        BalanceItemKey.BANK, BalanceItemKey.CASH, BalanceItemKey.PETTY_CASH -> {
            val item = operationBalanceItems(viewModel, itemKey).firstOrNull { it.id == rowId } ?: return null
            // This else can never run, because the outer branch only admits BANK, CASH and
            // PETTY_CASH.
            val sourceType = when (itemKey) {
                BalanceItemKey.BANK -> DropdownSourceType.BANK
                BalanceItemKey.CASH -> DropdownSourceType.CASH
                BalanceItemKey.PETTY_CASH -> DropdownSourceType.WALLET
                else -> throw NoWhenBranchMatchedException()
            }
            // In this sheet sourceId holds the row's id and rowId holds its detailId, which is the
            // reverse of the contact sheet below. Keep this mapping when saving.
            SourceBalanceRowSheetState(
                sourceId = mutableStateOf(item.id),
                sourceType = sourceType,
                sourceIcon = when (itemKey) {
                    BalanceItemKey.BANK -> PhosphorIcons.Duotone.Bank
                    BalanceItemKey.CASH -> PhosphorIcons.Duotone.Vault
                    else -> PhosphorIcons.Duotone.Wallet
                },
                sourceLabelRes = when (itemKey) {
                    BalanceItemKey.BANK -> TextKey.bank
                    BalanceItemKey.CASH -> TextKey.cashbox
                    else -> TextKey.petty_cash
                },
                rowId = mutableStateOf(item.detailId),
                rowName = mutableStateOf(sourceDisplayName(item.name, item.accountingCode)),
                accountingCode = mutableStateOf(item.accountingCode),
                amount = mutableStateOf(TextFieldValue(formatDecimal(item.amount))),
            )
        }
        BalanceItemKey.DEBTORS, BalanceItemKey.CREDITORS -> {
            val item = operationBalanceItems(viewModel, itemKey).firstOrNull { it.id == rowId } ?: return null
            // Creditor amounts go through reversed() before formatting, while debtor amounts are
            // shown as stored, so both kinds of row open with the same sign convention in the
            // shared contact sheet.
            val itemAmount = if (itemKey == BalanceItemKey.CREDITORS) item.amount.reversed() else item.amount
            ContactBalanceRowSheetState(
                rowId = mutableStateOf(item.id),
                contactId = mutableStateOf(item.detailId),
                contactLabel = mutableStateOf(contactDisplayName(item.name, item.accountingCode)),
                accountingCode = mutableStateOf(item.accountingCode),
                amount = mutableStateOf(TextFieldValue(formatDecimal(itemAmount))),
            )
        }
        BalanceItemKey.OTHER_ASSETS, BalanceItemKey.OTHER_LIABILITIES, BalanceItemKey.OTHER_EQUITY -> {
            val item = otherBalanceItems(viewModel, itemKey).firstOrNull { it.id == rowId } ?: return null
            // The detail type is picked in a fixed order: product, then contact, then bank. If a
            // row carries more than one id, only the first one decides the type. If none is set,
            // the type is null and the detail name is shown raw.
            val detailType = item.productId?.let { DetailType.PRODUCT }
                ?: item.contactId?.let { DetailType.CONTACT }
                ?: item.sourceId?.let { DetailType.BANK }
            // The description goes into a new FieldStates with two empty strings and a fresh
            // FocusRequester, so every opening starts with no leftover field state.
            OtherBalanceRowSheetState(
                rowId = mutableStateOf(item.id),
                accountId = mutableStateOf(item.accountId),
                accountName = mutableStateOf(item.accountName),
                detailType = mutableStateOf(detailType),
                detailName = mutableStateOf(
                    when (detailType) {
                        DetailType.CONTACT -> contactDisplayName(item.detailName, item.detailAccountingCode)
                        DetailType.BANK -> sourceDisplayName(item.detailName, item.detailAccountingCode)
                        DetailType.PRODUCT -> productDisplayName(item.detailName, item.detailAccountingCode)
                        else -> item.detailName
                    }
                ),
                productId = mutableStateOf(item.productId),
                contactId = mutableStateOf(item.contactId),
                bankId = mutableStateOf(item.sourceId),
                textFieldStates = FieldStates(
                    mutableStateOf(TextFieldValue(item.description)),
                    mutableStateOf(""),
                    mutableStateOf(""),
                    FocusRequester()
                ),
                debtor = mutableStateOf(TextFieldValue(formatDecimal(item.debtor))),
                creditor = mutableStateOf(TextFieldValue(formatDecimal(item.creditor))),
            )
        }
        BalanceItemKey.DOCUMENTS_RECEIVABLE, BalanceItemKey.COLLECTING_DOCUMENTS -> {
            // Both document keys produce the same receivable sheet type. The else is unreachable,
            // and a missing row or a non-Success state falls through to return null.
            val item = when (itemKey) {
                BalanceItemKey.DOCUMENTS_RECEIVABLE -> (viewModel.receivableDocsTransactionsState
                    .value as? State.Success<ReceivableDocumentsBalanceDataResponse>)
                    ?.data
                    ?.list
                    ?.firstOrNull { it.id == rowId }
                BalanceItemKey.COLLECTING_DOCUMENTS -> (viewModel.collectingDocsTransactionsState
                    .value as? State.Success<CollectingDocumentsBalanceDataResponse>)
                    ?.data
                    ?.list
                    ?.firstOrNull { it.id == rowId }
                else -> null
            } ?: return null
            // A null receipt or handover date becomes an empty field instead of failing.
            ReceivableDocsBalanceRowSheetState(
                rowId = mutableStateOf(item.id),
                contactId = mutableStateOf(item.contactId),
                contactLabel = mutableStateOf(contactDisplayName(item.contactName, item.contactAccountingCode)),
                docNumber = mutableStateOf(TextFieldValue(item.number)),
                checkSerial = mutableStateOf(TextFieldValue(item.sayyadNumber)),
                amount = mutableStateOf(TextFieldValue(formatDecimal(item.amountPrice))),
                bankName = mutableStateOf(TextFieldValue(item.bankName)),
                bankImage = mutableStateOf(item.bankImage),
                bankBranch = mutableStateOf(TextFieldValue(item.bankBranch)),
                receiptDate = mutableStateOf(
                    TextFieldValue(item.date?.date?.toDateSlashString(calendarType) ?: "")
                ),
                bankInCollectionId = mutableStateOf(item.bankInCollectionId),
                bankInCollectionName = mutableStateOf(
                    sourceDisplayName(item.bankInCollectionName, item.bankInCollectionAccountingCode)
                ),
                bankInCollectionAccountingCode = mutableStateOf(item.bankInCollectionAccountingCode),
                handoverDate = mutableStateOf(
                    TextFieldValue(item.handoverDateToBank?.date?.toDateSlashString(calendarType) ?: "")
                ),
            )
        }
        BalanceItemKey.PAYABLE_DOCUMENTS -> {
            // This lookup finds nothing until the payable documents state is Success, so opening
            // the sheet while the list is loading or has failed yields null.
            val item = (viewModel.payableDocsTransactionsState.value as? State.Success<PayableDocumentsBalanceDataResponse>)
                ?.data
                ?.list
                ?.firstOrNull { it.id == rowId }
                ?: return null
            PayableDocsBalanceRowSheetState(
                rowId = mutableStateOf(item.id),
                bankId = mutableStateOf(item.bankId),
                bankLabel = mutableStateOf(sourceDisplayName(item.bankName, item.bankAccountingCode)),
                bankAccountingCode = mutableStateOf(item.bankAccountingCode),
                contactLabel = mutableStateOf(
                    TextFieldValue(contactDisplayName(item.contactName, item.contactAccountingCode))
                ),
                docNumber = mutableStateOf(TextFieldValue(item.number)),
                checkSerial = mutableStateOf(TextFieldValue(item.sayyadNumber)),
                amount = mutableStateOf(TextFieldValue(formatDecimal(item.amountPrice))),
                dueDate = mutableStateOf(
                    TextFieldValue(item.date?.date?.toDateSlashString(calendarType) ?: "")
                ),
            )
        }
        BalanceItemKey.LEGAL_RESERVE_RETAINED_EARNINGS -> {
            val item = (viewModel.legalReserveRetainedEarningsTransactionsState.value as? State.Success<LegalReserveRetainedEarningsBalanceDataResponse>)
                ?.data
                ?.list
                ?.firstOrNull { it.id == rowId }
                ?: return null
            // accountId and accountName are passed as plain values, not state, so this sheet
            // cannot change the account. Only the debtor and creditor amounts are editable.
            LegalReserveRetainedEarningsBalanceRowSheetState(
                rowId = mutableStateOf(item.id),
                accountId = item.accountId,
                accountName = item.accountName,
                debtor = mutableStateOf(TextFieldValue(formatDecimal(item.debtor))),
                creditor = mutableStateOf(TextFieldValue(formatDecimal(item.creditor))),
            )
        }
        else -> null
    }
}
