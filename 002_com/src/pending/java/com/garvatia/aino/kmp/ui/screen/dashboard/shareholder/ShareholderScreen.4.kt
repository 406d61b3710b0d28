package com.garvatia.aino.kmp.ui.screen.dashboard.shareholder

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.input.OutputTransformation
import androidx.compose.material3.CircularWavyProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garvatia.aino.kmp.ui.viewmodel.ShareholderUiItem
import com.garvatia.aino.utils.textToDecimal
import io.github.kormium.decimal.Decimal

@Composable
private fun ShareholderTotalBadge(
    modifier: Modifier = Modifier,
    text: String,
    containerColor: Color,
    contentColor: Color,
) {
    Surface(
        modifier = modifier,
        shape = CircleShape,
        color = containerColor,
    ) {
        Text(
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
            text = text,
            style = MaterialTheme.typography.bodySmall,
            color = contentColor,
        )
    }
}

@Composable
private fun CircularLoadingIndicator() {
    CircularWavyProgressIndicator(
        modifier = Modifier.size(26.dp),
        color = MaterialTheme.colorScheme.primary,
        trackColor = MaterialTheme.colorScheme.primary.copy(alpha = 0.2f),
    )
}

// Treats a total within 0.01 of 100 as a full allocation.
private fun Decimal.isApproximatelyHundred(): Boolean =
    minus(Decimal.of(100)).abs() < Decimal.parse("0.01")

@Composable
private fun ShareholderFormSheet(
    initialItem: ShareholderUiItem,
    isSaving: Boolean,
    canSubmit: Boolean,
    usedPercent: Decimal,
    onPercentFocusChanged: (Boolean) -> Unit,
    sheetScrollState: ScrollState,
    percentBringIntoViewRequester: BringIntoViewRequester,
    onDismiss: () -> Unit,
    onSubmit: (Long, String, Long?, Decimal) -> Boolean,
) {
    // Only the percent is seeded from initialItem. The contact always starts unselected.
    val selectedContactId = rememberSaveable { mutableStateOf<Long?>(null) }
    val selectedContactName = rememberSaveable { mutableStateOf("") }
    val selectedContactAccountingCode = rememberSaveable { mutableStateOf<Long?>(null) }
    val contactError = rememberSaveable { mutableStateOf("") }
    val shareholderContactRequired = "لطفاً مخاطب را انتخاب کنید."
    val shareholderPercentError = "درصد سهم باید بین ۰ تا ۱۰۰ باشد."
    // Any edit to the percent clears its error.
    val percentField =
        fieldState(
            initialText = decimalToText(initialItem.percentOfShares),
            onChange = { error ->
                error.value = ""
            },
        )

    fun clearErrors() {
        contactError.value = ""
        percentField.error.value = ""
    }

    fun handleSubmit() {
        // When submitting isn't allowed, nothing is validated and no errors appear.
        if (!canSubmit) {
            return
        }
        // Errors from the previous attempt are cleared first, so only the current input decides
        // whether to submit.
        clearErrors()

        val contactId = selectedContactId.value
        if (contactId == null) {
            contactError.value = shareholderContactRequired
        }

        val percent = percentField.textField.value.text.textToDecimal()
        // Zero is rejected and exactly 100 is accepted. For example, "0" fails and "100.00"
        // passes.
        if (percent <= Decimal.ZERO || percent > Decimal.of(100)) {
            percentField.error.value = shareholderPercentError
        }

        // Both checks have already run, so a missing contact and a bad percent can show their
        // errors together. contactError is blank only when contactId was non-null, which makes the
        // !! below hold.
        if (contactError.value.isBlank() &&
            percentField.error.value.isBlank()
        ) {
            val normalizedPercent = percent
            val success =
                onSubmit(
                    contactId!!,
                    selectedContactName.value.trim(),
                    selectedContactAccountingCode.value,
                    normalizedPercent,
                )
            // The sheet closes only when onSubmit reports success. Otherwise the input stays for
            // another try.
            if (success) {
                onDismiss()
            }
        }
    }

    ConfigBottomSheet(
        title = "مدیریت سهم/شرکا",
        onSave = {
            handleSubmit()
        },
        onDismiss = {
            if (!isSaving) {
                onDismiss()
            }
        },
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        ContactAutoCompleteField(
            fieldLabel = "مخاطب",
            value = selectedContactName.value,
            onValueChange = { inputValue ->
                val previousName = selectedContactName.value
                selectedContactName.value = inputValue
                if (inputValue.isBlank()) {
                    selectedContactId.value = null
                    selectedContactAccountingCode.value = null
                    contactError.value = ""
                } else if (inputValue != previousName) {
                    // Any edit to the name drops the chosen contact, so a typed name can't be
                    // submitted with an earlier contact's id. The user has to pick an option
                    // again.
                    selectedContactId.value = null
                    selectedContactAccountingCode.value = null
                    contactError.value = ""
                }
            },
            onOptionSelected = { option: ContactAutoCompleteOption ->
                selectedContactId.value = option.id
                selectedContactName.value = option.name
                selectedContactAccountingCode.value = option.accountingCode
                contactError.value = ""
            },
            error = contactError.value.toState(),
        )

        // Three integer digits let 999 be typed. Values above 100 are caught on submit.
        NumberOutLineTextField(
            modifier = Modifier.fillMaxWidth(),
            fieldState = percentField,
            label = "درصد سهم",
            maxIntegerDigits = 3,
            maxDecimals = 2,
            clearIconVisible = false,
            onFocusChanged = { hasFocus ->
                onPercentFocusChanged(hasFocus)
            },
            imeAction = ImeAction.Done,
            bringIntoViewRequester = percentBringIntoViewRequester,
            prefixContent = {
                Text(
                    text = "%",
                    fontSize = 14.sp,
                )
            },
            outputTransformation =
                OutputTransformation {
                    // This check changes only what the field displays. The stored text and the
                    // submitted value still go through the range check in handleSubmit. Text that
                    // doesn't parse counts as 0 here.
                    if ((originalText.toString().toFloatOrNull() ?: 0f) > 100f) revert()
                },
        )

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
        ) {
            Text(text = "سهام استفاده شده", style = MaterialTheme.typography.labelLarge)
            Text(text = "${decimalToText(usedPercent)}%", style = MaterialTheme.typography.labelLarge)
        }
    }
}
