/*
 * Acts as a `suspend (PrintInvoiceRequest) -> Unit` callback that stores the request as localJson
 * text under settingsPreferenceKey.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.choose

import com.garvatia.aino.data.model.PrintInvoiceRequest
import com.garvatia.aino.platform.PreferencesHelper
import com.garvatia.aino.utils.localJson

/** Persists the last-used print settings for an invoice (items are not saved). */
internal class InvoicePrintSettingsSaver(
    private val preferencesHelper: PreferencesHelper,
    private val settingsPreferenceKey: String
) : suspend (PrintInvoiceRequest) -> Unit {
    override suspend fun invoke(request: PrintInvoiceRequest) {
        // Encoding runs on a copy whose invoiceIds is a new empty ArrayList, so the selected
        // invoice ids are not part of the stored string.
        preferencesHelper.setString(
            settingsPreferenceKey,
            localJson.encodeToString(
                PrintInvoiceRequest.serializer(),
                request.copy(invoiceIds = arrayListOf())
            )
        )
    }
}
