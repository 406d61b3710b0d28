package com.garvatia.aino.kmp.ui.screen.dashboard.balance

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import com.garvatia.aino.data.model.BankName
import com.garvatia.aino.data.model.DetailType
import com.garvatia.aino.kmp.ui.component.DropdownContactType
import com.garvatia.aino.kmp.ui.component.DropdownSourceType

// Turns a balance sheet snapshot into the matching row sheet state for its kind; unknown kinds give null.
private fun BalanceSheetSnapshot.toSheetState(): BalanceRowSheetState? = when (kind) {
    "source" -> {
        // A missing or unrecognised stored name falls back to BANK, because runCatching turns the
        // valueOf exception into null.
        val sourceType = dropdownSourceType
            ?.let { runCatching { DropdownSourceType.valueOf(it) }.getOrNull() }
            ?: DropdownSourceType.BANK
        // The triple is read by position: first is the icon, second the label resource, third the
        // type. The three must stay in step with the sourceType chosen above.
        val visuals = sourceSheetVisuals(sourceType)
        SourceBalanceRowSheetState(
            id = mutableStateOf(id),
            type = visuals.third,
            icon = visuals.first,
            labelRes = visuals.second,
            selectedId = mutableStateOf(selectedId),
            selectedName = mutableStateOf(selectedName),
            accountingCode = mutableStateOf(accountingCode),
            selectionError = mutableStateOf(selectionError),
            amountFv = mutableStateOf(amount.toTextFieldValue()),
            amountError = mutableStateOf(amount?.error.orEmpty()),
        )
    }

    "contact" -> {
        // An unknown or missing contact type falls back to ALL, so an unparsable snapshot still
        // opens the sheet.
        ContactBalanceRowSheetState(
            id = mutableStateOf(id),
            type = contactType?.let { runCatching { DropdownContactType.valueOf(it) }.getOrNull() } ?: DropdownContactType.ALL,
            selectedId = mutableStateOf(selectedId),
            selectedName = mutableStateOf(selectedName),
            accountingCode = mutableStateOf(accountingCode),
            selectionError = mutableStateOf(selectionError),
            amountFv = mutableStateOf(amount.toTextFieldValue()),
            amountError = mutableStateOf(amount?.error.orEmpty()),
        )
    }

    "receivable" -> {
        // bankName is rebuilt with the cursor at the end of the restored text (TextRange(length)).
        // An unrecognised bankImage name becomes null rather than a default bank. Each error text
        // comes from its field's snapshot, and a null field gives an empty error.
        ReceivableDocsBalanceRowSheetState(
            id = mutableStateOf(id),
            contactId = mutableStateOf(contactId),
            contactName = mutableStateOf(contactName),
            contactNameError = mutableStateOf(contactNameError),
            numberFv = mutableStateOf(number.toTextFieldValue()),
            numberError = mutableStateOf(number?.error.orEmpty()),
            sayyadNumberFv = mutableStateOf(sayyadNumber.toTextFieldValue()),
            amountFv = mutableStateOf(amount.toTextFieldValue()),
            amountError = mutableStateOf(amount?.error.orEmpty()),
            bankName = mutableStateOf(TextFieldValue(bankName, TextRange(bankName.length))),
            bankImage = mutableStateOf(bankImage?.let { runCatching { BankName.valueOf(it) }.getOrNull() }),
            bankError = mutableStateOf(bankError),
            branchFv = mutableStateOf(branch.toTextFieldValue()),
            branchError = mutableStateOf(branch?.error.orEmpty()),
            dateFv = mutableStateOf(date.toTextFieldValue()),
            dateError = mutableStateOf(date?.error.orEmpty()),
            flowBankId = mutableStateOf(flowBankId),
            flowBankName = mutableStateOf(flowBankName),
            flowBankAccountingCode = mutableStateOf(flowBankAccountingCode),
            flowBankError = mutableStateOf(flowBankError),
            transferDateFv = mutableStateOf(transferDate.toTextFieldValue()),
            transferDateError = mutableStateOf(transferDate?.error.orEmpty()),
        )
    }

    "payable" -> {
        // Here the bank is a picked entry with its own id and code, while the contact name is free
        // text restored with the cursor at its end. This is the reverse of the receivable row.
        PayableDocsBalanceRowSheetState(
            id = mutableStateOf(id),
            bankId = mutableStateOf(bankId),
            bankName = mutableStateOf(bankName),
            bankAccountingCode = mutableStateOf(bankAccountingCode),
            bankError = mutableStateOf(bankError),
            contactName = mutableStateOf(TextFieldValue(contactName, TextRange(contactName.length))),
            contactNameError = mutableStateOf(contactNameError),
            numberFv = mutableStateOf(number.toTextFieldValue()),
            numberError = mutableStateOf(number?.error.orEmpty()),
            sayyadNumberFv = mutableStateOf(sayyadNumber.toTextFieldValue()),
            amountFv = mutableStateOf(amount.toTextFieldValue()),
            amountError = mutableStateOf(amount?.error.orEmpty()),
            dateFv = mutableStateOf(date.toTextFieldValue()),
            dateError = mutableStateOf(date?.error.orEmpty()),
        )
    }

    "inventory" -> {
        InventoryBalanceRowSheetState(
            id = mutableStateOf(id),
            productError = mutableStateOf(productError),
            productId = mutableStateOf(productId),
            productName = mutableStateOf(productName),
            accountingCode = mutableStateOf(accountingCode),
            unit = mutableStateOf(unit),
            barcode = mutableStateOf(barcode),
            code = mutableStateOf(code),
            quantityFv = mutableStateOf(quantity.toTextFieldValue()),
            quantityError = mutableStateOf(quantity?.error.orEmpty()),
            unitPriceFv = mutableStateOf(unitPrice.toTextFieldValue()),
            unitPriceError = mutableStateOf(unitPrice?.error.orEmpty()),
        )
    }

    "legal" -> {
        // accountId and accountName are passed as plain values, not mutable state, so this sheet
        // cannot change the account after it is restored.
        LegalReserveRetainedEarningsBalanceRowSheetState(
            id = mutableStateOf(id),
            accountId = accountId,
            accountName = accountName,
            debtorFv = mutableStateOf(debtor.toTextFieldValue()),
            creditorFv = mutableStateOf(creditor.toTextFieldValue()),
            debtorError = mutableStateOf(debtor?.error.orEmpty()),
            creditorError = mutableStateOf(creditor?.error.orEmpty()),
        )
    }

    "other" -> {
        // An unrecognised detailType name restores as null instead of throwing. The description is
        // rebuilt through toFieldStates rather than as a single TextFieldValue.
        OtherBalanceRowSheetState(
            id = mutableStateOf(id),
            accountId = mutableStateOf(accountId),
            accountName = mutableStateOf(accountName),
            accountError = mutableStateOf(accountError),
            detailType = mutableStateOf(detailType?.let { runCatching { DetailType.valueOf(it) }.getOrNull() }),
            detailName = mutableStateOf(detailName),
            productId = mutableStateOf(productId),
            contactId = mutableStateOf(contactId),
            sourceId = mutableStateOf(sourceId),
            detailError = mutableStateOf(detailError),
            descriptionFs = description.toFieldStates(),
            debtorFv = mutableStateOf(debtor.toTextFieldValue()),
            creditorFv = mutableStateOf(creditor.toTextFieldValue()),
            debtorError = mutableStateOf(debtor?.error.orEmpty()),
            creditorError = mutableStateOf(creditor?.error.orEmpty()),
        )
    }

    else -> null
}
