/*
 * Declares the user log table filters, reusing the matching column titles. User, Title and
 * Description are text fields with their own length limits, and Operation is a searchable list
 * built by userLogOperationFilterList.
 */
package com.garvatia.aino.kmp.ui.model.columns

import androidx.compose.runtime.Composable
import com.garvatia.aino.data.model.FilterFiledType
import com.garvatia.aino.kmp.ui.model.Filter
import com.garvatia.aino.kmp.ui.model.FilterListType

/**
 * Defaults are an empty list, visible, type NONE and maxLength 100. Every entry sets its own
 * filterType.
 */
enum class UserLogFilter(
    override val titleKey: @Composable () -> String,
    override val list: List<FilterListType> = arrayListOf(),
    override val visibility: Boolean = true,
    override val filterType: FilterFiledType = FilterFiledType.NONE,
    override val maxLength: Int = 100,
) : Filter {
    User(
        UserLogColumn.User.titleKey,
        filterType = FilterFiledType.TEXT,
        maxLength = 150,
    ),
    /**
     * The option list is built once, when the enum entries are created.
     */
    Operation(
        UserLogColumn.Operation.titleKey,
        list = userLogOperationFilterList(),
        filterType = FilterFiledType.SEARCHABLE_LIST,
    ),
    Title(
        UserLogColumn.Title.titleKey,
        filterType = FilterFiledType.TEXT,
        maxLength = 255,
    ),
    Description(
        UserLogColumn.Description.titleKey,
        filterType = FilterFiledType.TEXT,
        maxLength = 255,
    ),
}
