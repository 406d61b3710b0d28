/*
 * Contract a table column implements to supply its title, width and print settings.
 */
package com.garvatia.aino.kmp.ui.model

import androidx.compose.runtime.Composable

interface TableColumn {
    /**
     * The title is a composable lambda, so it can only be invoked during composition.
     */
    val titleKey: @Composable (() -> String)
    val width: Int
    val increaseWidth: Boolean
    val print: Boolean
    val printId: Int? get() = null
    val showTitleInVertical: Boolean get() = true
}
