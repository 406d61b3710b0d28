/*
 * Immutable shareholder row: contact id, name, Decimal percent, and accounting code defaulting to
 * zero.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import io.github.kormium.decimal.Decimal

data class ShareholderUiItem(
    val contactId: Long,
    val accountingCode: Long = 0L,
    val name: String,
    val percent: Decimal,
)
