/*
 * Forwards a cash-flow list request to BusinessApiService.getCashFlowData with the direction and
 * the business and financial-year ids. It returns the raw HttpResponse unread, which
 * readCashFlowList then decodes.
 */
package com.garvatia.aino.kmp.data.repository

import com.garvatia.aino.data.model.CashFlowDirection
import com.garvatia.aino.data.model.CashFlowListRequest
import com.garvatia.aino.data.remote.api.BusinessApiService

import io.ktor.client.statement.HttpResponse

suspend fun fetchCashFlow(
    direction: CashFlowDirection,
    service: BusinessApiService,
    currentBusinessId: Long,
    currentFinancialYearId: Long,
    request: CashFlowListRequest
): HttpResponse {
    return service.getCashFlowData(
        direction,
        currentBusinessId,
        currentFinancialYearId,
        request
    )
}
