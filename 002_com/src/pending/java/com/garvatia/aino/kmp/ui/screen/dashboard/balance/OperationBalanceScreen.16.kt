package com.garvatia.aino.kmp.ui.screen.dashboard.balance

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage

import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.Bank
import com.adamglin.phosphoricons.duotone.Hash
import com.adamglin.phosphoricons.duotone.TreeStructure
import com.adamglin.phosphoricons.duotone.User
import com.garvatia.aino.data.model.Platform
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.CustomDropdownMenuBox
import com.garvatia.aino.kmp.ui.component.CustomTextField
import com.garvatia.aino.kmp.ui.component.DropdownSourceType
import com.garvatia.aino.kmp.ui.component.DropdownType
import com.garvatia.aino.kmp.ui.component.MoneyTextField
import com.garvatia.aino.kmp.ui.component.DateTextField
import com.garvatia.aino.kmp.ui.screen.dashboard.choose.BankScreen
import com.garvatia.aino.kmp.ui.theme.LocalCalendar
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.utils.CurrencyHelper
import com.garvatia.aino.utils.getDateNow
import com.garvatia.aino.utils.toDateSlashString

import org.koin.compose.koinInject

/**
 * Form for one receivable-document balance row. Every field writes straight into the sheet state.
 * The bank-collection account and assignment date fields are added only when itemKey is
 * COLLECTING_DOCUMENTS.
 */
