/*
 * Describes one filter for the invoice trade report, keyed by an InvoiceTradeReportField and
 * implementing Filter.
 */
package com.garvatia.aino.kmp.ui.model.columns

import androidx.compose.runtime.Composable
import com.garvatia.aino.data.model.FilterFiledType
import com.garvatia.aino.kmp.ui.model.Filter
import com.garvatia.aino.kmp.ui.model.FilterListType
import io.github.kormium.decimal.Decimal

/**
 * Defaults give an empty option list, visible, FilterFiledType.NONE, a 100-character limit and a
 * zero numeric maximum.
 */
data class InvoiceTradeFilterOption(
    val field: InvoiceTradeReportField,
    override val titleKey: @Composable () -> String,
    override val list: List<FilterListType> = arrayListOf(),
    override val visibility: Boolean = true,
    override val filterType: FilterFiledType = FilterFiledType.NONE,
    override val maxLength: Int = 100,
    override val maxNumberValue: Decimal = Decimal.ZERO,
): Filter
