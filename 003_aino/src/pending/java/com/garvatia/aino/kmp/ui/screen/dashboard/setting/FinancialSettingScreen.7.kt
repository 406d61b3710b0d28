package com.garvatia.aino.kmp.ui.screen.dashboard.setting

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.ListStar
import com.garvatia.aino.data.model.AccountItemResponse
import com.garvatia.aino.data.model.AccountKey
import com.garvatia.aino.data.model.DetailType
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.CustomDropdownMenuBox
import com.garvatia.aino.kmp.ui.component.DropdownType
import com.garvatia.aino.kmp.ui.model.SimpleListItem
import com.garvatia.aino.kmp.ui.utils.stringResource

/**
 * Account picker that offers the suggested items plus a trailing "select account" entry. Picking
 * that entry opens a second, full account dropdown. A null idState means no account is chosen.
 */
@Composable
private fun DefaultAccountDropdown(
    label: TextKey,
    items: SnapshotStateList<SimpleListItem>,
    idState: MutableState<Long?>,
    nameState: MutableState<String>,
    accountItems: List<AccountItemResponse>,
    accountsKey: List<AccountKey>,
    detailTypes: List<DetailType>? = null,
    registerValidator: (validator: () -> Boolean) -> Unit,
    unregisterValidator: (validator: () -> Boolean) -> Unit,
    refreshTrigger: Int,
) {
    val selectOptionLabel = stringResource(TextKey.select_account)
    // Id of the "select account" entry. It must not match any real item id, or picking that item
    // would open the second dropdown instead of selecting it.
    val selectOptionValue = -1L

    val newAccountDropDownVisibility = rememberSaveable { mutableStateOf(false) }
    val newAccountNameState = rememberSaveable { mutableStateOf("") }
    val items2ErrorMessage = rememberSaveable { mutableStateOf("") }
    val newAccountErrorMessage = rememberSaveable { mutableStateOf("") }
    val requiredMessage = stringResource(TextKey.required_field)

    // A plain copy, so the effects below restart when the list contents change.
    val currentItems = items.toList()
    val itemsWithSelectOption = remember { mutableStateListOf<SimpleListItem>() }

    // Keep select option item in list
    LaunchedEffect(currentItems, selectOptionLabel) {
        // Rebuilt on every change so the "select account" entry always stays last.
        itemsWithSelectOption.clear()
        itemsWithSelectOption.addAll(currentItems)
        itemsWithSelectOption.add(
            SimpleListItem(
                id = selectOptionValue,
                name = selectOptionLabel,
            ),
        )
    }

    // Syncs both pickers with an id set from outside. If the id is not among the suggestions, the
    // second dropdown shows it. A null id matches nothing and leaves the states as they are.
    LaunchedEffect(currentItems, idState.value, refreshTrigger) {
        val currentId = idState.value
        val foundItem = currentItems.firstOrNull { it.id == currentId }
        if (currentId != null && foundItem == null) {
            newAccountDropDownVisibility.value = true
            nameState.value = selectOptionLabel
            newAccountNameState.value =
                accountItems.find { it.id == currentId }?.name.orEmpty()
        } else if (foundItem != null) {
            newAccountDropDownVisibility.value = false
            newAccountNameState.value = ""
            nameState.value = foundItem.name
        }
    }


    // Remembered without keys so the same instance is kept. Register and unregister then get one
    // reference. The MutableStates are read on each call, but requiredMessage is captured once.
    val validateAccount = remember {
        {
            // Fails only when no id is set. The error goes on whichever picker is visible.
            when(idState.value){
                null -> {
                    // No account selected
                    if (newAccountDropDownVisibility.value) {
                        newAccountErrorMessage.value = requiredMessage
                        items2ErrorMessage.value = ""
                    } else {
                        items2ErrorMessage.value = requiredMessage
                        newAccountErrorMessage.value = ""
                    }

                    false
                }
                else -> {
                    // An account is selected
                    if (newAccountDropDownVisibility.value) {
                        newAccountErrorMessage.value = ""
                        items2ErrorMessage.value = ""
                    } else {
                        items2ErrorMessage.value = ""
                        newAccountErrorMessage.value = ""
                    }

                    true
                }
            }
        }
    }

    // Keyed on the stable lambda, so it registers once while in composition and unregisters on
    // leave.
    DisposableEffect(validateAccount) {
        registerValidator(validateAccount)
        onDispose {
            unregisterValidator(validateAccount)
        }
    }

    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        CustomDropdownMenuBox(
            modifier = Modifier.fillMaxWidth(),
            label = stringResource(label),
            prefixIcon = PhosphorIcons.Duotone.ListStar,
            items = itemsWithSelectOption,
            itemSelected = nameState.value,
            error = items2ErrorMessage.value,
            onItemClick = { id, name, _, _, _ ->
                if (id == selectOptionValue) {
                    newAccountDropDownVisibility.value = true
                    nameState.value = selectOptionLabel
                    // Clearing the id makes validation fail until an account is picked below.
                    idState.value = null
                } else {
                    newAccountDropDownVisibility.value = false
                    nameState.value = name
                    idState.value = id
                }
                items2ErrorMessage.value = ""
                newAccountNameState.value = ""
                newAccountErrorMessage.value = ""
            }
        )
        // Show the account picker for a custom account
        if (newAccountDropDownVisibility.value) {
            CustomDropdownMenuBox(
                modifier = Modifier.fillMaxWidth(),
                label = stringResource(TextKey.account),
                prefixIcon = PhosphorIcons.Duotone.ListStar,
                selectedId = idState.value,
                dropDownType = DropdownType.ACCOUNTS,
                error = newAccountErrorMessage.value,
                accountsKey = accountsKey,
                detailTypes = detailTypes,
                onItemClick = { id, name, _, _, _ ->
                       val suggestedItem = currentItems.firstOrNull { it.id == id }
                       if (suggestedItem != null) {
                           newAccountDropDownVisibility.value = false
                           newAccountNameState.value = ""
                           idState.value = id
                           nameState.value = suggestedItem.name
                       } else {
                           newAccountNameState.value = name
                           idState.value = id
                           // Otherwise the first picker keeps the "select account" label while the
                           // second holds the choice.
                           nameState.value = selectOptionLabel
                       }
                       newAccountErrorMessage.value = ""
                       items2ErrorMessage.value = ""
                    },
                clearSelectedItem = {
                    idState.value = null
                    newAccountNameState.value = ""
                    newAccountErrorMessage.value = ""
                }
            )
        }
    }
}
