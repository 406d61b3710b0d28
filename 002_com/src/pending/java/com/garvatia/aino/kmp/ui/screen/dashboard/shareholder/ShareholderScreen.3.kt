package com.garvatia.aino.kmp.ui.screen.dashboard.shareholder

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp

import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.Check
import com.adamglin.phosphoricons.duotone.Percent
import com.adamglin.phosphoricons.duotone.User
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.AppBar
import com.garvatia.aino.kmp.ui.component.CustomDropdownMenuBox
import com.garvatia.aino.kmp.ui.component.CustomTextField
import com.garvatia.aino.kmp.ui.component.DropdownType
import com.garvatia.aino.kmp.ui.component.FieldStates
import com.garvatia.aino.kmp.ui.component.rememberTextField
import com.garvatia.aino.kmp.ui.component.tour.guidedTourTarget
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.ui.viewmodel.ShareholderUiItem
import com.garvatia.aino.utils.formatDecimal

import io.github.kormium.decimal.Decimal

// Form that picks a contact and a partnership percent for a shareholder.
// The remembered contact state is reset whenever the initial item changes.
@Composable
private fun ShareholderFormSheet(
    initialItem: ShareholderUiItem?,
    canSubmit: Boolean,
    onDismiss: () -> Unit,
    onSubmit: (Long, String, Long, Decimal) -> Boolean,
) {
    // This is not keyed on initialItem, so a shown contact error survives a change of item.
    val contactError = remember { mutableStateOf("") }
    // These states are keyed on initialItem, so switching to another item discards any unsaved
    // contact choice.
    val selectedContactId = remember(initialItem) { mutableStateOf(initialItem?.contactId) }
    val selectedContactName = remember(initialItem) { mutableStateOf(initialItem?.name.orEmpty()) }
    val selectedContactAccountingCode =
        remember(initialItem) { mutableStateOf(initialItem?.accountingCode ?: 0L) }
    val percentField = rememberTextField()

    // The percent field's state is not keyed on initialItem. This effect refills its text and
    // clears its error on every item change, and a null percent gives empty text.
    LaunchedEffect(initialItem) {
        percentField.textField.value =
            TextFieldValue(initialItem?.percent?.let { formatDecimal(it) }.orEmpty())
        percentField.error.value = ""
    }

    // These are resolved here because the click handler that shows them is not a composable scope.
    val shareholderContactRequired = stringResource(TextKey.select_a_contact)
    val shareholderPercentError = stringResource(TextKey.percent_must_be_between_0_and_100)

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp, vertical = 10.dp),
    ) {
        AppBar(
            modifier = Modifier.padding(bottom = 5.dp),
            title = stringResource(TextKey.define_shareholder),
            showDivider = true,
            showNavigationIcon = true,
            onBack = onDismiss,
        ) {
            shareholderFormSheetContent(
                canSubmit = canSubmit,
                percentField = percentField,
                selectedContactId = selectedContactId,
                shareholderContactRequired = shareholderContactRequired,
                shareholderPercentError = shareholderPercentError,
                onSubmit = onSubmit,
                selectedContactName = selectedContactName,
                selectedContactAccountingCode = selectedContactAccountingCode,
                onDismiss = onDismiss,
                contactError = contactError,
            )
        }

        Spacer(modifier = Modifier.height(10.dp))

        CustomDropdownMenuBox(
            modifier = Modifier
                .fillMaxWidth()
                .guidedTourTarget(ShareholderTourTarget.SelectShareholder.key),
            type = DropdownType.CONTACTS,
            label = stringResource(TextKey.contact),
            errorMessage = contactError.value,
            selectedItemId = selectedContactId.value,
            testTag = "ShareholderContact",
            isEditable = true,
            hasAdd = false,
            prefixIcon = PhosphorIcons.Duotone.User,
            onValueSelected = remember(
                selectedContactId,
                selectedContactName,
                selectedContactAccountingCode,
            ) {
                { id: Long, name: String, s: String, data: Any?, z: Boolean ->
                    shareholderFormSheetContactSelected(
                        selectedContactId,
                        selectedContactName,
                        selectedContactAccountingCode,
                        contactError,
                        id,
                        name,
                        s,
                        data,
                        z,
                    )
                }
            },
            onValueRemoved = remember(
                selectedContactId,
                selectedContactName,
                selectedContactAccountingCode,
            ) {
                {
                    // Removing the contact resets the same three values a selection sets, back to
                    // their empty defaults. The contact error is left as it is.
                    selectedContactId.value = null
                    selectedContactName.value = ""
                    selectedContactAccountingCode.value = 0L
                }
            },
        )

        Spacer(modifier = Modifier.height(16.dp))

        CustomTextField(
            modifier = Modifier
                .fillMaxWidth()
                .guidedTourTarget(ShareholderTourTarget.Percent.key),
            label = stringResource(TextKey.partnership_percent),
            textFieldValue = percentField.textField.value,
            withErrorHandling = true,
            withInputElements = true,
            prefixIcon = PhosphorIcons.Duotone.Percent,
            maxValue = Decimal.of(100L),
            keyboardType = KeyboardType.Decimal,
            imeAction = ImeAction.Done,
            focusRequester = percentField.focusRequester,
            errorMessage = percentField.error.value,
            onAccept = remember(percentField) {
                { value -> shareholderFormSheetPercentChanged(percentField, value) }
            },
            onValueChanged = remember(percentField) {
                { value ->
                    shareholderFormSheetPercentInput(percentField, value)
                }
            },
        )

        Spacer(modifier = Modifier.height(20.dp))
    }
}

