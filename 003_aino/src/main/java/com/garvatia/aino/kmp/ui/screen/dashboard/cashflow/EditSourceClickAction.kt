/*
 * Click handler that passes its stored index to the edit-source callback when invoked.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.cashflow

private class EditSourceClickAction(
    private val onEditSourceClick: (Int) -> Unit,
    private val index: Int,
) : () -> Unit {
    override fun invoke() {
        onEditSourceClick(index)
    }
}
