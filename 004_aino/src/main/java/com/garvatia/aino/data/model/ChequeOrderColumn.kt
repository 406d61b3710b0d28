/*
 * Sort orders for cheque lists, with each sortable field appearing once ascending and once
 * descending.
 */
package com.garvatia.aino.data.model

/**
 * Implements OrderColumn, so these values can be passed wherever that interface is expected.
 */
enum class ChequeOrderColumn() : OrderColumn {
    FOLLOW_UP_PRIORITY_ASC,
    FOLLOW_UP_PRIORITY_DESC,
    NUMBER_ASC,
    NUMBER_DESC,
    SAYYAD_NUMBER_ASC,
    SAYYAD_NUMBER_DESC,
    DATE_ASC,
    DATE_DESC,
    AMOUNT_PRICE_ASC,
    AMOUNT_PRICE_DESC,
    CONTACT_NAME_ASC,
    CONTACT_NAME_DESC,
    BANK_ASC,
    BANK_DESC,
    BRANCH_ASC,
    BRANCH_DESC,
    STATUS_ASC,
    STATUS_DESC,
    RECORD_DATE_ASC,
    RECORD_DATE_DESC,
    PROJECT_ASC,
    PROJECT_DESC
}
