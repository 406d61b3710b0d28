package com.garvatia.aino.kmp.ui.screen.dashboard.setting

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.garvatia.aino.data.model.AccountItemResponse
import com.garvatia.aino.data.model.AccountKey
import com.garvatia.aino.data.model.PreferenceItemResponse
import com.garvatia.aino.data.model.PreferenceKey
import com.garvatia.aino.kmp.ui.model.SimpleListItem

// Rebuilds the list with one item per key that has a matching account, in key order.
private fun SnapshotStateList<SimpleListItem>.updateAccountItems(
    accountsKey: List<AccountKey>,
    accounts: List<AccountItemResponse>,
) {
    // Cleared first so items from an earlier call never remain.
    clear()
    // Keys with no matching account are skipped; if several accounts share a key, only the first
    // is used.
    accountsKey.forEach { key ->
        accounts.find { it.accountKey == key }?.let { account ->
            add(
                SimpleListItem(
                    id = account.id,
                    key = key.name,
                    title = account.name,
                )
            )
        }
    }
}

// Sets each name state to the name of the account whose id is selected, or "" if none matches.
private fun updateAccountNames(
    accountItems: List<AccountItemResponse>,
    selections: List<Pair<MutableState<Long?>, MutableState<String>>>,
) {
    // An unmatched id clears the name instead of keeping the old one.
    selections.forEach { (idState, nameState) ->
        nameState.value = idState.value?.let { accountId ->
            accountItems.firstOrNull { it.id == accountId }?.name
        } ?: ""
    }
}

// Loads the stored account id for each selection and resolves its account name.
private fun applyPreferenceSelections(
    preferences: Map<PreferenceKey, PreferenceItemResponse>,
    accountItems: List<AccountItemResponse>,
    targets: List<PreferenceSelection>,
) {
    // A missing preference or a value that is not a whole number, such as "abc", gives a null id
    // and an empty name.
    targets.forEach { selection ->
        val id = preferences.valueOf(selection.key)?.toLongOrNull()
        // The id is stored even when no account matches it, so the selection keeps the saved id
        // while its name shows empty.
        selection.idState.value = id
        selection.nameState.value = id?.let { accountId ->
            accountItems.firstOrNull { it.id == accountId }?.name
        } ?: ""
    }
}

private fun Map<PreferenceKey, PreferenceItemResponse>.valueOf(key: PreferenceKey): String? = this[key]?.value
