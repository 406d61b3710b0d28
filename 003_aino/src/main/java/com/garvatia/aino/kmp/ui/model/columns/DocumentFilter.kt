/*
 * Defines the filters offered for a document table, each giving a composable title, an optional
 * list, a visibility flag, a field type and a maximum input length. Five entries reuse the title
 * lambdas of the matching DocumentColumn constants, so a filter and its column show the same
 * label.
 */
package com.garvatia.aino.kmp.ui.model.columns

import androidx.compose.runtime.Composable
import com.garvatia.aino.data.model.FilterFiledType
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.model.Filter
import com.garvatia.aino.kmp.ui.model.FilterListType
import com.garvatia.aino.kmp.ui.utils.stringResource

enum class DocumentFilter(
    override val titleKey: @Composable () -> String,
    override val list: List<FilterListType> = arrayListOf(),
    override val visibility: Boolean = true,
    override val filterType: FilterFiledType = FilterFiledType.NONE,
    override val maxLength: Int = 100
) : Filter {

    /**
     * These two entries are hidden, have blank titles and keep the default NONE field type.
     */
    OrderColumn(titleKey = { "" }, visibility = false),
    Status(titleKey = { "" }, visibility = false),
    Lock(titleKey = { stringResource(TextKey.lock) }, filterType = FilterFiledType.BOOLEAN),
    Number(titleKey = DocumentColumn.Number.titleKey, filterType = FilterFiledType.NUMBER),
    Reference(titleKey = DocumentColumn.Reference.titleKey, filterType = FilterFiledType.NUMBER),
    Date(titleKey = DocumentColumn.Date.titleKey, filterType = FilterFiledType.DATE),
    /**
     * Description allows 200 characters, while every other entry keeps the default of 100.
     */
    Description(titleKey = DocumentColumn.Description.titleKey, filterType = FilterFiledType.TEXT, maxLength = 200),
    AmountPrice(titleKey = DocumentColumn.AmountPrice.titleKey, filterType = FilterFiledType.PRICE),
    Project(titleKey = DocumentColumn.Project.titleKey, filterType = FilterFiledType.TEXT)
}
