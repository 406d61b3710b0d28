/*
 * Wraps a PrinterViewModel as a two-argument function that forwards each name and profile to
 * editPrinter.
 */
package com.garvatia.aino.printing

import com.garvatia.aino.kmp.ui.viewmodel.PrinterViewModel

private class EditPrinterAction(
    private val viewModel: PrinterViewModel
) : (String, PrinterProfile) -> Unit {
    override fun invoke(name: String, profile: PrinterProfile) {
        viewModel.editPrinter(name, profile)
    }
}
