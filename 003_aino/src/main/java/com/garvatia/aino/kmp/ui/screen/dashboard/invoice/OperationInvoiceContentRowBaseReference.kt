/*
 * A function object that returns operationInvoiceContentRowBase for the row it is given.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.invoice

import io.github.kormium.decimal.Decimal

@Suppress("ClassName", "FunctionName")
private object OperationInvoiceContentRowBaseReference : (InvoiceRowState) -> Decimal {
    override fun invoke(p1: InvoiceRowState): Decimal = operationInvoiceContentRowBase(p1)
}
