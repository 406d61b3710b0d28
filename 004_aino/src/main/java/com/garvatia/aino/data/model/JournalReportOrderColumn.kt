/*
 * Names seven journal report columns, each with an ascending and a descending constant, as
 * OrderColumn values.
 */
package com.garvatia.aino.data.model

enum class JournalReportOrderColumn : OrderColumn {
    DATE_ASC,
    DATE_DESC,
    DOCUMENT_NUMBER_ASC,
    DOCUMENT_NUMBER_DESC,
    ACCOUNT_ASC,
    ACCOUNT_DESC,
    DETAIL_ASC,
    DETAIL_DESC,
    DESCRIPTION_ASC,
    DESCRIPTION_DESC,
    DEBTOR_ASC,
    DEBTOR_DESC,
    CREDITOR_ASC,
    CREDITOR_DESC
}
