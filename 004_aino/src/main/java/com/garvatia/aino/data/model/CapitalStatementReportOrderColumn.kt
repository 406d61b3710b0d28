/*
 * Sort options for the report: four columns, each ascending or descending, exposed as OrderColumn.
 */
package com.garvatia.aino.data.model

enum class CapitalStatementReportOrderColumn : OrderColumn {
    DATE_ASC,
    DATE_DESC,
    PERSON_ASC,
    PERSON_DESC,
    DESCRIPTION_ASC,
    DESCRIPTION_DESC,
    AMOUNT_ASC,
    AMOUNT_DESC
}
