package com.garvatia.aino.kmp.ui.screen.dashboard.source

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.unit.Dp
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.CashRegister
import com.adamglin.phosphoricons.duotone.CreditCard
import com.adamglin.phosphoricons.duotone.Hash
import com.adamglin.phosphoricons.duotone.TreeStructure
import com.adamglin.phosphoricons.duotone.User
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.CustomTextField
import com.garvatia.aino.kmp.ui.component.FieldStates
import com.garvatia.aino.kmp.ui.utils.stringResource

// Detail input fields (branch, account number, card number, IBAN, account holder and POS number) in a flow row.
@Composable
private fun FlowRowScope.OperationSourceContent_lambda_27_0_0_0_4_0_1_0(
    DetailsFieldWidth: Dp,
    BranchField: FieldStates,
    AccountNumberField: FieldStates,
    CardNumberField: FieldStates,
    ShebaField: FieldStates,
    AccountHolderField: FieldStates,
    PosNumberField: FieldStates,
    NormalizeCardNumber: (String) -> String,
) {
    // Every field takes the same DetailsFieldWidth, so the flow row wraps them into columns of
    // equal width. Each field's focusRequester comes from its FieldStates, which lets Next move
    // focus between fields.
    CustomTextField(
        modifier = Modifier.width(DetailsFieldWidth),
        leadingIcon = PhosphorIcons.Duotone.TreeStructure,
        focusRequester = BranchField.focusRequester,
        keyboardType = KeyboardType.Text,
        imeAction = ImeAction.Next,
        value = BranchField.textField.value,
        hint = stringResource(TextKey.branch),
        maxLength = 50,
        error = BranchField.error.value,
        onImeAction = { OperationSourceContent_lambda_27_0_0_0_4_0_1_0_0_0(BranchField, it) },
        onValueChange = { OperationSourceContent_lambda_27_0_0_0_4_0_1_0_1_0(BranchField, it) },
    )
    // Account numbers are forced left-to-right, like the IBAN and POS fields, so mixed letters and
    // digits are not reordered under a right-to-left layout.
    CustomTextField(
        modifier = Modifier.width(DetailsFieldWidth),
        leadingIcon = PhosphorIcons.Duotone.Hash,
        focusRequester = AccountNumberField.focusRequester,
        keyboardType = KeyboardType.Text,
        imeAction = ImeAction.Next,
        value = AccountNumberField.textField.value,
        hint = stringResource(TextKey.account_number),
        maxLength = 30,
        error = AccountNumberField.error.value,
        textDirection = TextDirection.Ltr,
        onImeAction = { OperationSourceContent_lambda_27_0_0_0_4_0_1_0_2_0(AccountNumberField, it) },
        onValueChange = { OperationSourceContent_lambda_27_0_0_0_4_0_1_0_3_0(AccountNumberField, it) },
    )
    // This is the only field whose change handler also receives NormalizeCardNumber, so any
    // rewriting of card input lives there and not in CustomTextField. It uses a numeric keyboard,
    // and maxLength 30 leaves room beyond the bare digits.
    CustomTextField(
        modifier = Modifier.width(DetailsFieldWidth),
        leadingIcon = PhosphorIcons.Duotone.CreditCard,
        focusRequester = CardNumberField.focusRequester,
        keyboardType = KeyboardType.Number,
        imeAction = ImeAction.Next,
        value = CardNumberField.textField.value,
        hint = stringResource(TextKey.card_number),
        maxLength = 30,
        error = CardNumberField.error.value,
        onImeAction = { OperationSourceContent_lambda_27_0_0_0_4_0_1_0_4_0(CardNumberField, it) },
        onValueChange = {
            OperationSourceContent_lambda_27_0_0_0_4_0_1_0_5_0(CardNumberField, NormalizeCardNumber, it)
        },
    )
    // The 34-character limit matches the longest IBAN the ISO 13616 format allows. Text is forced
    // left-to-right so the country code and digits keep their order in right-to-left locales.
    CustomTextField(
        modifier = Modifier.width(DetailsFieldWidth),
        leadingIcon = PhosphorIcons.Duotone.Hash,
        focusRequester = ShebaField.focusRequester,
        keyboardType = KeyboardType.Text,
        imeAction = ImeAction.Next,
        value = ShebaField.textField.value,
        hint = stringResource(TextKey.iban),
        maxLength = 34,
        error = ShebaField.error.value,
        textDirection = TextDirection.Ltr,
        onImeAction = { OperationSourceContent_lambda_27_0_0_0_4_0_1_0_6_0(ShebaField, it) },
        onValueChange = { OperationSourceContent_lambda_27_0_0_0_4_0_1_0_7_0(ShebaField, it) },
    )
    // The holder name follows the layout direction. At 100 characters it has the longest limit of
    // these fields.
    CustomTextField(
        modifier = Modifier.width(DetailsFieldWidth),
        leadingIcon = PhosphorIcons.Duotone.User,
        focusRequester = AccountHolderField.focusRequester,
        keyboardType = KeyboardType.Text,
        imeAction = ImeAction.Next,
        value = AccountHolderField.textField.value,
        hint = stringResource(TextKey.account_holder_name),
        maxLength = 100,
        error = AccountHolderField.error.value,
        onImeAction = { OperationSourceContent_lambda_27_0_0_0_4_0_1_0_8_0(AccountHolderField, it) },
        onValueChange = { OperationSourceContent_lambda_27_0_0_0_4_0_1_0_9_0(AccountHolderField, it) },
    )
    // The POS number is the last field here but still uses ImeAction.Next; its onImeAction handler
    // decides where focus goes.
    CustomTextField(
        modifier = Modifier.width(DetailsFieldWidth),
        leadingIcon = PhosphorIcons.Duotone.CashRegister,
        focusRequester = PosNumberField.focusRequester,
        keyboardType = KeyboardType.Text,
        imeAction = ImeAction.Next,
        value = PosNumberField.textField.value,
        hint = stringResource(TextKey.pos_number),
        maxLength = 50,
        error = PosNumberField.error.value,
        textDirection = TextDirection.Ltr,
        onImeAction = { OperationSourceContent_lambda_27_0_0_0_4_0_1_0_10_0(PosNumberField, it) },
        onValueChange = { OperationSourceContent_lambda_27_0_0_0_4_0_1_0_11_0(PosNumberField, it) },
    )
}
