package com.garvatia.aino.kmp.ui.screen.dashboard.source

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.DeviceMobile
import com.adamglin.phosphoricons.duotone.SealCheck
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.CheckableCard
import com.garvatia.aino.kmp.ui.component.CustomTextField
import com.garvatia.aino.kmp.ui.component.FieldStates
import com.garvatia.aino.kmp.ui.component.tour.guidedTourTarget
import com.garvatia.aino.kmp.ui.utils.stringResource

/*
 * Part of the operation source screen: the composable items of the lazy grid
 * (default-source card, internet banking mobile field) and the change handlers
 * for the payment switch number field.
 */

private fun onDefaultChanged(
    isDefault: MutableState<Boolean>,
    it: Boolean,
) {
    // Writing the shared state recomposes the card with the new check value.
    isDefault.value = it
}


@Composable
private fun SealCheckItem(
    isDefault: MutableState<Boolean>,
    itemScope: LazyGridItemScope,
) {
    itemScope.run {
        // The guided tour finds this card by the Default target key, so that key must stay on this
        // modifier.
        CheckableCard(
            modifier = Modifier
                .guidedTourTarget(SourceTourTarget.Default.key),
            description = stringResource(TextKey.default),
            icon = PhosphorIcons.Duotone.SealCheck,
            check = isDefault.value,
            onCheckedChange = { onDefaultChanged(isDefault, it) },
        )
    }
}

private fun resetInternetBankMobileField(
    internetBankMobileField: FieldStates,
    it: TextFieldValue,
) {
    // Clears only the text. Copying the value passed in keeps its other properties rather than
    // building a fresh TextFieldValue.
    internetBankMobileField.textField.value = it.copy(text = "")
}

private fun updateInternetBankMobileField(
    internetBankMobileField: FieldStates,
    value: TextFieldValue,
) {
    // Stores the whole TextFieldValue, not just its text, so cursor and selection survive
    // recomposition.
    internetBankMobileField.textField.value = value
}

@Composable
private fun InternetBankMobileItem(
    internetBankMobileField: FieldStates,
    itemScope: LazyGridItemScope,
) {
    itemScope.run {
        // Input is capped at 20 characters. Clicking the field passes its current value to the
        // reset handler, which empties it.
        CustomTextField(
            modifier = Modifier.fillMaxWidth(),
            field = internetBankMobileField.textField.value,
            label = stringResource(TextKey.mobile_number_registered_for_internet_banking),
            focusRequester = internetBankMobileField.focusRequester,
            keyboardType = KeyboardType.Phone,
            imeAction = ImeAction.Next,
            maxLength = 20,
            onValueChange = { updateInternetBankMobileField(internetBankMobileField, it) },
            leadingIcon = PhosphorIcons.Duotone.DeviceMobile,
            onClick = { resetInternetBankMobileField(internetBankMobileField, it) },
            error = internetBankMobileField.error.value,
        )
    }
}

private fun resetPaymentSwitchNumberField(
    paymentSwitchNumberField: FieldStates,
    it: TextFieldValue,
) {
    // Same clearing rule as the internet banking field: only the text is emptied, the rest of the
    // passed value is copied.
    paymentSwitchNumberField.textField.value = it.copy(text = "")
}

private fun updatePaymentSwitchNumberField(
    paymentSwitchNumberField: FieldStates,
    value: TextFieldValue,
) {
    // Keeps the full value, selection included, as the internet banking field does.
    paymentSwitchNumberField.textField.value = value
}
