/*
 * Lists the waste invoice columns that can be sorted and pairs each one with InvoiceOrderColumn
 * values for ascending and descending order. Titles come from WasteInvoiceColumn, so the sort
 * options match the table headers.
 */
package com.garvatia.aino.kmp.ui.model.columns

import androidx.compose.runtime.Composable

import com.garvatia.aino.data.model.InvoiceOrderColumn
import com.garvatia.aino.data.model.OrderColumn
import com.garvatia.aino.kmp.ui.model.TableSort

/**
 * WasteInvoiceColumn's Select and Order have no entry here, so those columns cannot be sorted. To
 * make a column sortable, add an entry with its own pair of InvoiceOrderColumn values.
 */
enum class WasteInvoiceSort(
    override val titleKey: @Composable () -> String,
    override val sortASC: OrderColumn,
    override val sortDESC: OrderColumn
) : TableSort {
    /**
     * Each entry's ASC and DESC values name the same field, so changing direction keeps the sorted
     * field the same.
     */
    DocumentNumber(
        titleKey = WasteInvoiceColumn.DocumentNumber.titleKey,
        sortASC = InvoiceOrderColumn.DOCUMENT_NUMBER_ASC,
        sortDESC = InvoiceOrderColumn.DOCUMENT_NUMBER_DESC
    ),
    InvoiceNumber(
        titleKey = WasteInvoiceColumn.InvoiceNumber.titleKey,
        sortASC = InvoiceOrderColumn.INVOICE_NUMBER_ASC,
        sortDESC = InvoiceOrderColumn.INVOICE_NUMBER_DESC
    ),
    Date(
        titleKey = WasteInvoiceColumn.Date.titleKey,
        sortASC = InvoiceOrderColumn.DATE_ASC,
        sortDESC = InvoiceOrderColumn.DATE_DESC
    ),
    Description(
        titleKey = WasteInvoiceColumn.Description.titleKey,
        sortASC = InvoiceOrderColumn.DESCRIPTION_ASC,
        sortDESC = InvoiceOrderColumn.DESCRIPTION_DESC
    ),
    TotalPrice(
        titleKey = WasteInvoiceColumn.TotalPrice.titleKey,
        sortASC = InvoiceOrderColumn.TOTAL_PRICE_ASC,
        sortDESC = InvoiceOrderColumn.TOTAL_PRICE_DESC
    ),
    Project(
        titleKey = WasteInvoiceColumn.Project.titleKey,
        sortASC = InvoiceOrderColumn.PROJECT_ASC,
        sortDESC = InvoiceOrderColumn.PROJECT_DESC
    ),
}
