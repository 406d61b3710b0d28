/*
 * Lists six invoice kinds and, unlike InvoiceTradeReportType, has no @Serializable annotation.
 */
package com.garvatia.aino.data.model

enum class InvoiceType {
    INVENTORY,
    PURCHASE,
    RETURN_FROM_SALE,
    SALE,
    RETURN_FROM_PURCHASE,
    WASTE,
}
