/*
 * Hands registerOnSave a callback that reads saveDefaultAccountsAction only when it runs, so
 * whichever action is current at save time gets called.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.setting

import androidx.compose.runtime.State

/** Registers the Default Accounts save action. */
@Suppress("FunctionName")
internal class DefaultAccountsTabSaveRegistration(
    private val registerOnSave: (() -> Unit) -> Unit,
    private val saveDefaultAccountsAction: State<() -> Unit>
) {
    operator fun invoke() {
        registerOnSave {
            saveDefaultAccountsAction.value.invoke()
        }
    }
}
