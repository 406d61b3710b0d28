package com.garvatia.aino.kmp.ui.screen.dashboard.balance

/**
 * Flattens any row sheet state into one BalanceSheetSnapshot. Only the fields that subtype has are
 * filled; the rest keep the snapshot's defaults. Each value is paired with its error, so
 * validation messages are recorded along with the input. Inventory reuses selectedAccountingCode
 * for its accountingCode, and some fields are stored only as text or as a name: bankName and
 * contactName keep just .text, and bankImage keeps its name, or null when no image is set.
 */
private fun BalanceRowSheetState.toSnapshot(): BalanceSheetSnapshot {
    // This when is used as an expression with no else branch, so a new subtype must get a branch
    // here before the code compiles. Several kinds share fields such as selectedId, amount and
    // bankError, so the kind string is the only thing that tells them apart. Keep each kind string
    // distinct.
    return when (this) {
        is SourceBalanceRowSheetState -> BalanceSheetSnapshot(
            kind = "source",
            id = id.value,
            sourceType = dropdownSourceType.name,
            selectedId = selectedId.value,
            selectedName = selectedName.value,
            selectedAccountingCode = accountingCode.value,
            selectedError = selectionError.value,
            amount = amount.value.toBalanceSnapshot(amountError.value),
        )

        is ContactBalanceRowSheetState -> BalanceSheetSnapshot(
            kind = "contact",
            id = id.value,
            contactType = contactType.name,
            selectedId = selectedId.value,
            selectedName = selectedName.value,
            selectedAccountingCode = accountingCode.value,
            selectedError = selectionError.value,
            amount = amount.value.toBalanceSnapshot(amountError.value),
        )

        is ReceivableDocsBalanceRowSheetState -> BalanceSheetSnapshot(
            kind = "receivable",
            id = id.value,
            contactId = contactId.value,
            contactName = contactName.value,
            contactNameError = contactNameError.value,
            number = number.value.toBalanceSnapshot(numberError.value),
            sayyadNumber = sayyadNumber.value.toBalanceSnapshot(),
            amount = amount.value.toBalanceSnapshot(amountError.value),
            bankName = bankName.value.text,
            bankImage = bankImage.value?.name,
            bankError = bankError.value,
            branch = branch.value.toBalanceSnapshot(branchError.value),
            date = date.value.toBalanceSnapshot(dateError.value),
            flowBankId = flowBankId.value,
            flowBankName = flowBankName.value,
            flowBankAccountingCode = flowBankAccountingCode.value,
            flowBankError = flowBankError.value,
            transferDate = transferDate.value.toBalanceSnapshot(transferDateError.value),
        )

        is PayableDocsBalanceRowSheetState -> BalanceSheetSnapshot(
            kind = "payable",
            id = id.value,
            bankId = bankId.value,
            bankName = bankName.value,
            bankAccountingCode = bankAccountingCode.value,
            bankError = bankError.value,
            contactName = contactName.value.text,
            contactNameError = contactNameError.value,
            number = number.value.toBalanceSnapshot(numberError.value),
            sayyadNumber = sayyadNumber.value.toBalanceSnapshot(),
            amount = amount.value.toBalanceSnapshot(amountError.value),
            date = date.value.toBalanceSnapshot(dateError.value),
        )

        is InventoryBalanceRowSheetState -> BalanceSheetSnapshot(
            kind = "inventory",
            id = id.value,
            productError = productError.value,
            productId = productId.value,
            productName = productName.value,
            selectedAccountingCode = accountingCode.value,
            unit = unit.value,
            barcode = barcode.value,
            code = code.value,
            quantity = quantity.value.toBalanceSnapshot(quantityError.value),
            unitPrice = unitPrice.value.toBalanceSnapshot(unitPriceError.value),
        )

        is OtherBalanceRowSheetState -> BalanceSheetSnapshot(
            kind = "other",
            id = id.value,
            accountId = accountId.value,
            accountName = accountName.value,
            accountError = accountError.value,
            detailType = detailType.value?.name,
            detailName = detailName.value,
            productId = productId.value,
            contactId = contactId.value,
            sourceId = sourceId.value,
            detailError = detailError.value,
            description = description.toBalanceSnapshot(),
            debtor = debtor.value.toBalanceSnapshot(debtorError.value),
            creditor = creditor.value.toBalanceSnapshot(creditorError.value),
        )

        is LegalReserveRetainedEarningsBalanceRowSheetState -> BalanceSheetSnapshot(
            kind = "legal",
            id = id.value,
            accountId = accountId,
            accountName = accountName,
            debtor = debtor.value.toBalanceSnapshot(debtorError.value),
            creditor = creditor.value.toBalanceSnapshot(creditorError.value),
        )
    }
}
