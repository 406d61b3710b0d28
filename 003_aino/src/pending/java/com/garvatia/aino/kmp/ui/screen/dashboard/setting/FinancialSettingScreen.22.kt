package com.garvatia.aino.kmp.ui.screen.dashboard.setting

import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.User
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.CheckableCard
import com.garvatia.aino.kmp.ui.component.CustomDropdownMenuBox
import com.garvatia.aino.kmp.ui.component.DropdownType
import com.garvatia.aino.kmp.ui.model.SimpleListItem
import com.garvatia.aino.kmp.ui.utils.stringResource

// Private helpers for the financial settings screen:
// the default account dropdown's validator registration and selection callbacks,
// and the invoice tab's switch grid with its default contact picker.

private fun DisposableEffectScope.defaultAccountDropdownEffect(
    registerValidator: ((() -> Unit) -> Unit),
    validator: () -> Unit,
    unregisterValidator: ((() -> Unit) -> Unit),
): DisposableEffectResult {
    registerValidator(validator)
    // Unregister the same validator instance that was registered, so the one added by this effect
    // is the one removed when it leaves composition.
    return onDispose { unregisterValidator(validator) }
}

private fun defaultAccountOptionSelected(
    selectAccountOptionId: Long,
    showCustomAccountDropdown: MutableState<Boolean>,
    nameState: MutableState<String>,
    selectAccountLabel: String,
    idState: MutableState<Long?>,
    suggestedErrorMessage: MutableState<String>,
    customAccountName: MutableState<String>,
    customErrorMessage: MutableState<String>,
    id: Long,
    name: String,
    @Suppress("UNUSED_PARAMETER") taxCode: String,
    @Suppress("UNUSED_PARAMETER") accountingCode: Any?,
    @Suppress("UNUSED_PARAMETER") isAccountSelected: Boolean,
) {
    // The select-account option is not a real account. It opens the custom dropdown and clears the
    // id until a custom account is picked.
    if (id == selectAccountOptionId) {
        showCustomAccountDropdown.value = true
        nameState.value = selectAccountLabel
        idState.value = null
        suggestedErrorMessage.value = ""
    } else {
        // A real account was chosen, so leave custom mode and drop any custom name and both error
        // messages.
        showCustomAccountDropdown.value = false
        customAccountName.value = ""
        idState.value = id
        nameState.value = name
        suggestedErrorMessage.value = ""
        customErrorMessage.value = ""
    }
}

private fun defaultAccountSuggestionSelected(
    itemsSnapshot: List<SimpleListItem>,
    showCustomAccountDropdown: MutableState<Boolean>,
    customAccountName: MutableState<String>,
    idState: MutableState<Long?>,
    nameState: MutableState<String>,
    customErrorMessage: MutableState<String>,
    suggestedErrorMessage: MutableState<String>,
    selectAccountLabel: String,
    id: Long,
    @Suppress("UNUSED_PARAMETER") taxCode: String,
    accountingName: String,
    @Suppress("UNUSED_PARAMETER") accountingCode: Any?,
    @Suppress("UNUSED_PARAMETER") isAccountSelected: Boolean,
) {
    // Only the given snapshot of suggestions is searched; a match fills the main field with the
    // suggested item's name.
    val suggestedItem = itemsSnapshot.firstOrNull { it.id == id }
    if (suggestedItem != null) {
        showCustomAccountDropdown.value = false
        customAccountName.value = ""
        idState.value = id
        nameState.value = suggestedItem.name
        customErrorMessage.value = ""
        suggestedErrorMessage.value = ""
    } else {
        // The id is not among the suggestions, so it is kept as a custom account. Its name goes
        // into the custom field while the main field keeps the select-account label. The custom
        // dropdown's visibility is left as it is.
        idState.value = id
        customAccountName.value = accountingName
        nameState.value = selectAccountLabel
        customErrorMessage.value = ""
        suggestedErrorMessage.value = ""
    }
}

private fun LazyGridScope.invoiceTabGrid(
    switches: List<InvoiceSwitchState>,
    defaultContactId: MutableState<Long?>,
    defaultContactName: MutableState<String>,
) {
    items(switches.size) { index ->
        val switchState = switches[index]
        CheckableCard(
            title = stringResource(switchState.labelRes),
            icon = switchState.icon,
            checked = switchState.state.value,
            onCheckedChange = { switchState.state.value = it }
        )
    }
    item {
        CustomDropdownMenuBox(
            label = stringResource(TextKey.default_contact),
            leadingIcon = PhosphorIcons.Duotone.User,
            itemId = defaultContactId.value,
            dropdownType = DropdownType.CONTACTS,
            onItemSelected = { id, _, name, _, _ ->
                defaultContactId.value = id
                defaultContactName.value = name
            },
            onResetClick = {
                defaultContactId.value = null
                defaultContactName.value = ""
            },
        )
    }
}
