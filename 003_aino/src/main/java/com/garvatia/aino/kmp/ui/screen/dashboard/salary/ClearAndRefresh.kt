/*
 * Clears the view model's salary detail, then runs the caller's refresh callback.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.salary

import com.garvatia.aino.kmp.ui.viewmodel.SalaryViewModel

internal suspend fun clearAndRefresh(
    viewModel: SalaryViewModel,
    refresh: () -> Unit
) {
    viewModel.clearSalaryDetail()
    refresh()
}
