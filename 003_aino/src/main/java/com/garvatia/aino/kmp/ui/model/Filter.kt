/*
 * Describes one filter: composable title, list entries, visibility, field type and input limits.
 */
package com.garvatia.aino.kmp.ui.model

import androidx.compose.runtime.Composable

import com.garvatia.aino.data.model.FilterFiledType

import io.github.kormium.decimal.Decimal

interface Filter {
    val titleKey: @Composable () -> String
    val list: List<FilterListType>
    val visibility: Boolean
    val filterType: FilterFiledType
    /**
     * Implementers that don't override these get a 100-character limit, Decimal.ZERO maximum and
     * non-digit-only text.
     */
    val maxLength: Int get() = 100
    val maxNumberValue: Decimal get() = Decimal.ZERO
    val textDigitsOnly: Boolean get() = false
}
