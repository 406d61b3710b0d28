/*
 * Serializable snapshot of a contact form, holding its request data together with a list of bank
 * account snapshots.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.content

import com.garvatia.aino.data.model.ContactOperationRequest
import kotlinx.serialization.Serializable

@Serializable
internal data class ContactFormSnapshot(
    val data: ContactOperationRequest,
    val bankAccounts: List<BankAccountSnapshot>
)
