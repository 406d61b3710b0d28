package com.garvatia.aino.kmp.ui.screen.dashboard.choose

import com.garvatia.aino.data.model.PrintAccountingDocumentRequest
import com.garvatia.aino.platform.PreferencesHelper
import com.garvatia.aino.utils.localJson

/**
 * Persists the last-used print settings for an accounting document: the request with its `items`
 * replaced by an empty list.
 */
internal class AccountingDocumentPrintSettingsSaver(
    private val preferencesHelper: PreferencesHelper,
    private val settingsPreferenceKey: String
) : suspend (PrintAccountingDocumentRequest) -> Unit {
    /**
     * Each call replaces whatever was stored under settingsPreferenceKey.
     */
    override suspend fun invoke(request: PrintAccountingDocumentRequest) {
        // Only a copy loses its items, so the caller's request is unchanged and no items are
        // stored.
        preferencesHelper.setString(
            settingsPreferenceKey,
            localJson.encodeToString(
                PrintAccountingDocumentRequest.serializer(),
                request.copy(documentIds = arrayListOf())
            )
        )
    }
}
