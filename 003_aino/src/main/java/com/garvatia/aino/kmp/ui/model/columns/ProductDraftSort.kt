/*
 * Maps each sortable product draft column to its ascending and descending ProductDraftOrderColumn
 * values. Titles come from ProductDraftColumn so that sort labels match the table headers. Order
 * has no entry, so it offers no sort choice.
 */
package com.garvatia.aino.kmp.ui.model.columns

import androidx.compose.runtime.Composable
import com.garvatia.aino.data.model.OrderColumn
import com.garvatia.aino.data.model.ProductDraftOrderColumn
import com.garvatia.aino.kmp.ui.model.TableSort

/**
 * sortASC and sortDESC are typed as the general OrderColumn, so each ProductDraftOrderColumn value
 * is exposed through the TableSort interface.
 */
enum class ProductDraftSort(
    override val titleKey: @Composable () -> String,
    override val sortASC: OrderColumn,
    override val sortDESC: OrderColumn,
) : TableSort {
    /**
     * Each entry pairs the _ASC and _DESC constants of the same field, and swapping them would
     * reverse that column's sort direction.
     */
    Date(
        titleKey = ProductDraftColumn.Date.titleKey,
        sortASC = ProductDraftOrderColumn.DATE_ASC,
        sortDESC = ProductDraftOrderColumn.DATE_DESC
    ),
    Description(
        titleKey = ProductDraftColumn.Description.titleKey,
        sortASC = ProductDraftOrderColumn.DESCRIPTION_ASC,
        sortDESC = ProductDraftOrderColumn.DESCRIPTION_DESC
    ),
    Person(
        titleKey = ProductDraftColumn.Person.titleKey,
        sortASC = ProductDraftOrderColumn.PERSON_ASC,
        sortDESC = ProductDraftOrderColumn.PERSON_DESC
    ),
    Input(
        titleKey = ProductDraftColumn.Input.titleKey,
        sortASC = ProductDraftOrderColumn.INPUT_ASC,
        sortDESC = ProductDraftOrderColumn.INPUT_DESC
    ),
    Output(
        titleKey = ProductDraftColumn.Output.titleKey,
        sortASC = ProductDraftOrderColumn.OUTPUT_ASC,
        sortDESC = ProductDraftOrderColumn.OUTPUT_DESC
    ),
    Amount(
        titleKey = ProductDraftColumn.Amount.titleKey,
        sortASC = ProductDraftOrderColumn.AMOUNT_ASC,
        sortDESC = ProductDraftOrderColumn.AMOUNT_DESC
    );
}
