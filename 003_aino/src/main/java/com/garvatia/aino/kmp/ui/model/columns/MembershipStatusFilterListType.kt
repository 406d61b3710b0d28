/*
 * Maps the status filter choices to localized labels. ALL means no status constraint.
 */
package com.garvatia.aino.kmp.ui.model.columns

import androidx.compose.runtime.Composable
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.model.FilterListType
import com.garvatia.aino.kmp.ui.utils.stringResource

enum class MembershipStatusFilterListType : FilterListType {
    ALL,
    ACTIVE,
    INACTIVE;

    /**
     * The label is chosen by switching on this, so each new entry needs a branch.
     */
    override val titleKey: @Composable () -> String
        get() = {
            when (this) {
                ALL -> stringResource(TextKey.all)
                ACTIVE -> stringResource(TextKey.active)
                INACTIVE -> stringResource(TextKey.inactive)
            }
        }
}
