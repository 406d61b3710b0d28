/*
 * Enumerates seven kinds of cash flow transaction source or target.
 */
package com.garvatia.aino.data.model

enum class CashFlowTransactionType {
    BANK,
    CASH,
    WALLET,
    CONTACT,
    CHEQUE,
    CHEQUE_SPENT,
    ACCOUNT
}
