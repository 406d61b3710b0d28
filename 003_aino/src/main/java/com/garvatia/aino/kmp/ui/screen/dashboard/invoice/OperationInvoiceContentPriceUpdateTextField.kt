/*
 * A function object of type (FieldStates, Decimal) -> Unit that forwards both arguments unchanged
 * to operationInvoiceContentUpdateTextField.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.invoice

import com.garvatia.aino.kmp.ui.component.FieldStates
import io.github.kormium.decimal.Decimal

@Suppress("ClassName", "FunctionName")
private object OperationInvoiceContentPriceUpdateTextField : (FieldStates, Decimal) -> Unit {
    override fun invoke(p1: FieldStates, p2: Decimal) {
        operationInvoiceContentUpdateTextField(p1, p2)
    }
}
