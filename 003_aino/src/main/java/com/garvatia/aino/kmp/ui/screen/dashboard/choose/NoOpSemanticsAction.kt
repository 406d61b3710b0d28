/*
 * A file-private semantics lambda that ignores its receiver and sets no properties.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.choose

import androidx.compose.ui.semantics.SemanticsPropertyReceiver

private data object NoOpSemanticsAction : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(receiver: SemanticsPropertyReceiver) = Unit
}
