/*
 * Keys a cheque tab by direction and optional status, compared by value.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.CashFlowDirection
import com.garvatia.aino.data.model.ChequeStatus

data class ChequeTabKey(
    val direction: CashFlowDirection,
    val type: ChequeStatus?,
)
