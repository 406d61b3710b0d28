package com.garvatia.aino.kmp.navigation

/**
 * Unknown start keys fall back to OperationInvoice; routes other than OperationFlow come back
 * unchanged.
 */
internal fun Routes.operationStartDestination(): Routes = when (this) {
    is Routes.OperationFlow -> when (start) {
        "document" -> Routes.OperationDocument()
        "receive" -> Routes.OperationReceive(cashFlowType = cashFlowType)
        "payment" -> Routes.OperationPayment(cashFlowType = cashFlowType)
        "transfer" -> Routes.OperationTransfer()
        "salary" -> Routes.OperationSalary()
        else -> Routes.OperationInvoice()
    }

    else -> this
}
