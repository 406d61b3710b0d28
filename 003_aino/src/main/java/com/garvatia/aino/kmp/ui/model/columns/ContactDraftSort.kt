/*
 * Maps each sortable contact draft column to its title and to the pair of ContactDraftOrderColumn
 * values used for ascending and descending order. Titles come from ContactDraftColumn, so each
 * sort option reads the same as its header.
 */
package com.garvatia.aino.kmp.ui.model.columns

import androidx.compose.runtime.Composable
import com.garvatia.aino.data.model.ContactDraftOrderColumn
import com.garvatia.aino.data.model.OrderColumn
import com.garvatia.aino.kmp.ui.model.TableSort

enum class ContactDraftSort(
    override val titleKey: @Composable () -> String,
    override val sortASC: OrderColumn,
    override val sortDESC: OrderColumn,
) : TableSort {
    /**
     * Order has no sort entry, while Date can still be sorted even though it has no filter.
     */
    Date(ContactDraftColumn.Date.titleKey, ContactDraftOrderColumn.DATE_ASC, ContactDraftOrderColumn.DATE_DESC),
    Number(ContactDraftColumn.Number.titleKey, ContactDraftOrderColumn.NUMBER_ASC, ContactDraftOrderColumn.NUMBER_DESC),
    Description(ContactDraftColumn.Description.titleKey, ContactDraftOrderColumn.DESCRIPTION_ASC, ContactDraftOrderColumn.DESCRIPTION_DESC),
    Person(ContactDraftColumn.Person.titleKey, ContactDraftOrderColumn.PERSON_ASC, ContactDraftOrderColumn.PERSON_DESC),
    Amount(ContactDraftColumn.Amount.titleKey, ContactDraftOrderColumn.AMOUNT_ASC, ContactDraftOrderColumn.AMOUNT_DESC),
    /**
     * Each entry passes the ASC value first and the DESC value second, matching the order of the
     * sortASC and sortDESC parameters.
     */
    Project(ContactDraftColumn.Project.titleKey, ContactDraftOrderColumn.PROJECT_ASC, ContactDraftOrderColumn.PROJECT_DESC),
}
