/*
 * Maps the invitation filter choices to BusinessInvite values and to localized labels. ALL carries
 * a null invite, meaning no invitation constraint, and null selects the "all" label.
 */
package com.garvatia.aino.kmp.ui.model.columns

import androidx.compose.runtime.Composable
import com.garvatia.aino.data.model.BusinessInvite
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.model.FilterListType
import com.garvatia.aino.kmp.ui.utils.stringResource

enum class MembershipInvitationFilterListType(private val invite: BusinessInvite?) : FilterListType {
    ALL(null),
    INVITED(BusinessInvite.INVITED),
    ACCEPTED(BusinessInvite.ACCEPTED),
    REJECTED(BusinessInvite.REJECTED);

    /**
     * A new lambda is built on each read; it resolves text only when invoked in composition.
     */
    override val titleKey: @Composable () -> String
        get() = {
            when (invite) {
                null -> stringResource(TextKey.all)
                // INVITED is labelled with the pending_invitation text.
                BusinessInvite.INVITED -> stringResource(TextKey.pending_invitation)
                BusinessInvite.ACCEPTED -> stringResource(TextKey.accepted)
                BusinessInvite.REJECTED -> stringResource(TextKey.rejected)
            }
        }
}
