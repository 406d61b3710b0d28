package com.garvatia.aino.kmp.ui.screen.dashboard.content

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.garvatia.aino.utils.localJson
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

/**
 * Unknown keys in a saved payload are skipped instead of failing the decode, and fields holding
 * default values are still written, so a restored row doesn't rely on the class defaults.
 */
private val contactOperationStateJson = Json {
    ignoreUnknownKeys = true
    encodeDefaults = true
}

// Bank account rows are saved as a JSON string; a payload that can't be decoded restores an empty list.
internal val contactBankAccountsSaver = formStringSaver(
    save = { rows: SnapshotStateList<BankAccountFormState> ->
        contactOperationStateJson.encodeToString(
            ListSerializer(BankAccountStateSnapshot.serializer()),
            rows.map { it.toStateSnapshot() }
        )
    },
    restore = { encoded: String ->
        val restoredRows = runCatching {
            // Any decode or mapping failure is caught and yields an empty list, so a bad payload
            // drops every row rather than failing the restore.
            contactOperationStateJson.decodeFromString(
                ListSerializer(BankAccountStateSnapshot.serializer()),
                encoded
            ).map { item -> item.toFormState() }
        }.getOrDefault(emptyList())
        mutableStateListOf<BankAccountFormState>().apply {
            addAll(restoredRows)
        }
    }
)

// A missing snapshot is saved as an empty string; blank or undecodable input restores a null snapshot.
internal val contactFormSnapshotSaver = formStringSaver(
    save = { state: MutableState<ContactFormSnapshot?> ->
        state.value?.let { snapshot ->
            localJson.encodeToString(ContactFormSnapshot.serializer(), snapshot)
        }.orEmpty()
    },
    restore = { encoded: String ->
        mutableStateOf(
            encoded
                .takeIf { it.isNotBlank() }
                ?.let { payload ->
                    runCatching {
                        // A decode error gives null, the same result as a blank string.
                        localJson.decodeFromString(ContactFormSnapshot.serializer(), payload)
                    }.getOrNull()
                }
        )
    }
)
