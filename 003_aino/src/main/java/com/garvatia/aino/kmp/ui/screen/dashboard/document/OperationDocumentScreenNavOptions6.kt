/*
 * Sets launchSingleTop on navigation, reusing a destination already at the top instead of
 * duplicating it.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.document

import androidx.navigation.NavOptionsBuilder

private object OperationDocumentScreenNavOptions6 : (NavOptionsBuilder) -> Unit {
    override fun invoke(builder: NavOptionsBuilder) {
        builder.launchSingleTop = true
    }
}
