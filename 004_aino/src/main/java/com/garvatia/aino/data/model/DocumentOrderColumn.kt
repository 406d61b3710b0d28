/*
 * Sort choices for document lists, usable wherever an OrderColumn is expected; each sortable field
 * comes as both an ascending and a descending entry.
 */
package com.garvatia.aino.data.model

enum class DocumentOrderColumn : OrderColumn {
    LOCK_ASC,
    LOCK_DESC,
    NUMBER_ASC,
    NUMBER_DESC,
    REFERENCE_ASC,
    REFERENCE_DESC,
    DATE_ASC,
    DATE_DESC,
    DESCRIPTION_ASC,
    DESCRIPTION_DESC,
    AMOUNT_PRICE_ASC,
    AMOUNT_PRICE_DESC,
    STATUS_ASC,
    STATUS_DESC,
    MANUAL_ASC,
    MANUAL_DESC,
    PROJECT_ASC,
    PROJECT_DESC,
}
