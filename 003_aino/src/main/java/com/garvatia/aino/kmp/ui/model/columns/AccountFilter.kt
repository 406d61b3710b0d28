/*
 * Account filter fields implementing Filter, where every entry keeps the defaults: visible, filter
 * type NONE, and an empty-string title.
 */
package com.garvatia.aino.kmp.ui.model.columns

import androidx.compose.runtime.Composable
import com.garvatia.aino.data.model.FilterFiledType
import com.garvatia.aino.kmp.ui.model.Filter
import com.garvatia.aino.kmp.ui.model.FilterListType

/**
 * Each entry's constructor call evaluates mutableListOf() again, so every entry gets its own list
 * and changes to one do not reach the others.
 */
enum class AccountFilter(
    override val titleKey: @Composable () -> String,
    override val list: MutableList<FilterListType> = mutableListOf(),
    override val visibility: Boolean = true,
    override val filterType: FilterFiledType = FilterFiledType.NONE,
) : Filter {
    Name(titleKey = { "" }),
    AccountKey(titleKey = { "" }),
    DetailType(titleKey = { "" }),
    ExcludeAccountKey(titleKey = { "" })
}
