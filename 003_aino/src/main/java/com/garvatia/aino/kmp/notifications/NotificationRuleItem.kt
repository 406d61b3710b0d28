/*
 * Renders the card for one notification kind in a lazy grid. It reads that kind's rule from the
 * shared draft settings and writes edits back into the same draft through a remembered handler.
 */
package com.garvatia.aino.kmp.notifications

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.garvatia.aino.data.di.BusinessValue
import com.garvatia.aino.data.model.NotificationKind
import com.garvatia.aino.data.model.NotificationSettings

@Composable
internal fun LazyGridItemScope.NotificationRuleItem(
    items: List<NotificationKind>,
    canEdit: Boolean,
    business: BusinessValue,
    loading: Boolean,
    draft: MutableState<NotificationSettings>,
    saving: State<Boolean>,
    index: Int
) {
    val kind = items[index]
    val rule = draft.value.rule(kind)
    // Editing needs all four conditions at once, so a save or load in progress disables the card
    // even for users with the permission.
    val canUseKind = canEdit && business.accessProfile.hasPermission(kind.permission) && !saving.value && !loading
    val usageAccess = business.accessProfile.hasPermission(kind.permission)
    // Keyed on draft and kind so a reused grid slot never keeps a handler that writes into another
    // kind's rule.
    val onRuleChange = remember(draft, kind) {
        ruleChangeHandler(kind, draft)
    }
    NotificationRuleCard(
        kind = kind,
        rule = rule,
        canEdit = canUseKind,
        usageAccess = usageAccess,
        onRuleChange = onRuleChange
    )
}
