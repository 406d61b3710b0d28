/*
 * Maps each sortable salary column to a pair of SalaryOrderColumn values, one for ascending and
 * one for descending order. Titles come from SalaryColumn, so a sort option shows the same label
 * as its header. The Select and Order columns have no entry, so they offer no sort option.
 */
package com.garvatia.aino.kmp.ui.model.columns

import androidx.compose.runtime.Composable
import com.garvatia.aino.data.model.OrderColumn
import com.garvatia.aino.data.model.SalaryOrderColumn
import com.garvatia.aino.kmp.ui.model.TableSort

enum class SalarySort(
    override val titleKey: @Composable () -> String,
    override val sortASC: OrderColumn,
    override val sortDESC: OrderColumn
) : TableSort {

    /**
     * Each entry's ascending and descending values must name the same field, or switching the
     * direction would change the sort key.
     */
    Number(SalaryColumn.Number.titleKey, SalaryOrderColumn.NUMBER_ASC, SalaryOrderColumn.NUMBER_DESC),
    DocumentNumber(SalaryColumn.DocumentNumber.titleKey, SalaryOrderColumn.DOCUMENT_NUMBER_ASC, SalaryOrderColumn.DOCUMENT_NUMBER_DESC),
    Date(SalaryColumn.Date.titleKey, SalaryOrderColumn.DATE_ASC, SalaryOrderColumn.DATE_DESC),
    Description(SalaryColumn.Description.titleKey, SalaryOrderColumn.DESCRIPTION_ASC, SalaryOrderColumn.DESCRIPTION_DESC),
    AmountPrice(SalaryColumn.AmountPrice.titleKey, SalaryOrderColumn.AMOUNT_PRICE_ASC, SalaryOrderColumn.AMOUNT_PRICE_DESC),
    Project(SalaryColumn.Project.titleKey, SalaryOrderColumn.PROJECT_ASC, SalaryOrderColumn.PROJECT_DESC),
}
