/*
 * Saves the chosen invoice submit action as the default from a coroutine. It writes the action's
 * name as a string under the invoice default-submit-action preference key.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.invoice

import com.garvatia.aino.data.model.PreferencesFKeys
import com.garvatia.aino.kmp.ui.model.PopUpItem
import com.garvatia.aino.platform.PreferencesHelper

internal suspend fun setInvoiceDefaultSubmitAction(
    preferencesHelper: PreferencesHelper,
    preferencesFKeys: PreferencesFKeys,
    action: PopUpItem,
) {
    preferencesHelper.setString(
        preferencesFKeys.invoiceOperationDefaultSubmitAction,
        action.name,
    )
}
