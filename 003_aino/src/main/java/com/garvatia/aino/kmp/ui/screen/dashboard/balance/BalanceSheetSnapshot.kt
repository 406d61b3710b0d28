/*
 * Records the state of one balance entry as a single flat, serializable value. A required kind
 * string sits beside optional fields for a selection, a contact, two bank choices, a product, an
 * account with its detail, and debtor and creditor amounts. Every other field has a default of
 * null or an empty string, so a snapshot only needs kind plus the fields that apply to it.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.balance

import kotlinx.serialization.Serializable

/**
 * The generated kotlinx.serialization serializer lets missing fields decode to their defaults. It
 * also needs BalanceTextSnapshot to be serializable, because each text input is stored as one of
 * those nested values.
 */
@Serializable
internal data class BalanceSheetSnapshot(
    val kind: String,
    val id: Long? = null,
    val dropdownSourceType: String? = null,
    val contactType: String? = null,
    val selectedId: Long? = null,
    val selectedName: String = "",
    val accountingCode: Long? = null,
    val selectionError: String = "",
    val amount: BalanceTextSnapshot? = null,
    val contactId: Long? = null,
    val contactName: String = "",
    val contactNameError: String = "",
    val number: BalanceTextSnapshot? = null,
    val sayyadNumber: BalanceTextSnapshot? = null,
    val bankId: Long? = null,
    val bankName: String = "",
    val bankAccountingCode: Long? = null,
    val bankImage: String? = null,
    val bankError: String = "",
    val branch: BalanceTextSnapshot? = null,
    val date: BalanceTextSnapshot? = null,
    val flowBankId: Long? = null,
    val flowBankName: String = "",
    val flowBankAccountingCode: Long? = null,
    val flowBankError: String = "",
    val transferDate: BalanceTextSnapshot? = null,
    val productId: Long? = null,
    val productName: String = "",
    val productError: String = "",
    val unit: String = "",
    val barcode: String = "",
    val code: String = "",
    val quantity: BalanceTextSnapshot? = null,
    val unitPrice: BalanceTextSnapshot? = null,
    val accountId: Long? = null,
    val accountName: String = "",
    val accountError: String = "",
    val detailType: String? = null,
    val detailName: String = "",
    val sourceId: Long? = null,
    val detailError: String = "",
    val description: BalanceTextSnapshot? = null,
    val debtor: BalanceTextSnapshot? = null,
    val creditor: BalanceTextSnapshot? = null,
)
