/*
 * Semantics lambda that leaves its receiver untouched and adds no properties.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.product

import androidx.compose.ui.semantics.SemanticsPropertyReceiver

private object ClearSemanticsNoOp : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(semantics: SemanticsPropertyReceiver) = Unit
}
