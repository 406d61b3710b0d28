/*
 * Decodes the response body with Ktor's body() as CashFlowListDataResponse and returns just its
 * cashFlowList.
 */
package com.garvatia.aino.kmp.data.repository

import com.garvatia.aino.data.model.CashFlowItemResponse
import com.garvatia.aino.data.model.CashFlowListDataResponse

import io.ktor.client.call.body
import io.ktor.client.statement.HttpResponse

suspend fun readCashFlowList(response: HttpResponse): List<CashFlowItemResponse> {
    return response.body<CashFlowListDataResponse>().cashFlowList
}
