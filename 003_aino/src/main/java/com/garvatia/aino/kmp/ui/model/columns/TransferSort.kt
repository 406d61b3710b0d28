/*
 * Maps each sortable transfer column to the two TransferOrderColumn values for ascending and
 * descending order, both held as the general OrderColumn type that TableSort requires. Titles come
 * from TransferColumn, so a sort option shows the same text as its column header. Select and Order
 * have no entry here, so only the ten data columns have sort options in this enum.
 */
package com.garvatia.aino.kmp.ui.model.columns

import androidx.compose.runtime.Composable
import com.garvatia.aino.data.model.OrderColumn
import com.garvatia.aino.data.model.TransferOrderColumn
import com.garvatia.aino.kmp.ui.model.TableSort

enum class TransferSort(
    override val titleKey: @Composable () -> String,
    override val sortASC: OrderColumn,
    override val sortDESC: OrderColumn
) : TableSort {
    /**
     * Entry names match those in TransferColumn and TransferFilter one for one, so the same name
     * identifies a column, its filter and its sort across all three enums.
     */
    Number(
        titleKey = TransferColumn.Number.titleKey,
        sortASC = TransferOrderColumn.NUMBER_ASC,
        sortDESC = TransferOrderColumn.NUMBER_DESC
    ),
    DocumentNumber(
        titleKey = TransferColumn.DocumentNumber.titleKey,
        sortASC = TransferOrderColumn.DOCUMENT_NUMBER_ASC,
        sortDESC = TransferOrderColumn.DOCUMENT_NUMBER_DESC
    ),
    Date(
        titleKey = TransferColumn.Date.titleKey,
        sortASC = TransferOrderColumn.DATE_ASC,
        sortDESC = TransferOrderColumn.DATE_DESC
    ),
    Description(
        titleKey = TransferColumn.Description.titleKey,
        sortASC = TransferOrderColumn.DESCRIPTION_ASC,
        sortDESC = TransferOrderColumn.DESCRIPTION_DESC
    ),
    From(
        titleKey = TransferColumn.From.titleKey,
        sortASC = TransferOrderColumn.FROM_ASC,
        sortDESC = TransferOrderColumn.FROM_DESC
    ),
    /**
     * The order-column constants put the side before the word reference, so ReferenceFrom pairs
     * with FROM_REFERENCE_ASC and FROM_REFERENCE_DESC. ReferenceTo follows the same pattern below.
     */
    ReferenceFrom(
        titleKey = TransferColumn.ReferenceFrom.titleKey,
        sortASC = TransferOrderColumn.FROM_REFERENCE_ASC,
        sortDESC = TransferOrderColumn.FROM_REFERENCE_DESC
    ),
    To(
        titleKey = TransferColumn.To.titleKey,
        sortASC = TransferOrderColumn.TO_ASC,
        sortDESC = TransferOrderColumn.TO_DESC
    ),
    ReferenceTo(
        titleKey = TransferColumn.ReferenceTo.titleKey,
        sortASC = TransferOrderColumn.TO_REFERENCE_ASC,
        sortDESC = TransferOrderColumn.TO_REFERENCE_DESC
    ),
    AmountPrice(
        titleKey = TransferColumn.AmountPrice.titleKey,
        sortASC = TransferOrderColumn.AMOUNT_PRICE_ASC,
        sortDESC = TransferOrderColumn.AMOUNT_PRICE_DESC
    ),
    Project(
        titleKey = TransferColumn.Project.titleKey,
        sortASC = TransferOrderColumn.PROJECT_ASC,
        sortDESC = TransferOrderColumn.PROJECT_DESC
    )
}
