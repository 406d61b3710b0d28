package com.garvatia.aino.kmp.ui.screen.dashboard.setting

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.Envelope
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.CustomTextField
import com.garvatia.aino.kmp.ui.component.FieldStates
import com.garvatia.aino.kmp.ui.utils.stringResource

@Composable
private fun emailItem(
    emailTextField: FieldStates,
    scope: LazyGridItemScope
) = with(scope) {
    CustomTextField(
        focusRequester = emailTextField.focusRequester,
        modifier = Modifier.fillMaxWidth(),
        value = emailTextField.textField.value,
        label = stringResource(textResource = TextKey.email),
        maxLength = 100,
        leadingIcon = PhosphorIcons.Duotone.Envelope,
        errorMessage = emailTextField.error.value,
        keyboardType = KeyboardType.Email,
        imeAction = ImeAction.Done,
        onTextClear = { emailTextField.textField.value = it.copy(text = "") },
        onValueChange = { emailTextField.textField.value = it },
    )
}

// Adds every business form field to the grid; full-width span items separate the field groups.
private fun LazyGridScope.addOperationBusinessItems(
    businessNameTextField: FieldStates,
    legalNameTextField: FieldStates,
    selectedBusinessTypeName: MutableState<*>,
    businessTypeError: MutableState<*>,
    isBusinessTypeLoading: Boolean,
    selectedBusinessTypeId: MutableState<*>,
    businessTypeItems: SnapshotStateList<*>,
    activityTextField: FieldStates,
    count: Int,
    nationalIdTextField: FieldStates,
    economicCodeTextField: FieldStates,
    registrationNumberTextField: FieldStates,
    countryTextField: FieldStates,
    provinceTextField: FieldStates,
    cityTextField: FieldStates,
    postalCodeTextField: FieldStates,
    addressTextField: FieldStates,
    phoneTextField: FieldStates,
    faxTextField: FieldStates,
    websiteTextField: FieldStates,
    emailTextField: FieldStates
) {
    // Items are laid out in call order. Each span helper is named after the item before it, so
    // reordering fields means checking those spans too.
    item { businessNameItem(businessNameTextField, this) }
    item { legalNameItem(legalNameTextField, this) }
    item {
        businessTypeItem(
            selectedBusinessTypeName,
            businessTypeError,
            isBusinessTypeLoading,
            selectedBusinessTypeId,
            businessTypeItems,
            this
        )
    }
    item { activityItem(activityTextField, this) }
    // The divider's span comes from the column count, so a group break lines up for any number of
    // columns.
    item(span = { spanAfterActivity(count, this) }) { HorizontalDivider() }
    item { nationalIdItem(nationalIdTextField, this) }
    item { economicCodeItem(economicCodeTextField, this) }
    item { registrationNumberItem(registrationNumberTextField, this) }
    item(span = { spanAfterRegistrationNumber(count, this) }) { HorizontalDivider() }
    item { countryItem(countryTextField, this) }
    item { provinceItem(provinceTextField, this) }
    item { cityItem(cityTextField, this) }
    item { postalCodeItem(postalCodeTextField, this) }
    // The address takes a computed span instead of a single cell, unlike the other fields.
    item(span = { spanAfterPostalCode(count, this) }) { addressItem(addressTextField, this) }
    item(span = { spanAfterAddress(count, this) }) { HorizontalDivider() }
    item { phoneItem(phoneTextField, this) }
    item { faxItem(faxTextField, this) }
    item { websiteItem(websiteTextField, this) }
    // Each item passes its own LazyGridItemScope as this, which the field helpers need for their
    // scope argument.
    item { emailItem(emailTextField, this) }
}
