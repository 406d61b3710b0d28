/*
 * Pairs a salary row with its position and a numeric key.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.salary

import com.garvatia.aino.data.model.SalaryRowRequest

internal data class SalaryDisplayRow(val index: Int, val value: SalaryRowRequest, val key: Long)
