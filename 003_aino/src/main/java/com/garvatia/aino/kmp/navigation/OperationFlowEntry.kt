/*
 * Groups fixed string keys that name the kinds of operation flow.
 */
package com.garvatia.aino.kmp.navigation

object OperationFlowEntry {
    const val INVOICE = "invoice"
    const val RECEIVE = "receive"
    const val PAYMENT = "payment"
    const val TRANSFER = "transfer"
    const val SALARY = "salary"
    const val DOCUMENT = "document"
}