@Composable
private fun ReceivableDocsBalanceRowForm(
    itemKey: BalanceItemKey,
    sheet: ReceivableDocsBalanceRowSheetState,
    platform: Platform,
    currencyHelper: CurrencyHelper = koinInject(),
) {
    val localCalendar = LocalCalendar.current
    val isCollecting = itemKey == BalanceItemKey.COLLECTING_DOCUMENTS
    // Keyed on the calendar, so the default date text is formatted in the calendar the date fields
    // show.
    val todayStr = remember(localCalendar) {
        getDateNow().toDateSlashString(localCalendar)
    }

    val showBankDialog = remember { mutableStateOf(false) }

    // New rows start with today's date in any empty date field
    LaunchedEffect(sheet.id.value, localCalendar) {
        // Only new rows (id null) get the default, and only while the field is blank. The effect
        // reruns when id or calendar changes, so typed text is never overwritten. The caret goes
        // to the end of the inserted text.
        if (sheet.id.value == null && sheet.date.value.text.isBlank()) {
            sheet.date.value = sheet.date.value.copy(text = todayStr, selection = TextRange(todayStr.length))
        }
        // The assignment date exists only for collected documents, so it is defaulted only in that
        // case.
        if (isCollecting && sheet.id.value == null
            && sheet.transferDate.value.text.isBlank()
        ) {
            sheet.transferDate.value = sheet.transferDate.value.copy(text = todayStr, selection = TextRange(todayStr.length))
        }
    }

    // The tag carries the item key name, so the payer dropdowns of different balance items get
    // distinct tags. Clearing resets id to null and name and error to empty strings.
    CustomDropdownMenuBox(
        modifier = Modifier.fillMaxWidth(),
        label = stringResource(TextKey.Payer),
        leadingIcon = PhosphorIcons.Duotone.User,
        value = sheet.contactId.value,
        name = sheet.contactName.value,
        isRequired = true,
        error = sheet.contactNameError.value,
        onValueChange = { id, name, error, _, _ ->
            sheet.contactId.value = id
            sheet.contactName.value = name
            sheet.contactNameError.value = error
        },
        onClear = {
            sheet.contactId.value = null
            sheet.contactName.value = ""
            sheet.contactNameError.value = ""
        },
        tag = "BalancePayer-" + itemKey.name,
        dropdownType = DropdownType.CONTACTS,
        isSearchable = true
    )

    Spacer(modifier = Modifier.size(12.dp))

    CustomTextField(
        modifier = Modifier.fillMaxWidth(),
        label = stringResource(TextKey.Number),
        leadingIcon = PhosphorIcons.Duotone.Hash,
        value = sheet.number.value,
        keyboardType = KeyboardType.Text,
        imeAction = ImeAction.Next,
        maxLength = 30,
        isRequired = true,
        error = sheet.numberError.value,
        onValueChange = { sheet.number.value = it },
        onFocusLost = { sheet.number.value = it },
    )

    Spacer(modifier = Modifier.size(12.dp))

    // Optional field, capped at 16 characters, with no error display.
    CustomTextField(
        modifier = Modifier.fillMaxWidth(),
        label = stringResource(TextKey.Sayyad_id),
        leadingIcon = PhosphorIcons.Duotone.Hash,
        value = sheet.sayyadNumber.value,
        keyboardType = KeyboardType.Text,
        imeAction = ImeAction.Next,
        maxLength = 16,
        onValueChange = { sheet.sayyadNumber.value = it },
        onFocusLost = { sheet.sayyadNumber.value = it },
    )

    Spacer(modifier = Modifier.size(12.dp))

    // The decimal form of the amount is stored separately in amountDecimal alongside the text
    // value.
    MoneyTextField(
        modifier = Modifier.fillMaxWidth(),
        label = stringResource(TextKey.Amount),
        value = sheet.amount.value,
        isRequired = true,
        error = sheet.amountError.value,
        platform = platform,
        onValueChange = { sheet.amount.value = it },
        onFocusLost = { sheet.amount.value = it },
        onValueChangeDecimal = { sheet.amountDecimal.value = it },
    )

    Spacer(modifier = Modifier.size(12.dp))

    // The Box lets the icon button sit over the top-end corner of the bank field. The offset of
    // -10 dp horizontally and 10 dp vertically pulls it inside the field's border.
    Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.TopStart) {
        // Read-only: the bank name is set only through the BankScreen picker that the overlaid
        // button opens.
        CustomTextField(
            modifier = Modifier.fillMaxWidth(),
            label = stringResource(TextKey.Bank),
            leadingIcon = PhosphorIcons.Duotone.Bank,
            value = sheet.bankName.value,
            keyboardType = KeyboardType.Text,
            imeAction = ImeAction.Next,
            readOnly = true,
            maxLength = 100,
            isRequired = true,
            error = sheet.bankError.value,
            onValueChange = { sheet.bankName.value = it },
            onFocusLost = { sheet.bankName.value = it },
        )

        IconButton(
            modifier = Modifier
                .align(Alignment.TopEnd)
                .offset(x = (-10).dp, y = (10).dp)
                .pointerHoverIcon(PointerIcon.Hand),
            onClick = {
                showBankDialog.value = true
            }
        ) {
            val hasBank = sheet.bankName.value.text.isNotBlank()
            // A null accounting code becomes an empty string, so the logo lookup always gets a
            // non-null argument.
            val code = sheet.bankAccountingCode.value?.trim().orEmpty()
            val url = BankLogoHelper.getBankLogoUrl(
                ibanOrAccountOrCode = code,
                bankName = sheet.bankName.value.text
            )
            // The generic bank icon is shown when no bank is chosen or no logo URL is found, so
            // the button is never empty.
            if (!hasBank || url.isNullOrBlank()) {
                Icon(
                    imageVector = PhosphorIcons.Duotone.Bank,
                    contentDescription = "Select Bank"
                )
            } else {
                AsyncImage(
                    model = url,
                    contentDescription = "Bank Logo",
                    modifier = Modifier
                        .size(22.dp)
                        .clip(CircleShape),
                    contentScale = ContentScale.Fit
                )
            }
        }
    }

    Spacer(modifier = Modifier.size(12.dp))

    CustomTextField(
        modifier = Modifier.fillMaxWidth(),
        label = stringResource(TextKey.Branch),
        leadingIcon = PhosphorIcons.Duotone.TreeStructure,
        value = sheet.branch.value,
        keyboardType = KeyboardType.Text,
        imeAction = ImeAction.Next,
        maxLength = 50,
        isRequired = true,
        error = sheet.branchError.value,
        onValueChange = { sheet.branch.value = it },
        onFocusLost = { sheet.branch.value = it },
    )

    Spacer(modifier = Modifier.size(12.dp))

    // Both picker callbacks store the raw date and the text formatted in the local calendar, with
    // the caret at the end. Typing only updates the text and leaves dateRaw as it was.
    DateTextField(
        modifier = Modifier.fillMaxWidth(),
        label = stringResource(TextKey.Date),
        value = sheet.date.value,
        readOnly = false,
        isRequired = true,
        error = sheet.dateError.value,
        onValueChange = { sheet.date.value = it },
        onDateSelected = {
            sheet.dateRaw.value = it
            sheet.date.value = TextFieldValue(
                it.toDateSlashString(localCalendar),
                TextRange(it.toDateSlashString(localCalendar).length)
            )
        },
        onDateRawSelected = {
            sheet.dateRaw.value = it
            sheet.date.value = TextFieldValue(
                it.toDateSlashString(localCalendar),
                TextRange(it.toDateSlashString(localCalendar).length)
            )
        }
    )

    // Collection-only fields are both required when shown.
    if (isCollecting) {
        Spacer(modifier = Modifier.size(12.dp))

        // Unlike the payer dropdown, this one keeps the accounting code from the callback's fourth
        // argument. Clearing resets that code to null.
        CustomDropdownMenuBox(
            modifier = Modifier.fillMaxWidth(),
            label = stringResource(TextKey.Bank_collection_account),
            leadingIcon = PhosphorIcons.Duotone.Bank,
            value = sheet.flowBankId.value,
            name = sheet.flowBankName.value,
            isRequired = true,
            error = sheet.flowBankError.value,
            onValueChange = { id, name, error, code, _ ->
                sheet.flowBankId.value = id
                sheet.flowBankName.value = name
                sheet.flowBankAccountingCode.value = code
                sheet.flowBankError.value = error
            },
            onClear = {
                sheet.flowBankId.value = null
                sheet.flowBankName.value = ""
                sheet.flowBankAccountingCode.value = null
                sheet.flowBankError.value = ""
            },
            tag = "BalanceFlowBank-" + itemKey.name,
            dropdownType = DropdownType.SOURCES,
            sourceType = DropdownSourceType.BANK,
            isSearchable = true
        )

        Spacer(modifier = Modifier.size(12.dp))

        // Mirrors the document date field but writes transferDateRaw and transferDate, and adds a
        // clear icon.
        DateTextField(
            modifier = Modifier.fillMaxWidth(),
            label = stringResource(TextKey.Assignment_date),
            value = sheet.transferDate.value,
            readOnly = false,
            showClearIcon = true,
            isRequired = true,
            error = sheet.transferDateError.value,
            onValueChange = { sheet.transferDate.value = it },
            onDateSelected = { gregorian ->
                sheet.transferDateRaw.value = gregorian
                sheet.transferDate.value = TextFieldValue(
                    gregorian.toDateSlashString(localCalendar),
                    TextRange(gregorian.toDateSlashString(localCalendar).length)
                )
            },
            onDateRawSelected = { raw ->
                sheet.transferDateRaw.value = raw
                sheet.transferDate.value = TextFieldValue(
                    raw.toDateSlashString(localCalendar),
                    TextRange(raw.toDateSlashString(localCalendar).length)
                )
            }
        )
    }

    // BankScreen is always composed, and its visibility follows showBankDialog. A selection sets
    // the name with the caret at the end, stores the bank's accounting code, clears the bank error
    // and closes the dialog.
    BankScreen(
        expanded = showBankDialog,
        onDismiss = { showBankDialog.value = false },
        onSelectBank = { bank, bankDetails ->
            sheet.bankName.value = TextFieldValue(
                text = bank.persianName.orEmpty(),
                selection = TextRange(bank.persianName.orEmpty().length)
            )

            sheet.bankAccountingCode.value = bankDetails.bankErpCode
            sheet.bankError.value = ""
            showBankDialog.value = false
        }
    )
}
