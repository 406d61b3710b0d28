/*
 * Sort options for transfer lists, usable wherever an OrderColumn is expected; each sortable field
 * has an ascending and a descending constant.
 */
package com.garvatia.aino.data.model

enum class TransferOrderColumn: OrderColumn {
    NUMBER_ASC, NUMBER_DESC,
    DOCUMENT_NUMBER_ASC, DOCUMENT_NUMBER_DESC,
    DATE_ASC, DATE_DESC,
    DESCRIPTION_ASC, DESCRIPTION_DESC,
    FROM_ASC, FROM_DESC,
    FROM_REFERENCE_ASC, FROM_REFERENCE_DESC,
    TO_ASC, TO_DESC,
    TO_REFERENCE_ASC, TO_REFERENCE_DESC,
    AMOUNT_PRICE_ASC, AMOUNT_PRICE_DESC,
    PROJECT_ASC, PROJECT_DESC
}
