/*
 * Wraps a UserLogOperation as a filter option whose title is the operation's localized text.
 */
package com.garvatia.aino.kmp.ui.model.columns

import androidx.compose.runtime.Composable
import com.garvatia.aino.data.model.UserLogOperation
import com.garvatia.aino.kmp.ui.model.FilterListType
import com.garvatia.aino.kmp.ui.model.localizedTitle

internal class UserLogOperationFilterListType(
    private val operation: UserLogOperation,
) : FilterListType {
    override val titleKey: @Composable () -> String = { operation.localizedTitle() }

    /**
     * Returns the constant's name rather than its displayed title, so this text does not change
     * with the language.
     */
    override fun toString(): String = operation.name
}