@Composable
private fun shareholderFormSheetContent(
    canSubmit: Boolean,
    percentField: FieldStates,
    selectedContactId: MutableState<Long?>,
    shareholderContactRequired: String,
    shareholderPercentError: String,
    onSubmit: (Long, String, Long, Decimal) -> Boolean,
    selectedContactName: MutableState<String>,
    selectedContactAccountingCode: MutableState<Long>,
    onDismiss: () -> Unit,
    contactError: MutableState<String>,
) {
    // Both checks run before returning, so a missing contact and a bad percent are flagged
    // together. The range 0..100 is inclusive: "100" passes and "100.5" does not.
    IconButton(
        enabled = canSubmit,
        onClick = {
            val percent = percentField.textField.value.text
                .toAinoDecimal()
                ?.takeIf { it.natural in 0.0..100.0 }
            var hasError = false

            if (selectedContactId.value == null) {
                contactError.value = shareholderContactRequired
                hasError = true
            }
            if (percent == null) {
                percentField.error.value = shareholderPercentError
                hasError = true
            }

            if (!hasError) {
                // The elvis returns cannot trigger after the checks above. They only turn the
                // nullable state reads into the non-null types onSubmit takes.
                val shouldDismiss = onSubmit(
                    selectedContactId.value ?: return@IconButton,
                    selectedContactName.value,
                    selectedContactAccountingCode.value,
                    percent ?: return@IconButton,
                )
                // The sheet closes only when onSubmit reports true, so a refused submit keeps the
                // entered values.
                if (shouldDismiss) onDismiss()
            }
        },
    ) {
        Icon(
            modifier = Modifier.size(24.dp),
            imageVector = PhosphorIcons.Duotone.Check,
            contentDescription = stringResource(TextKey.confirm),
            tint = Color.Gray,
        )
    }
}

/**
 * The accounting code is read from data only when it is a Long, otherwise it falls back to 0. The
 * s and z arguments are ignored. Picking a contact clears any earlier contact error.
 */
private fun shareholderFormSheetContactSelected(
    selectedContactId: MutableState<Long?>,
    selectedContactName: MutableState<String>,
    selectedContactAccountingCode: MutableState<Long>,
    contactError: MutableState<String>,
    id: Long,
    name: String,
    s: String,
    data: Any?,
    z: Boolean,
) {
    selectedContactId.value = id
    selectedContactName.value = name
    selectedContactAccountingCode.value = (data as? Long) ?: 0L
    contactError.value = ""
}

/**
 * On accept, empty text is cleared but keeps the previous selection. Out-of-range or unparseable
 * text stays as typed with an error. Valid text is reformatted through formatDecimal.
 */
private fun shareholderFormSheetPercentChanged(
    percentField: FieldStates,
    value: TextFieldValue,
) {
    percentField.textField.value = if (value.text.isEmpty()) {
        percentField.textField.value.copy(text = "")
    } else {
        val decimal = value.text.toAinoDecimal()
        if (decimal == null || decimal.natural !in 0.0..100.0) {
            percentField.error.value = "invalid"
            value
        } else {
            percentField.error.value = ""
            value.copy(text = formatDecimal(decimal, false))
        }
    }
}

/**
 * Text that does not parse is passed through untouched and the error is left as it was, so partial
 * input can be typed. A parsed value outside 0..100 is refused: the field keeps its previous text.
 * For example, typing a "5" after "100" leaves "100".
 */
private fun shareholderFormSheetPercentInput(
    percentField: FieldStates,
    value: TextFieldValue,
) {
    val decimal = value.text.toAinoDecimal()
    percentField.textField.value = if (decimal == null) {
        value
    } else if (decimal.natural !in 0.0..100.0) {
        percentField.error.value = "invalid"
        percentField.textField.value
    } else {
        percentField.error.value = ""
        value
    }
}
