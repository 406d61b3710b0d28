package com.garvatia.aino.kmp.ui.screen.dashboard.salary

import com.garvatia.aino.kmp.ui.viewmodel.SalaryViewModel

/** Calls [loadForm] with the captured source id and view model. */
private class LoadFormCallback(
    private val sourceId: Long?,
    private val viewModel: SalaryViewModel,
) : () -> Unit {
    /**
     * Both arguments are fixed at construction; a different sourceId needs a new instance.
     */
    override fun invoke() = loadForm(sourceId, viewModel)
}
