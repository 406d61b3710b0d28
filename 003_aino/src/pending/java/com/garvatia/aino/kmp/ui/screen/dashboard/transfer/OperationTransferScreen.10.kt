package com.garvatia.aino.kmp.ui.screen.dashboard.transfer

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.Bank
import com.adamglin.phosphoricons.duotone.Hash
import com.adamglin.phosphoricons.duotone.Vault
import com.adamglin.phosphoricons.duotone.Wallet
import com.garvatia.aino.data.model.Platform
import com.garvatia.aino.data.model.SourceType
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.CustomDropdownMenuBox
import com.garvatia.aino.kmp.ui.component.CustomTextField
import com.garvatia.aino.kmp.ui.component.DropdownType
import com.garvatia.aino.kmp.ui.component.FieldStates
import com.garvatia.aino.kmp.ui.component.MoneyTextField
import com.garvatia.aino.kmp.ui.component.SelectionFilterChip
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.utils.CurrencyHelper

/**
 * One source card of a transfer. All state is hoisted MutableState that this card writes back
 * into, so the caller owns type, id, name and error.
 */
@Composable
private fun TransferSourceSection(
    title: String,
    icon: ImageVector,
    iconColor: Color,
    iconBackground: Color,
    chipTitles: Map<SourceType, String>,
    selectedType: MutableState<SourceType>,
    selectedId: MutableState<Long?>,
    selectedName: MutableState<String>,
    referenceField: FieldStates,
    wageField: FieldStates,
    sourceViewModelKeyPrefix: String,
    platform: Platform,
    errorMessage: MutableState<String?>,
    onTypeChanged: (SourceType) -> Unit,
    onAutoSelection: () -> Unit,
    currencyHelper: CurrencyHelper
) {
    Card {
        Column(
            modifier = Modifier.padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(
                    imageVector = icon,
                    contentDescription = null,
                    modifier = Modifier
                        .size(36.dp)
                        .clip(CircleShape)
                        .background(iconBackground)
                        .padding(8.dp),
                    tint = iconColor
                )
                Text(text = title, style = MaterialTheme.typography.titleMedium)
            }
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Shows one chip per SourceType entry. Tapping the chip that is already selected
                // returns early, so onTypeChanged fires only on a real change of type.
                SourceType.entries.forEach {
                    SelectionFilterChip(
                        isSelected = selectedType.value == it,
                        onClick = {
                            if (selectedType.value == it) return@SelectionFilterChip
                            onTypeChanged(it)
                        },
                        text = chipTitles[it] ?: ""
                    )
                }
            }

            // Falls back to an empty hint when chipTitles has no title for the selected type.
            val dropdownHint = chipTitles[selectedType.value].orEmpty()
            // This when has no else branch, so adding a SourceType entry will not compile until it
            // is given an icon here.
            val dropdownIcon = when (selectedType.value) {
                SourceType.CASH -> PhosphorIcons.Duotone.Vault
                SourceType.BANK -> PhosphorIcons.Duotone.Bank
                SourceType.WALLET -> PhosphorIcons.Duotone.Wallet
            }
            // The view-model key joins the prefix with the type name, so each source type keeps
            // its own dropdown state. For example, prefix "from" with BANK gives "from-BANK".
            // Selecting an item or resetting clears the error to an empty string, not to null.
            CustomDropdownMenuBox(
                modifier = Modifier.fillMaxWidth(),
                hint = dropdownHint,
                icon = dropdownIcon,
                dropDownType = DropdownType.SOURCES,
                sourceType = selectedType.value.toDropdownType(),
                showIndicator = true,
                footerView = true,
                selectedId = selectedId.value,
                viewModelKey = "$sourceViewModelKeyPrefix-${selectedType.value.name}",
                errorMessage = errorMessage.value,
                onSelectItem = { id, fn, ln, _, isAuto ->
                    selectedId.value = id
                    selectedName.value = buildString {
                        // The display name is the first name, plus a space and the last name when
                        // one is given. "Ali" and "Rezaei" give "Ali Rezaei", and a null last name
                        // leaves just "Ali". The auto-selection callback runs only when isAuto is
                        // exactly true; null counts as false.
                        append(fn)
                        ln?.let { last -> append(" $last") }
                    }
                    errorMessage.value = ""
                    if (isAuto == true) onAutoSelection()
                },
                onReset = {
                    selectedId.value = null
                    selectedName.value = ""
                    errorMessage.value = ""
                }
            )

            // Service-fee input. On each computed result the text is replaced with the formatted
            // amount and the caret is placed at its end.
            MoneyTextField(
                value = wageField.textField.value,
                onValueChange = { value -> wageField.textField.value = value },
                onReset = { wageField.textField.value = it.copy(text = "") },
                onResultChanged = { result ->
                    // Show the formatted result and move the caret to its end
                    wageField.textField.value = wageField.textField.value.copy(
                        text = currencyHelper.getMoneyText(result, false),
                        selection = TextRange(currencyHelper.getMoneyText(result, false).length)
                    )
                },
                modifier = Modifier.fillMaxWidth(),
                hint = stringResource(TextKey.bank_service_fee),
                platform = platform
            )

            // The reference text is capped at 50 characters, and the keyboard action is Done.
            CustomTextField(
                value = referenceField.textField.value,
                onValueChange = { value -> referenceField.textField.value = value },
                modifier = Modifier.fillMaxWidth(),
                focusRequester = referenceField.focusRequester,
                errorMsg = referenceField.error.value,
                leadingIcon = PhosphorIcons.Duotone.Hash,
                onReset = { referenceField.textField.value = it.copy(text = "") },
                hint = stringResource(TextKey.reference),
                keyboardType = KeyboardType.Text,
                imeAction = ImeAction.Done,
                maxChar = 50
            )
        }
    }
}
