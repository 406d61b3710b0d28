/*
 * Defines six sort columns, each with an ascending and a descending entry, as OrderColumn values.
 */
package com.garvatia.aino.data.model

enum class SalaryOrderColumn : OrderColumn {
    NUMBER_ASC,
    NUMBER_DESC,
    DOCUMENT_NUMBER_ASC,
    DOCUMENT_NUMBER_DESC,
    DATE_ASC,
    DATE_DESC,
    DESCRIPTION_ASC,
    DESCRIPTION_DESC,
    AMOUNT_PRICE_ASC,
    AMOUNT_PRICE_DESC,
    PROJECT_ASC,
    PROJECT_DESC,
}
