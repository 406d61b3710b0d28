package com.garvatia.aino.kmp.ui.screen.dashboard.shareholder

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Bold
import com.adamglin.phosphoricons.bold.Check
import com.adamglin.phosphoricons.bold.X
import com.garvatia.aino.data.model.ContactItemResponse
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.AppBarButton
import com.garvatia.aino.kmp.ui.component.FieldStates
import com.garvatia.aino.kmp.ui.component.SquareIconButton
import com.garvatia.aino.kmp.ui.component.contactDisplayName
import com.garvatia.aino.kmp.ui.theme.LocalColorScheme
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.ui.viewmodel.ShareholderUiItem
import com.garvatia.aino.utils.formatDecimal
import com.garvatia.aino.utils.textToDecimal
import io.github.kormium.decimal.Decimal

@Composable
private fun ColumnScope.ShareholderListItemContent(
    item: ShareholderUiItem,
    onRemoveClick: () -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 14.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // `weight(1f)` gives the name all leftover width, keeping the badge and remove button at
        // the row's end.
        Text(
            text = contactDisplayName(item.name, item.accountingCode),
            modifier = Modifier.weight(1f),
            color = MaterialTheme.colorScheme.onSurface,
            style = MaterialTheme.typography.titleMedium,
        )

        // The percent is formatted first, then inserted into the localized percent template.
        ShareholderTotalBadge(
            text = stringResource(TextKey.percent_value, formatDecimal(item.percent)),
            containerColor = LocalColorScheme.current.oliveGreenContainer,
            contentColor = LocalColorScheme.current.onOliveGreenContainer,
        )

        SquareIconButton(
            icon = PhosphorIcons.Bold.X,
            onClick = onRemoveClick,
            iconSize = 18.dp,
            iconTint = MaterialTheme.colorScheme.onSurface,
        )
    }
}

@Composable
private fun ShareholderFormSubmitButton(
    canSubmit: Boolean,
    percentField: FieldStates,
    selectedContactId: MutableState<Long?>,
    shareholderContactRequired: String,
    shareholderPercentError: String,
    onSubmit: (Long, String, Long, Double) -> Unit,
    selectedContactName: MutableState<String>,
    selectedContactAccountingCode: MutableState<Long?>,
    onDismiss: () -> Unit,
    contactError: MutableState<String>,
) {
    // `canSubmit` both disables the button and is passed to `handleSubmit`, which receives the
    // form's mutable states themselves rather than their current values.
    AppBarButton(
        icon = PhosphorIcons.Bold.Check,
        iconSize = 18.dp,
        onClick = {
            handleSubmit(
                canSubmit = canSubmit,
                selectedContactId = selectedContactId,
                contactError = contactError,
                shareholderContactRequired = shareholderContactRequired,
                percentField = percentField,
                shareholderPercentError = shareholderPercentError,
                onSubmit = onSubmit,
                selectedContactName = selectedContactName,
                selectedContactAccountingCode = selectedContactAccountingCode,
                onDismiss = onDismiss,
            )
        },
        enabled = canSubmit,
    )
}

private fun onContactSelected(
    selectedContactId: MutableState<Long?>,
    selectedContactName: MutableState<String>,
    selectedContactAccountingCode: MutableState<Long?>,
    contactError: MutableState<String>,
    id: Long,
    name: String,
    code: String,
    payload: Any?,
    necessityEnable: Boolean,
) {
    val item = payload as? ContactItemResponse
    selectedContactId.value = id
    selectedContactName.value = name
    // The code comes from the payload, not the `code` argument. A payload that isn't a
    // ContactItemResponse, or has no accounting code, stores 0L, so this state is never null after
    // a selection.
    selectedContactAccountingCode.value = item?.accountingCode ?: 0L
    // Choosing a contact clears any earlier contact-required error.
    contactError.value = ""
}

private fun onPercentCleared(
    percentField: FieldStates,
    it: TextFieldValue,
) {
    // `copy` keeps the incoming selection and composition while emptying the text, and the percent
    // error is cleared with it.
    percentField.textField.value = it.copy(text = "")
    percentField.error.value = ""
}

// Values above 100 are ignored.
private fun onPercentChanged(
    percentField: FieldStates,
    value: TextFieldValue
) {
    val candidate = value.text.textToDecimal()
    // Exactly 100 is accepted. A larger value leaves the field unchanged, so the keystroke is
    // dropped and the previous text stays.
    if (candidate <= Decimal.of(100)) {
        percentField.textField.value = value
        // The error clears only when an edit is accepted. A rejected edit keeps any existing
        // error.
        if (percentField.error.value.isNotBlank()) percentField.error.value = ""
    }
}

@Composable
private fun ShareholderTotalBadgeContent(
    text: String,
    contentColor: Color
) {
    Text(
        text = text,
        modifier = Modifier.padding(horizontal = 10.dp, vertical = 2.dp),
        color = contentColor,
        fontSize = 14.sp
    )
}
