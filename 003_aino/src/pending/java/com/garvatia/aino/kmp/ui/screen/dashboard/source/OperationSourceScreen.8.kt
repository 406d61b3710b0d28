package com.garvatia.aino.kmp.ui.screen.dashboard.source

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.Bank
import com.adamglin.phosphoricons.duotone.Vault
import com.adamglin.phosphoricons.duotone.Wallet
import com.garvatia.aino.data.model.SourceType
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.CustomTextField
import com.garvatia.aino.kmp.ui.component.FieldStates
import com.garvatia.aino.kmp.ui.component.tour.guidedTourTarget
import com.garvatia.aino.kmp.ui.utils.stringResource

// Name field with an icon for the source type; bank sources also get a bank picker button
// and the bank detail fields below it.
@Composable
private fun androidx.compose.foundation.lazy.grid.LazyGridItemScope.OperationSourceItem(
    selectedType: MutableState<SourceType>,
    nameField: FieldStates,
    showBankDialog: MutableState<Boolean>,
    selectedBank: MutableState<BankModel?>,
    columnCount: Int,
    branchField: FieldStates,
    accountNumberField: FieldStates,
    cardNumberField: FieldStates,
    shebaField: FieldStates,
    accountHolderField: FieldStates,
    posNumberField: FieldStates,
    normalizeCardNumber: (String) -> String
) {
    // The guided tour highlights this whole column through SourceTourTarget.Details.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .guidedTourTarget(SourceTourTarget.Details.key),
        verticalArrangement = Arrangement.spacedBy(20.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // The Box lets the bank button sit on top of the name field instead of taking its own row.
        Box(
            modifier = Modifier.fillMaxWidth(),
        ) {
            // For bank sources the name field is disabled, so the button overlaid below is the
            // only control in this box. Edits go through nameFieldValueChanged; pressing Next goes
            // through nameFieldValueCommitted.
            CustomTextField(
                modifier = Modifier.fillMaxWidth(),
                value = nameField.textField.value,
                label = stringResource(TextKey.name),
                leadingVector = when (selectedType.value) {
                    // The when over SourceType has no else branch, so adding a SourceType value
                    // fails to compile until it gets an icon here.
                    SourceType.CASH -> PhosphorIcons.Duotone.Vault
                    SourceType.WALLET -> PhosphorIcons.Duotone.Wallet
                    SourceType.BANK -> PhosphorIcons.Duotone.Bank
                },
                errorText = nameField.error.value,
                focusRequester = nameField.focusRequester,
                maxLength = 50,
                keyboardType = KeyboardType.Text,
                imeAction = ImeAction.Next,
                enabled = selectedType.value != SourceType.BANK,
                singleLine = true,
                onValueChange = { value ->
                    nameFieldValueChanged(
                        nameField = nameField,
                        value = value
                    )
                },
                onSubmit = { value ->
                    nameFieldValueCommitted(
                        nameField = nameField,
                        value = value
                    )
                }
            )
            if (selectedType.value == SourceType.BANK) {
                // The offset moves the button 10dp in from the right edge and 10dp down, keeping
                // it inside the field's outline.
                IconButton(
                    onClick = { showBankDialog.value = true },
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .offset(x = (-10.dp), y = 10.dp)
                        .pointerHoverIcon(PointerIcon.Hand),
                ) {
                    bankIcon(selectedBank)
                }
            }
        }
        // This uses the same BANK check as the button above, so the picker and the bank detail
        // fields always show together.
        if (selectedType.value == SourceType.BANK) {
            // BoxWithConstraints passes its own scope as constraints, giving bankFieldsLayout the
            // available width along with columnCount.
            BoxWithConstraints(modifier = Modifier.fillMaxWidth()) {
                bankFieldsLayout(
                    columnCount = columnCount,
                    branchField = branchField,
                    accountNumberField = accountNumberField,
                    cardNumberField = cardNumberField,
                    normalizeCardNumber = normalizeCardNumber,
                    shebaField = shebaField,
                    accountHolderField = accountHolderField,
                    posNumberField = posNumberField,
                    constraints = this
                )
            }
        }
    }
}
