/*
 * Holds the editable form state for one inventory balance row as Compose MutableState fields, so
 * composables that read them recompose on change. Quantity and unit price use TextFieldValue,
 * which keeps cursor and selection with the text.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.balance

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.text.input.TextFieldValue

/**
 * Only id has no default and must be supplied; the other fields start as null, empty text, or an
 * empty error message.
 */
internal data class InventoryBalanceRowSheetState(
    override val id: MutableState<Long?>,
    val productError: MutableState<String> = mutableStateOf(""),
    val productId: MutableState<Long?> = mutableStateOf(null),
    val productName: MutableState<String> = mutableStateOf(""),
    val accountingCode: MutableState<Long?> = mutableStateOf(null),
    val unit: MutableState<String> = mutableStateOf(""),
    val barcode: MutableState<String> = mutableStateOf(""),
    val code: MutableState<String> = mutableStateOf(""),
    val quantity: MutableState<TextFieldValue> = mutableStateOf(TextFieldValue("")),
    val quantityError: MutableState<String> = mutableStateOf(""),
    val unitPrice: MutableState<TextFieldValue> = mutableStateOf(TextFieldValue("")),
    val unitPriceError: MutableState<String> = mutableStateOf(""),
) : BalanceRowSheetState
