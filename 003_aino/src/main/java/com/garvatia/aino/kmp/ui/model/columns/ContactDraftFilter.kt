/*
 * Lists the filter fields for the contact draft table, reusing each title lambda from
 * ContactDraftColumn so filter labels match the column headers. Each entry sets its input type and
 * an optional character limit.
 */
package com.garvatia.aino.kmp.ui.model.columns

import androidx.compose.runtime.Composable
import com.garvatia.aino.data.model.FilterFiledType
import com.garvatia.aino.kmp.ui.model.Filter
import com.garvatia.aino.kmp.ui.model.FilterListType

enum class ContactDraftFilter(
    override val titleKey: @Composable () -> String,
    override val list: List<FilterListType> = arrayListOf(),
    override val visibility: Boolean = true,
    override val filterType: FilterFiledType = FilterFiledType.NONE,
    override val maxLength:Int=100
) : Filter {
    /**
     * This entry is hidden and has an empty title; Date has no filter entry at all.
     */
    OrderColumn({ "" }, visibility = false),
    Number(ContactDraftColumn.Number.titleKey, filterType = FilterFiledType.NUMBER),
    /**
     * Character limits differ: Description allows 200, Person allows 150, and the other entries
     * keep the default of 100.
     */
    Description(ContactDraftColumn.Description.titleKey, filterType = FilterFiledType.TEXT,maxLength=200),
    Person(ContactDraftColumn.Person.titleKey, filterType = FilterFiledType.TEXT,maxLength=150),
    Amount(ContactDraftColumn.Amount.titleKey, filterType = FilterFiledType.PRICE),
    Project(ContactDraftColumn.Project.titleKey, filterType = FilterFiledType.TEXT),
}
