/*
 * Models a stacked snackbar entry with an id and show duration, holding either fixed text with an
 * optional action or a composable given a dismiss callback.
 */
package com.garvatia.aino.kmp.ui.component.snackbar.internal

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnackbarDuration

@Stable
sealed class StackedSnackbarData(
    open val id: Long,
    val showDuration: StackedSnackbarDuration,
) {
    /**
     * The duration argument is passed up as showDuration, so both always hold the same value.
     */
    data class Normal(
        override val id: Long,
        val type: Type,
        val title: String,
        val description: String? = null,
        val actionTitle: String? = null,
        val action: (() -> Unit)? = null,
        val duration: StackedSnackbarDuration = StackedSnackbarDuration.Short,
    ) : StackedSnackbarData(id, duration)

    /**
     * Content draws itself and receives a callback that dismisses this snackbar.
     */
    data class Custom(
        override val id: Long,
        val content: @Composable (dismissSnackbar: () -> Unit) -> Unit,
        val duration: StackedSnackbarDuration = StackedSnackbarDuration.Short,
    ) : StackedSnackbarData(id, duration)
}
