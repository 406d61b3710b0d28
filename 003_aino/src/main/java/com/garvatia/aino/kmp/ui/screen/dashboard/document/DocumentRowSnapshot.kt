/*
 * Holds a serializable snapshot of one document row: its account, detail references, description,
 * debtor and creditor text fields, and an error string per field.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.document

import kotlinx.serialization.Serializable

/**
 * Only id lacks a default, so decoding accepts input that omits any other property and fills it
 * with the default shown.
 */
@Serializable
private data class DocumentRowSnapshot(
    val id: Long,
    val accountId: Long? = null,
    val accountName: String = "",
    val accountError: String = "",
    val detailType: String? = null,
    val detailName: String = "",
    val productId: Long? = null,
    val contactId: Long? = null,
    val sourceId: Long? = null,
    val detailError: String = "",
    val description: DocumentTextFieldSnapshot = DocumentTextFieldSnapshot(),
    val debtor: DocumentTextFieldSnapshot = DocumentTextFieldSnapshot(),
    val creditor: DocumentTextFieldSnapshot = DocumentTextFieldSnapshot(),
    val debtorError: String = "",
    val creditorError: String = ""
)
