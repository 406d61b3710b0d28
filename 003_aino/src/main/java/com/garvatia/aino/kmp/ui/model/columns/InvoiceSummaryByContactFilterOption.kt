/*
 * Describes one filter for a column of the per-contact invoice summary table, pairing the targeted
 * column with the Filter properties.
 */
package com.garvatia.aino.kmp.ui.model.columns

import androidx.compose.runtime.Composable

import com.garvatia.aino.data.model.FilterFiledType
import com.garvatia.aino.kmp.ui.model.Filter
import com.garvatia.aino.kmp.ui.model.FilterListType

import io.github.kormium.decimal.Decimal

/**
 * Only field and titleKey are required; the rest default to a visible NONE-type filter with no
 * choices, a 100-character limit and a zero numeric limit.
 */
data class InvoiceSummaryByContactFilterOption(
    val field: com.garvatia.aino.kmp.ui.model.columns.InvoiceSummaryByContactField,
    override val titleKey: @Composable () -> String,
    override val list: List<FilterListType> = mutableListOf(),
    override val visibility: Boolean = true,
    override val filterType: FilterFiledType = FilterFiledType.NONE,
    override val maxLength: Int = 100,
    override val maxNumberValue: Decimal = Decimal.ZERO,
    override val textDigitsOnly: Boolean = false
): Filter
