package com.garvatia.aino.kmp.ui.screen.dashboard.balance

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.ListStar
import com.adamglin.phosphoricons.duotone.Note
import com.garvatia.aino.data.model.AccountKey
import com.garvatia.aino.data.model.Platform
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.CustomDropdownMenuBox
import com.garvatia.aino.kmp.ui.component.CustomTextField
import com.garvatia.aino.kmp.ui.component.DropdownType
import com.garvatia.aino.kmp.ui.component.isLessThanOrEqualTo
import com.garvatia.aino.kmp.ui.model.WindowType
import com.garvatia.aino.kmp.ui.theme.LocalWindowSize
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.utils.CurrencyHelper
import org.koin.compose.koinInject

// Form for other balance rows: an account picker, a description field and the debtor and
// creditor fields, laid out in a column on compact widths and in a row otherwise.
@Composable
private fun OtherBalanceRowForm(
    itemKey: BalanceItemKey,
    sheet: OtherBalanceRowSheetState,
    platform: Platform,
    currencyHelper: CurrencyHelper = koinInject()
) {
    // Only OTHER_ASSETS and OTHER_LIABILITIES get their own account type; every other item key
    // falls back to shareholders' equity.
    val accountTypeKeys = when (itemKey) {
        BalanceItemKey.OTHER_ASSETS -> listOf(AccountKey.ASSETS)
        BalanceItemKey.OTHER_LIABILITIES -> listOf(AccountKey.LIABILITIES)
        else -> listOf(AccountKey.SHAREHOLDERS_EQUITY)
    }
    // These account types are filtered out of the picker for every item key, even when they sit
    // under the chosen parent type.
    val excludeAccountTypeKeys = listOf(
        AccountKey.BANK_ACCOUNTS,
        AccountKey.CASH_ON_HAND,
        AccountKey.PETTY_CASH,
        AccountKey.INVENTORY,
        AccountKey.ACCOUNTS_RECEIVABLE,
        AccountKey.NOTES_RECEIVABLE,
        AccountKey.COLLECTION_IN_PROGRESS,
        AccountKey.ACCOUNTS_PAYABLE,
        AccountKey.NOTES_PAYABLE,
        AccountKey.INITIAL_CAPITAL,
        AccountKey.CAPITAL_ADJUSTMENTS,
        AccountKey.LEGAL_RESERVE,
        AccountKey.OWNER_DRAWINGS,
        AccountKey.PROFIT_AND_LOSS_SHARES,
        AccountKey.RETAINED_EARNINGS
    )
    // remember(sheet) keeps the same callback across recompositions, so the dropdown gets a new
    // lambda only when the sheet itself changes.
    val onAccountSelect = remember(sheet) {
        { id: Long, name: String, code: String, recordItem: Any?, isLeaf: Boolean ->
            sheet.onAccountSelected(id, name, code, recordItem, isLeaf)
        }
    }
    // Clears the selected account together with its detail fields
    val onAccountApiError = remember(sheet) {
        {
            sheet.accountId.value = null
            sheet.accountName.value = ""
            sheet.detailType.value = null
            sheet.clearDetail()
        }
    }
    // The tag embeds the item key name, so each balance row type gets its own tag.
    CustomDropdownMenuBox(
        modifier = Modifier.fillMaxWidth(),
        label = stringResource(TextKey.account),
        icon = PhosphorIcons.Duotone.ListStar,
        iconEnabled = true,
        isValidate = sheet.accountError.value,
        type = DropdownType.ACCOUNTS,
        onSelect = onAccountSelect,
        onApiError = onAccountApiError,
        selectedItem = sheet.accountId.value,
        tag = "BalanceOtherAccount-${itemKey.name}",
        maxLines = 1,
        accountTypeKeys = accountTypeKeys,
        excludeAccountTypeKeys = excludeAccountTypeKeys
    )

    BalanceOtherDetailField(sheet = sheet)

    Spacer(modifier = Modifier.size(12.dp))

    // Multi-line input capped at 200 characters; Next still moves focus onward.
    CustomTextField(
        modifier = Modifier.fillMaxWidth(),
        label = stringResource(TextKey.description),
        phosphorIcon = PhosphorIcons.Duotone.Note,
        textFieldValue = sheet.description.textField.value,
        focusRequester = sheet.description.focusRequester,
        imeAction = ImeAction.Next,
        keyboardType = KeyboardType.Text,
        singleLine = false,
        isValidate = sheet.description.error.value,
        maxLength = 200,
        onValueChange = remember(sheet) { { value: TextFieldValue -> sheet.onDescriptionChange(value) } },
        onDetailClick = remember(sheet) { { value: TextFieldValue -> sheet.onDetailValueChange(value) } }
    )

    Spacer(modifier = Modifier.size(12.dp))

    // Widths up to and including MD count as compact, so the amount fields stack instead of
    // sharing a line.
    val isCompactWidth = isLessThanOrEqualTo(
        maxWidth = LocalWindowSize.current.width,
        range = WindowType.MD
    )
    // On compact widths the debtor and creditor fields each take the full width, stacked 12dp
    // apart.
    if (isCompactWidth) {
        Column(
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start
        ) {
            OtherBalanceDebtorField(
                sheet = sheet,
                platform = platform,
                currencyHelper = currencyHelper,
                modifier = Modifier.fillMaxWidth()
            )
            OtherBalanceCreditorField(
                sheet = sheet,
                platform = platform,
                currencyHelper = currencyHelper,
                modifier = Modifier.fillMaxWidth()
            )
        }
    } else {
        // On wider windows both fields get weight 1f, so each takes half of the width left after
        // the 12dp gap.
        Row(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top
        ) {
            OtherBalanceDebtorField(
                sheet = sheet,
                platform = platform,
                currencyHelper = currencyHelper,
                modifier = Modifier.weight(1f)
            )
            OtherBalanceCreditorField(
                sheet = sheet,
                platform = platform,
                currencyHelper = currencyHelper,
                modifier = Modifier.weight(1f)
            )
        }
    }
}
