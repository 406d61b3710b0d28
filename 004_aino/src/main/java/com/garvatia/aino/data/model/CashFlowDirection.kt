/*
 * Enum with two directions a cash flow can take: receive or payment.
 */
package com.garvatia.aino.data.model

enum class CashFlowDirection {
    RECEIVE,
    PAYMENT
}
