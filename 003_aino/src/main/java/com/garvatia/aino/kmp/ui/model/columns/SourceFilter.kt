/*
 * Defines the filter fields for the source list. Each entry supplies a composable title, an input
 * type, a visibility flag and a length cap through Filter. Any parameter an entry omits keeps the
 * constructor default.
 */
package com.garvatia.aino.kmp.ui.model.columns

import androidx.compose.runtime.Composable
import com.garvatia.aino.data.model.FilterFiledType
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.model.Filter
import com.garvatia.aino.kmp.ui.model.FilterListType
import com.garvatia.aino.kmp.ui.utils.stringResource

enum class SourceFilter(
    override val titleKey: @Composable () -> String,
    override val list: List<FilterListType> = arrayListOf(),
    override val visibility: Boolean = true,
    override val filterType: FilterFiledType = FilterFiledType.NONE,
    override val maxLength: Int = 100,
) : Filter {
    Name(titleKey = { stringResource(TextKey.name) }, filterType = FilterFiledType.TEXT, maxLength = 50),
    /**
     * Hidden, with a blank title; it keeps type NONE and maxLength 100.
     */
    SourceType(titleKey = { "" }, visibility = false)
}
