/*
 * Lists the membership table's columns in declaration order, each with a title lambda and a width
 * in the table's units. The title lambda calls stringResource only when invoked inside
 * composition. The filter and sort enums in this package reuse these same lambdas, so a column,
 * its filter and its sort show one label.
 */
package com.garvatia.aino.kmp.ui.model.columns

import androidx.compose.runtime.Composable
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.model.TableColumn
import com.garvatia.aino.kmp.ui.utils.stringResource

enum class MembershipColumn(
    override val titleKey: @Composable (() -> String),
    override val width: Int,
    override val increaseWidth: Boolean = false,
    override val print: Boolean = true,
) : TableColumn {
    /**
     * Name is the only entry that sets increaseWidth; every entry keeps the default print = true.
     */
    Name(
        titleKey = { stringResource(TextKey.name) },
        width = 180,
        increaseWidth = true
    ),
    Phone(
        titleKey = { stringResource(TextKey.mobile) },
        width = 140
    ),
    Type(
        titleKey = { stringResource(TextKey.user_type) },
        width = 130
    ),
    Status(
        titleKey = { stringResource(TextKey.status) },
        width = 110
    ),
    Invitation(
        titleKey = { stringResource(TextKey.invitation_status) },
        width = 130
    ),
    LastActivity(
        titleKey = { stringResource(TextKey.last_activity) },
        width = 160
    )
}
