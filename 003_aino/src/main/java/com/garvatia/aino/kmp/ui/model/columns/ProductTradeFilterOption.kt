/*
 * Pairs a product trade report field with Filter settings, defaulting to visible, no filter type,
 * a 100-character limit and a zero numeric maximum.
 */
package com.garvatia.aino.kmp.ui.model.columns

import androidx.compose.runtime.Composable
import com.garvatia.aino.data.model.FilterFiledType
import com.garvatia.aino.kmp.ui.model.Filter
import com.garvatia.aino.kmp.ui.model.FilterListType
import io.github.kormium.decimal.Decimal

/**
 * Data-class equality also compares the titleKey lambda, so separate lambda instances make options
 * unequal.
 */
data class ProductTradeFilterOption(
    val field: ProductTradeReportField,
    override val titleKey: @Composable () -> String,
    override val list: List<FilterListType> = ArrayList(),
    override val visibility: Boolean = true,
    override val filterType: FilterFiledType = FilterFiledType.NONE,
    override val maxLength: Int = 100,
    override val maxNumberValue: Decimal = Decimal.ZERO,
) : Filter
