/*
 * Lets a ThermalPrinterState be passed as a () -> Unit; invoke casts the receiver back and calls
 * discover.
 */
package com.garvatia.aino.printing

import kotlin.jvm.internal.FunctionReferenceImpl

// Bound reference to ThermalPrinterState.discover().
private class ThermalDiscoverFunction(
    receiver: Any,
) : FunctionReferenceImpl(0, receiver, ThermalPrinterState::class.java, "discover", "discover()V", 0), () -> Unit {
    override fun invoke() {
        (this.receiver as ThermalPrinterState).discover()
    }
}
