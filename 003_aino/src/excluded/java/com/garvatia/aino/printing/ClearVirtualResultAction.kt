/*
 * Adapts a ThermalPrinterState to a no-argument callback that calls clearVirtualResult on it.
 */
package com.garvatia.aino.printing

private class ClearVirtualResultAction(
    private val state: ThermalPrinterState
) : () -> Unit {
    override fun invoke() {
        state.clearVirtualResult()
    }
}
