/*
 * Lists the five statuses an invoice can have, declared from DRAFT to RETURNED.
 */
package com.garvatia.aino.data.model

enum class InvoiceStatus {
    DRAFT,
    CONFIRMED,
    CHECKOUT,
    INCOMPLETELY_CHECKOUT,
    RETURNED
}
