/*
 * Defines the sort options for the debtor/creditor report as an OrderColumn: thirteen columns,
 * each with an ascending entry followed by its descending counterpart.
 */
package com.garvatia.aino.data.model

enum class DebtorCreditorReportOrderColumn : OrderColumn {
    CODE_ASC,
    CODE_DESC,
    CATEGORY_ASC,
    CATEGORY_DESC,
    NAME_ASC,
    NAME_DESC,
    PHONE_ASC,
    PHONE_DESC,
    MOBILE_ASC,
    MOBILE_DESC,
    SUPPLIER_ASC,
    SUPPLIER_DESC,
    CUSTOMER_ASC,
    CUSTOMER_DESC,
    SHAREHOLDER_ASC,
    SHAREHOLDER_DESC,
    EMPLOYEE_ASC,
    EMPLOYEE_DESC,
    DEBTOR_ASC,
    DEBTOR_DESC,
    CREDITOR_ASC,
    CREDITOR_DESC,
    BALANCE_ASC,
    BALANCE_DESC,
    DIAGNOSIS_ASC,
    DIAGNOSIS_DESC,
}
