/*
 * Saves the print request first and then passes the chosen print type and the same request to
 * onDone, which is reached only after onSaveRequest returns.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.salary

import com.garvatia.aino.data.model.PrintSalaryRequest
import com.garvatia.aino.kmp.ui.model.PrintType

internal suspend fun runSalaryPrintContentAction(
    onSaveRequest: suspend (PrintSalaryRequest) -> Unit,
    request: PrintSalaryRequest,
    onDone: (PrintType, PrintSalaryRequest) -> Unit,
    action: PrintType,
) {
    onSaveRequest(request)
    onDone(action, request)
}
