/*
 * Describes the filter fields for groups, with one entry per field. Each entry carries a label, an
 * option list, a visibility flag, an input kind and a maximum length, and constructor defaults
 * fill whatever an entry omits.
 */
package com.garvatia.aino.kmp.ui.model.columns

import androidx.compose.runtime.Composable
import com.garvatia.aino.data.model.FilterFiledType
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.model.Filter
import com.garvatia.aino.kmp.ui.model.FilterListType
import com.garvatia.aino.kmp.ui.utils.stringResource
import io.github.kormium.decimal.Decimal

enum class GroupFilter(
    override val titleKey: @Composable () -> String,
    override val list: MutableList<FilterListType> = mutableListOf(),
    override val visibility: Boolean = true,
    override val filterType: FilterFiledType = FilterFiledType.NONE,
    override val maxLength: Int = 100
) : Filter {
    GroupType(titleKey = { "" }, visibility = false),
    /**
     * Name is a text field capped at 40 characters instead of the default 100.
     */
    Name(titleKey = { stringResource(TextKey.name) }, filterType = FilterFiledType.TEXT, maxLength = 40),
    ;

    /**
     * These overrides, and the one below, only return the Filter interface defaults and add no
     * group-specific limits.
     */
    override val maxNumberValue: Decimal
        get() = super.maxNumberValue

    override val textDigitsOnly: Boolean
        get() = super.textDigitsOnly
}
