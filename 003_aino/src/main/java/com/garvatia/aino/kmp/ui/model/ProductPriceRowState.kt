/*
 * Holds one editable price row whose title and price sit in Compose MutableState holders, so edits
 * update the row in place, while id and parentId may be null.
 */
package com.garvatia.aino.kmp.ui.model

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.TextFieldValue

data class ProductPriceRowState(
    val key: String,
    val id: Long? = null,
    val parentId: Long? = null,
    val title: MutableState<TextFieldValue>,
    val price: MutableState<TextFieldValue>
)
