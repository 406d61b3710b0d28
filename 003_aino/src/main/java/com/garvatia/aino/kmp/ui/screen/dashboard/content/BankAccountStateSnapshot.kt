/*
 * Serializable snapshot of one bank account's form: a required id plus four field snapshots, each
 * defaulting to a default-constructed ContactFieldSnapshot.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.content

import kotlinx.serialization.Serializable

/**
 * When decoding, id must be present, while any missing field snapshot falls back to its default.
 */
@Serializable
internal data class BankAccountStateSnapshot(
    val id: Long,
    val bankField: ContactFieldSnapshot = ContactFieldSnapshot(),
    val accountNumberField: ContactFieldSnapshot = ContactFieldSnapshot(),
    val cardNumberField: ContactFieldSnapshot = ContactFieldSnapshot(),
    val shebaField: ContactFieldSnapshot = ContactFieldSnapshot(),
)
