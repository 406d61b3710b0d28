/*
 * Sharing each column's title lambda keeps every sort label identical to its table header, since
 * both call the same lambda.
 */
package com.garvatia.aino.kmp.ui.model.columns

import androidx.compose.runtime.Composable
import com.garvatia.aino.data.model.CapitalStatementReportOrderColumn
import com.garvatia.aino.data.model.OrderColumn
import com.garvatia.aino.kmp.ui.model.TableSort

/**
 * Each entry pairs an ascending and a descending CapitalStatementReportOrderColumn, titled as the
 * CapitalStatementReportColumn of the same name.
 */
enum class CapitalStatementReportSort(
    override val titleKey: @Composable () -> String,
    override val sortASC: OrderColumn,
    override val sortDESC: OrderColumn,
) : TableSort {
    /**
     * The # column has no entry here, so the order number cannot be chosen as a sort.
     */
    Date(
        CapitalStatementReportColumn.Date.titleKey,
        CapitalStatementReportOrderColumn.DATE_ASC,
        CapitalStatementReportOrderColumn.DATE_DESC
    ),
    Person(
        CapitalStatementReportColumn.Person.titleKey,
        CapitalStatementReportOrderColumn.PERSON_ASC,
        CapitalStatementReportOrderColumn.PERSON_DESC
    ),
    Description(
        CapitalStatementReportColumn.Description.titleKey,
        CapitalStatementReportOrderColumn.DESCRIPTION_ASC,
        CapitalStatementReportOrderColumn.DESCRIPTION_DESC
    ),
    Amount(
        CapitalStatementReportColumn.Amount.titleKey,
        CapitalStatementReportOrderColumn.AMOUNT_ASC,
        CapitalStatementReportOrderColumn.AMOUNT_DESC
    ),
}
