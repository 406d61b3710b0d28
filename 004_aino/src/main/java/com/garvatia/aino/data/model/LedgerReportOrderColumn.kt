/*
 * Lists the ledger report's sort orders as ascending and descending pairs for nine columns, so a
 * new sortable column needs both entries.
 */
package com.garvatia.aino.data.model

enum class LedgerReportOrderColumn: OrderColumn {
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
    CREDITOR_DESC,
    BALANCE_ASC,
    BALANCE_DESC,
    DIAGNOSIS_ASC,
    DIAGNOSIS_DESC
}
