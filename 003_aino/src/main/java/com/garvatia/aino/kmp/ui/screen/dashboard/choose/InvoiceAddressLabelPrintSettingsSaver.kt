/*
 * Acts as a `suspend (PrintInvoiceAddressLabelRequest) -> Unit` callback that writes the request,
 * serialized by localJson, as a string preference under the key given to the constructor.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.choose

import com.garvatia.aino.data.model.PrintInvoiceAddressLabelRequest
import com.garvatia.aino.platform.PreferencesHelper
import com.garvatia.aino.utils.localJson

/** Persists the last-used print settings for invoice address labels, without its items. */
internal class InvoiceAddressLabelPrintSettingsSaver(
    private val preferencesHelper: PreferencesHelper,
    private val settingsPreferenceKey: String
) : suspend (PrintInvoiceAddressLabelRequest) -> Unit {
    override suspend fun invoke(request: PrintInvoiceAddressLabelRequest) {
        // Every call on one instance targets the same key; the encoded copy has invoiceIds emptied
        // while the passed request stays as it is.
        preferencesHelper.setString(
            settingsPreferenceKey,
            localJson.encodeToString(
                PrintInvoiceAddressLabelRequest.serializer(),
                request.copy(invoiceIds = arrayListOf())
            )
        )
    }
}
