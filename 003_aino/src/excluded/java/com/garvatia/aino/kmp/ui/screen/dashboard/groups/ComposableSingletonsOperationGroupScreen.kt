package com.garvatia.aino.kmp.ui.screen.dashboard.groups

import androidx.compose.runtime.Composable
import com.garvatia.aino.data.model.GroupType

/**
 * Holds composable lambdas built once and reused on every call.
 */
internal object ComposableSingletonsOperationGroupScreenKt {
    // Group content for contact groups, every other argument left at its default.
    val lambda248402317: @Composable () -> Unit = {
        OperationGroupContent(groupType = GroupType.CONTACT)
    }
}
