/*
 * Names the four tax classifications that can apply to a contact.
 */
package com.garvatia.aino.data.model

enum class ContactTaxType {
    REGISTERED_TAXPAYER,
    ARTICLE_81_INDIVIDUAL,
    NON_REGISTERED_PERSON,
    FINAL_CONSUMER
}
