/*
 * Pairs each sortable contact draft field with an ascending and a descending variant, exposed
 * through the OrderColumn interface.
 */
package com.garvatia.aino.data.model

enum class ContactDraftOrderColumn : OrderColumn {
    DATE_ASC,
    DATE_DESC,
    NUMBER_ASC,
    NUMBER_DESC,
    DESCRIPTION_ASC,
    DESCRIPTION_DESC,
    PERSON_ASC,
    PERSON_DESC,
    AMOUNT_ASC,
    AMOUNT_DESC,
    PROJECT_ASC,
    PROJECT_DESC
}
