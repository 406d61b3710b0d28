/*
 * Lets a ThermalPrinterState be passed as a (PrinterConnection) -> Unit that forwards to
 * selectConnection.
 */
package com.garvatia.aino.printing

import kotlin.jvm.internal.FunctionReferenceImpl

// Bound reference to ThermalPrinterState.selectConnection(PrinterConnection).
private class ThermalSelectConnectionFunction(
    receiver: Any,
) : FunctionReferenceImpl(1, receiver, ThermalPrinterState::class.java, "selectConnection", "selectConnection(Lcom/garvatia/aino/printing/PrinterConnection;)V", 0),
    (PrinterConnection) -> Unit {
    /**
     * A receiver that is not a ThermalPrinterState fails here with ClassCastException.
     */
    override fun invoke(p1: PrinterConnection) {
        (this.receiver as ThermalPrinterState).selectConnection(p1)
    }
}
