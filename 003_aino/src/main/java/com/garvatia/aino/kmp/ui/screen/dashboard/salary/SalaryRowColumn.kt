/*
 * A salary table column with the given width whose title is fixed text and which is never printed.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.salary

import androidx.compose.runtime.Composable
import com.garvatia.aino.kmp.ui.model.TableColumn

internal class SalaryRowColumn(
    title: String,
    override val width: Int,
    override val increaseWidth: Boolean = false,
) : TableColumn {

    /**
     * The title text is returned as given, with no lookup.
     */
    override val titleKey: @Composable () -> String = { title }

    override val print: Boolean = false
}
