/*
 * Wraps an operation form in a keyed composition scope and decides whether the form may be
 * submitted, given saving and detail-loading flags.
 */
package com.garvatia.aino.kmp.ui.component

import androidx.compose.runtime.Composable
import androidx.compose.runtime.key

@Composable
internal fun OperationFormStateScope(
    screenKey: String,
    identityKey: Any?,
    content: @Composable () -> Unit,
) {
    // Changing either key discards everything the content remembered, so a new screen or record
    // starts with fresh form state.
    key(screenKey, identityKey) {
        content()
    }
}

internal fun canSubmitOperationForm(
    isSaving: Boolean,
    requiresLoadedDetail: Boolean,
    isDetailLoading: Boolean,
    hasLoadedDetail: Boolean,
): Boolean {
    if (isSaving) return false
    if (!requiresLoadedDetail) return true
    // Only a finished, successful detail load allows submitting; loading done but nothing loaded
    // gives false.
    return !isDetailLoading && hasLoadedDetail
}
