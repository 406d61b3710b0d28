/*
 * Acts as a `suspend (PrintCashFlowReceiptRequest) -> Unit` callback: each call serializes the
 * request with localJson and stores the text through preferencesHelper under
 * settingsPreferenceKey.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.choose

import com.garvatia.aino.data.model.PrintCashFlowReceiptRequest
import com.garvatia.aino.platform.PreferencesHelper
import com.garvatia.aino.utils.localJson

/** Persists the last-used print settings for a cash-flow receipt, without its items. */
internal class CashFlowReceiptPrintSettingsSaver(
    private val preferencesHelper: PreferencesHelper,
    private val settingsPreferenceKey: String
) : suspend (PrintCashFlowReceiptRequest) -> Unit {
    override suspend fun invoke(request: PrintCashFlowReceiptRequest) {
        // `copy` builds a separate request, so the stored JSON has an empty cashFlowIds list while
        // the caller's request keeps its ids.
        preferencesHelper.setString(
            settingsPreferenceKey,
            localJson.encodeToString(
                PrintCashFlowReceiptRequest.serializer(),
                request.copy(cashFlowIds = arrayListOf())
            )
        )
    }
}
