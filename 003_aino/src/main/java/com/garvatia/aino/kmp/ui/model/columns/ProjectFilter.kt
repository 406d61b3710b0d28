/*
 * Defines the filters for the project list, which here is only a text filter on the name.
 */
package com.garvatia.aino.kmp.ui.model.columns

import androidx.compose.runtime.Composable
import com.garvatia.aino.data.model.FilterFiledType
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.model.Filter
import com.garvatia.aino.kmp.ui.model.FilterListType
import com.garvatia.aino.kmp.ui.utils.stringResource

enum class ProjectFilter(
    override val titleKey: @Composable () -> String,
    override val list: List<FilterListType> = listOf(),
    override val visibility: Boolean = true,
    override val filterType: FilterFiledType = FilterFiledType.NONE,
) :
    Filter {
    /**
     * The title comes from the `name` text key, not from a column enum. The entry keeps the
     * defaults of an empty list and visible.
     */
    Name(
        { stringResource(TextKey.name) },
        filterType = FilterFiledType.TEXT
    ),
}
