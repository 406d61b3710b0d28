package com.garvatia.aino.kmp.ui.screen.dashboard.content

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.FieldStates
import com.garvatia.aino.kmp.ui.component.MyButton
import com.garvatia.aino.kmp.ui.utils.stringResource

/**
 * Each field takes a single grid cell, in this fixed order.
 */
private fun LazyGridScope.contactInfoItems(
    phoneField: FieldStates,
    mobileField: FieldStates,
    faxField: FieldStates,
    phone1Field: FieldStates,
    phone2Field: FieldStates,
    phone3Field: FieldStates,
    emailField: FieldStates,
    websiteField: FieldStates,
) {
    item { contactPhoneItem(phoneField, this) }
    item { contactMobileItem(mobileField, this) }
    item { contactFaxItem(faxField, this) }
    item { contactPhone1Item(phone1Field, this) }
    item { contactPhone2Item(phone2Field, this) }
    item { contactPhone3Item(phone3Field, this) }
    item { contactEmailItem(emailField, this) }
    item { contactWebsiteItem(websiteField, this) }
}

/**
 * Emits one full-width section per bank account, each with its own delete action, followed by a
 * button that appends an empty account.
 */
private fun LazyGridScope.bankAccountItems(
    bankAccounts: SnapshotStateList<BankAccountFormState>,
    columnCount: Int,
    sectionMaxHeight: Dp,
    gridState: LazyGridState,
    normalizeCardNumber: (String) -> String,
    bankAccountIdCounter: MutableState<Long>,
) {
    // Keying by id keeps each row's remembered field state attached to its own account when
    // another row is deleted, so ids must be unique within the list.
    items(
        items = bankAccounts,
        key = { account -> account.id },
        span = { GridItemSpan(columnCount) },
    ) { account ->
        val cardNameState = remember(account.id, account.cardName.value) {
            mutableStateOf(TextFieldValue(account.cardName.value))
        }
        val cardNumberState = remember(account.id, account.cardNumber.value) {
            mutableStateOf(TextFieldValue(account.cardNumber.value))
        }
        AntiqueSection(
            title = stringResource(TextKey.bank_account_info),
            maxHeight = sectionMaxHeight,
            scrollState = gridState,
            actions = {
                AnimatedIconButton(
                    id = 1,
                    key = "delete_bank_account_${account.id}",
                    visible = true,
                    icon = MyIcon.Trash,
                    onClick = {
                        bankAccounts.removeAll { it.id == account.id }
                    },
                    modifier = Modifier.size(32.dp).padding(end = 6.dp),
                )
            },
            content = {
                MyFixedLabeledNumberTextField(
                    textFieldValueState = cardNumberState,
                    onError = account.cardNumber.isError,
                    label = stringResource(TextKey.card_number),
                    errorMessage = account.cardNumber.errorMessage,
                    normalizeDigits = normalizeCardNumber,
                    onValueChange = { newValue ->
                        cardNumberState.value = newValue
                        account.cardNumber.value = newValue.text
                    },
                )
                MyFixedLabeledTextField(
                    textFieldValueState = cardNameState,
                    onError = account.cardName.isError,
                    label = stringResource(TextKey.card_name),
                    errorMessage = account.cardName.errorMessage,
                    onValueChange = { newValue ->
                        cardNameState.value = newValue
                        account.cardName.value = newValue.text
                    },
                )
                MyBankAutoCompleteDto(
                    mTitle = stringResource(TextKey.bank_name),
                    mSelectedItem = account.bankName.value,
                    mOnError = account.bankName.isError,
                    mErrorMsg = account.bankName.errorMessage,
                    onItemSelect = { selected ->
                        account.bankName.value = selected
                    },
                )
            },
        )
    }

    // Declared after the account rows and spanning every column, so the add button always sits
    // alone on the last row.
    item(span = { GridItemSpan(columnCount) }) {
        val newBankAccountLabel = stringResource(TextKey.new_bank_account)

        // Each new bank account row takes the next id from the counter.
        val onAddBankAccount: () -> Unit = remember(bankAccounts, bankAccountIdCounter) {
            {
                // The counter is advanced before the row is added and only ever grows, so ids of
                // deleted rows are never handed out again: with the counter at 3, the new row gets
                // id 3 and the counter becomes 4.
                val newId = readBankAccountIdCounter(bankAccountIdCounter)
                writeBankAccountIdCounter(bankAccountIdCounter, newId + 1)
                bankAccounts.add(
                    BankAccountFormState(
                        id = newId,
                    )
                )
            }
        }

        MyButton(
            btnText = newBankAccountLabel,
            onClick = onAddBankAccount,
        )
    }
}
