/*
 * Draws one signature field row in a lazy grid by index. It wires the row's callbacks to the
 * field's signature and stamp image states. Drawing a signature goes through two mutable states
 * owned by the caller.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.setting

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class SignatureFieldItem(
    private val items: List<SignatureFieldState>,
    private val pickImage: (PreferenceImageState) -> Unit,
    private val showSignatureDrawDialog: MutableState<Boolean>,
    private val onViewImage: (PreferenceImageState) -> Unit,
    private val activeSignatureImageState: MutableState<PreferenceImageState?>,
) {

    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        // The grid scope is unused, and index must be within items.
        val field = items[index]
        SignatureFieldRow(
            field,
            { pickImage(field.signatureImage) },
            {
                // Records which image the draw dialog edits, then raises the flag that shows it.
                activeSignatureImageState.value = field.signatureImage
                showSignatureDrawDialog.value = true
            },
            { field.signatureImage.clear() },
            onViewImage,
            { pickImage(field.stampImage) },
            { field.stampImage.clear() },
            onViewImage,
        )
    }
}
