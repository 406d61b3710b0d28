/*
 * Lists the capital statement report's filters, each with its label, its input kind and a cap on
 * typed length. The shown entries line up with the report table's columns except Order, which has
 * no filter.
 */
package com.garvatia.aino.kmp.ui.model.columns

import androidx.compose.runtime.Composable
import com.garvatia.aino.data.model.FilterFiledType
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.model.Filter
import com.garvatia.aino.kmp.ui.model.FilterListType
import com.garvatia.aino.kmp.ui.utils.stringResource

/**
 * Column filters of the capital statement report; OrderColumn is hidden and set by the sort menu.
 */
enum class CapitalStatementReportFilter(
    override val titleKey: @Composable () -> String,
    override val list: List<FilterListType> = arrayListOf(),
    override val visibility: Boolean = true,
    override val filterType: FilterFiledType = FilterFiledType.NONE,
    override val maxLength: Int = 100,
) : Filter {
    /**
     * The empty title goes with the entry being hidden.
     */
    OrderColumn(titleKey = { "" }, visibility = false),
    Date({ stringResource(TextKey.date) }, filterType = FilterFiledType.DATE),
    Person({ stringResource(TextKey.person) }, filterType = FilterFiledType.TEXT),
    /**
     * The only field that takes 200 characters; every other keeps the default 100.
     */
    Description({ stringResource(TextKey.details) }, filterType = FilterFiledType.TEXT, maxLength = 200),
    Amount({ stringResource(TextKey.amount) }, filterType = FilterFiledType.PRICE),
}
