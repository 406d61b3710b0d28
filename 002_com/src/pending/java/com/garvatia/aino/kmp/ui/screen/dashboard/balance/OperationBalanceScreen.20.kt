package com.garvatia.aino.kmp.ui.screen.dashboard.balance

import com.garvatia.aino.data.model.CalendarType
import com.garvatia.aino.data.model.ChequeStateType
import com.garvatia.aino.data.model.DetailType
import com.garvatia.aino.data.model.InventoryBalanceItemResponse
import com.garvatia.aino.data.model.LegalReserveRetainedEarningsBalanceItemResponse
import com.garvatia.aino.data.model.OperationBalanceItemResponse
import com.garvatia.aino.data.model.OtherBalanceItemResponse
import com.garvatia.aino.data.model.PayableDocumentsBalanceItemResponse
import com.garvatia.aino.data.model.ReceivableDocumentsBalanceItemResponse
import com.garvatia.aino.kmp.ui.viewmodel.OperationBalanceViewModel
import com.garvatia.aino.utils.reversed
import com.garvatia.aino.utils.textToDecimal
import com.garvatia.aino.utils.toDateSlash
import io.github.kormium.decimal.Decimal
import kotlinx.datetime.LocalDateTime

// Validates the fields of the open row sheet, reports errors to the sheet, gives a new row
// the next counter id (currentCounter - 1) and sends the finished item to the view model.
// Returns true when the item was submitted.
private fun handleRowSubmit(
    item: BalanceItemKey,
    sheet: BalanceRowSheetState,
    viewModel: OperationBalanceViewModel,
    currentCounter: Long,
    onCounterChanged: (Long) -> Unit,
    amountErrors: BalanceFieldErrorTexts,
    calendarType: CalendarType,
    docErrors: BalanceDocumentErrorTexts,
    otherDebtorBothFillErrorText: String,
): Boolean {
    // Each branch returns false after setting one error text, or true after passing the row to the
    // view model.
    return when (sheet) {
        is SourceBalanceRowSheetState -> {
            val selectedId = sheet.selectedId.value
            val amount = sheet.amount.value.text.textToDecimal()
            // Any item other than BANK or CASH gets the petty cash message.
            val errMsg = when (item) {
                BalanceItemKey.BANK -> amountErrors.selectBank
                BalanceItemKey.CASH -> amountErrors.selectCash
                else -> amountErrors.selectPettyCash
            }
            // Errors are cleared before validating so text from an earlier attempt does not
            // linger. Only the first failing check sets an error, so at most one field shows a
            // message.
            sheet.selectionError.value = ""
            sheet.amountError.value = ""
            // The order of the checks decides which single error the user sees first.
            when {
                selectedId == null -> {
                    sheet.selectionError.value = errMsg
                    false
                }

                amount <= Decimal.ZERO -> {
                    sheet.amountError.value = amountErrors.enterAmount
                    false
                }

                else -> {
                    // A new row takes the id one below currentCounter, for example -4 when the
                    // counter is -3. That id is written back to the sheet and reported through
                    // onCounterChanged. Submitting the same sheet again reuses sheet.id, so it
                    // updates that row instead of adding a second one.
                    val newId = sheet.id.value ?: (currentCounter - 1L).also {
                        sheet.id.value = it
                        onCounterChanged(it)
                    }
                    // Only CREDITORS rows store the reversed amount. The entered amount is still
                    // checked as strictly positive first.
                    val signedAmount = if (item == BalanceItemKey.CREDITORS) amount.reversed() else amount
                    viewModel.upsertBalanceItem(
                        item,
                        OperationBalanceItemResponse(
                            newId,
                            selectedId,
                            sheet.selectedName.value,
                            sheet.accountingCode.value,
                            signedAmount,
                        )
                    )
                    true
                }
            }
        }

        is ContactBalanceRowSheetState -> {
            val selectedId = sheet.selectedId.value
            val amount = sheet.amount.value.text.textToDecimal()
            sheet.selectionError.value = ""
            sheet.amountError.value = ""
            when {
                selectedId == null -> {
                    sheet.selectionError.value = amountErrors.selectPerson
                    false
                }

                // Zero is rejected as well as negative amounts.
                amount <= Decimal.ZERO -> {
                    sheet.amountError.value = amountErrors.enterAmount
                    false
                }

                else -> {
                    val newId = sheet.id.value ?: (currentCounter - 1L).also {
                        sheet.id.value = it
                        onCounterChanged(it)
                    }
                    val signedAmount = if (item == BalanceItemKey.CREDITORS) amount.reversed() else amount
                    viewModel.upsertBalanceItem(
                        item,
                        OperationBalanceItemResponse(
                            newId,
                            selectedId,
                            sheet.selectedName.value,
                            sheet.accountingCode.value,
                            signedAmount,
                        )
                    )
                    true
                }
            }
        }

        is ReceivableDocsBalanceRowSheetState -> {
            // This flag switches on the extra flow bank and transfer date fields for this item.
            val isCollectingDocs = item == BalanceItemKey.COLLECTING_DOCUMENTS
            val contactId = sheet.contactId.value
            // The number and sayyad number are trimmed. The sayyad number is never required and
            // may be empty.
            val number = sheet.number.value.text.trim()
            val sayyad = sheet.sayyadNumber.value.text.trim()
            val amount = sheet.amount.value.text.textToDecimal()
            val branch = sheet.branch.value.text.trim()
            val dateRaw = sheet.date.value.text.toDateSlash(calendarType)
            val flowBankId = sheet.flowBankId.value
            val transferDateRaw = sheet.transferDate.value.text.toDateSlash(calendarType)
            val bankNameText = sheet.bankName.value.text.trim()
            val bankImage = sheet.bankImage.value

            sheet.contactNameError.value = ""
            sheet.numberError.value = ""
            sheet.amountError.value = ""
            sheet.bankError.value = ""
            sheet.branchError.value = ""
            sheet.dateError.value = ""
            sheet.flowBankError.value = ""
            sheet.transferDateError.value = ""

            when {
                contactId == null -> {
                    sheet.contactNameError.value = amountErrors.selectPayer
                    false
                }

                number.isBlank() -> {
                    sheet.numberError.value = docErrors.enterNumber
                    false
                }

                amount <= Decimal.ZERO -> {
                    sheet.amountError.value = amountErrors.enterAmount
                    false
                }

                // A bank counts as chosen only when both the name text is non-blank and an image
                // is set.
                bankNameText.isBlank() || bankImage == null -> {
                    sheet.bankError.value = amountErrors.selectBank
                    false
                }

                branch.isBlank() -> {
                    sheet.branchError.value = docErrors.enterBranch
                    false
                }

                dateRaw == null -> {
                    sheet.dateError.value = docErrors.enterDate
                    false
                }

                // The flow bank and transfer date are required only for COLLECTING_DOCUMENTS. For
                // other items they are sent as null and an empty name.
                isCollectingDocs && flowBankId == null -> {
                    sheet.flowBankError.value = amountErrors.selectBank
                    false
                }

                isCollectingDocs && transferDateRaw == null -> {
                    sheet.transferDateError.value = docErrors.enterTransferDate
                    false
                }

                else -> {
                    val newId = sheet.id.value ?: (currentCounter - 1L).also {
                        sheet.id.value = it
                        onCounterChanged(it)
                    }
                    // Dates are stored at midnight. A new receivable document starts as REGULAR
                    // with no previous state.
                    viewModel.upsertReceivableDocsItem(
                        item,
                        ReceivableDocumentsBalanceItemResponse(
                            id = newId,
                            number = number,
                            sayyadNumber = sayyad,
                            date = LocalDateTime(dateRaw.year, dateRaw.month, dateRaw.day, 0, 0, 0, 0),
                            amount = amount,
                            contactId = contactId,
                            contactName = sheet.contactName.value,
                            bankName = sheet.bankName.value.text,
                            branch = branch,
                            bankAccountImage = sheet.bankImage.value,
                            chequeStateType = ChequeStateType.REGULAR,
                            previousChequeStateType = null,
                            flowBankId = if (isCollectingDocs) flowBankId else null,
                            flowBankName = if (isCollectingDocs) sheet.flowBankName.value else "",
                            transferDate = if (isCollectingDocs && transferDateRaw != null)
                                LocalDateTime(transferDateRaw.year, transferDateRaw.month, transferDateRaw.day, 0, 0, 0, 0) else null,
                        )
                    )
                    true
                }
            }
        }

        is PayableDocsBalanceRowSheetState -> {
            val bankId = sheet.bankId.value
            val contactName = sheet.contactName.value.text.trim()
            val number = sheet.number.value.text.trim()
            val sayyad = sheet.sayyadNumber.value.text.trim()
            val amount = sheet.amount.value.text.textToDecimal()
            val dateRaw = sheet.date.value.text.toDateSlash(calendarType)
            sheet.bankError.value = ""
            sheet.contactNameError.value = ""
            sheet.numberError.value = ""
            sheet.amountError.value = ""
            sheet.dateError.value = ""
            when {
                bankId == null -> {
                    sheet.bankError.value = amountErrors.selectBank
                    false
                }

                contactName.isBlank() -> {
                    sheet.contactNameError.value = docErrors.enterContactName
                    false
                }

                number.isBlank() -> {
                    sheet.numberError.value = docErrors.enterNumber
                    false
                }

                amount <= Decimal.ZERO -> {
                    sheet.amountError.value = amountErrors.enterAmount
                    false
                }

                dateRaw == null -> {
                    sheet.dateError.value = docErrors.enterDate
                    false
                }

                else -> {
                    val newId = sheet.id.value ?: (currentCounter - 1L).also {
                        sheet.id.value = it
                        onCounterChanged(it)
                    }
                    // A missing bank accounting code is sent as 0. The previous state is set to
                    // REGULAR, unlike receivable documents, which use null.
                    viewModel.upsertPayableDocsItem(
                        PayableDocumentsBalanceItemResponse(
                            id = newId,
                            number = number,
                            sayyadNumber = sayyad,
                            date = LocalDateTime(dateRaw.year, dateRaw.month, dateRaw.day, 0, 0, 0, 0),
                            amount = amount,
                            contactName = contactName,
                            bankId = bankId,
                            bankName = sheet.bankName.value,
                            bankAccountingCode = sheet.bankAccountingCode.value ?: 0L,
                            chequeStateType = ChequeStateType.REGULAR,
                            previousChequeStateType = ChequeStateType.REGULAR,
                        )
                    )
                    true
                }
            }
        }

        is InventoryBalanceRowSheetState -> {
            val productId = sheet.productId.value
            val quantity = sheet.quantity.value.text.textToDecimal()
            val unitPrice = sheet.unitPrice.value.text.textToDecimal()
            sheet.productError.value = ""
            sheet.quantityError.value = ""
            sheet.unitPriceError.value = ""
            when {
                productId == null -> {
                    sheet.productError.value = amountErrors.selectProduct
                    false
                }

                quantity <= Decimal.ZERO -> {
                    sheet.quantityError.value = amountErrors.enterQuantity
                    false
                }

                unitPrice <= Decimal.ZERO -> {
                    sheet.unitPriceError.value = amountErrors.enterUnitPrice
                    false
                }

                else -> {
                    val newId = sheet.id.value ?: (currentCounter - 1L).also {
                        sheet.id.value = it
                        onCounterChanged(it)
                    }
                    // The stored amount is quantity times unit price, for example 3 × 2.5 = 7.5.
                    viewModel.upsertInventoryItem(
                        InventoryBalanceItemResponse(
                            id = newId,
                            productId = sheet.productId.value,
                            productName = sheet.productName.value,
                            accountingCode = sheet.accountingCode.value,
                            unit = sheet.unit.value,
                            barcode = sheet.barcode.value,
                            code = sheet.code.value,
                            quantity = quantity,
                            unitPrice = unitPrice,
                            amount = quantity * unitPrice,
                        )
                    )
                    true
                }
            }
        }

        is OtherBalanceRowSheetState -> {
            // Clears this sheet's error texts so only the errors from this attempt remain.
            sheet.clearErrors()
            val accountId = sheet.accountId.value
            if (accountId == null) {
                sheet.accountError.value = amountErrors.selectAccount
                false
            } else {
                val dt = sheet.detailType.value
                // A detail is demanded only when requiresDetailSelection says so. Types not listed
                // below count as already having one.
                val needsDt = requiresDetailSelection(dt)
                val hasDt = when (dt) {
                    // PERSON and SHAREHOLDER are both satisfied by a contact, BANK, CASH and
                    // WALLET by a source, and PRODUCT and SERVICE by a product.
                    DetailType.PERSON -> sheet.contactId.value != null
                    DetailType.SHAREHOLDER -> sheet.contactId.value != null
                    DetailType.BANK, DetailType.CASH, DetailType.WALLET ->
                        sheet.sourceId.value != null

                    DetailType.PRODUCT -> sheet.productId.value != null
                    DetailType.SERVICE -> sheet.productId.value != null
                    else -> true
                }
                if (needsDt && !hasDt) {
                    sheet.detailError.value = when (dt) {
                        DetailType.PERSON -> amountErrors.selectPerson
                        DetailType.SHAREHOLDER -> amountErrors.selectShareholder
                        DetailType.BANK -> amountErrors.selectBank
                        DetailType.CASH -> amountErrors.selectCash
                        DetailType.WALLET -> amountErrors.selectWallet
                        DetailType.PRODUCT -> amountErrors.selectProduct
                        DetailType.SERVICE -> amountErrors.selectService
                        else -> amountErrors.selectDetail
                    }
                    // This exits the whole function with false, skipping the debtor and creditor
                    // checks.
                    return false
                }
                val debtor = sheet.debtor.value.text.textToDecimal()
                val creditor = sheet.creditor.value.text.textToDecimal()
                val debtorPositive = debtor > Decimal.ZERO
                val creditorPositive = creditor > Decimal.ZERO
                // Exactly one of debtor and creditor must be positive. Debtor 100 with creditor 0
                // passes. Both filled, both zero, or a negative value with a zero (for example -5
                // and 0) are all rejected.
                if ((debtorPositive && creditorPositive) || (!debtorPositive && !creditorPositive)) {
                    sheet.debtorError.value = otherDebtorBothFillErrorText
                    false
                } else {
                    val newId = sheet.id.value ?: (currentCounter - 1L).also {
                        sheet.id.value = it
                        onCounterChanged(it)
                    }
                    viewModel.upsertOtherBalanceItem(
                        item,
                        OtherBalanceItemResponse(
                            id = newId,
                            accountId = sheet.accountId.value,
                            accountName = sheet.accountName.value,
                            sourceId = sheet.sourceId.value,
                            productId = sheet.productId.value,
                            contactId = sheet.contactId.value,
                            detailName = sheet.detailName.value,
                            description = sheet.description.textField.value.text,
                            debtor = debtor,
                            creditor = creditor,
                        )
                    )
                    true
                }
            }
        }

        is LegalReserveRetainedEarningsBalanceRowSheetState -> {
            sheet.clearErrors()
            val debtor = sheet.debtor.value.text.textToDecimal()
            val creditor = sheet.creditor.value.text.textToDecimal()
            val debtorPositive = debtor > Decimal.ZERO
            val creditorPositive = creditor > Decimal.ZERO
            // Unlike other rows, both sides may be zero here; only both positive is rejected.
            if (debtorPositive && creditorPositive) {
                sheet.debtorError.value = otherDebtorBothFillErrorText
                false
            } else {
                // These rows are never given a new id. A sheet without an id returns false and
                // sets no error text.
                val id = sheet.id.value ?: return false
                viewModel.upsertLegalReserveRetainedEarningsItem(
                    LegalReserveRetainedEarningsBalanceItemResponse(
                        id = id,
                        accountId = sheet.accountId,
                        accountName = sheet.accountName,
                        debtor = debtor,
                        creditor = creditor,
                    )
                )
                true
            }
        }
    }
}
