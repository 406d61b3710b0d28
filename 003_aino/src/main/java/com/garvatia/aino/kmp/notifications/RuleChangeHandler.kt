/*
 * Builds the callback that replaces one kind's rule in the draft settings, assigning a whole new
 * draft value so Compose readers recompose.
 */
package com.garvatia.aino.kmp.notifications

import androidx.compose.runtime.MutableState
import com.garvatia.aino.data.model.NotificationKind
import com.garvatia.aino.data.model.NotificationRule
import com.garvatia.aino.data.model.NotificationSettings

internal fun ruleChangeHandler(kind: NotificationKind, draft: MutableState<NotificationSettings>): (NotificationRule) -> Unit = { rule ->
    draft.value = draft.value.withRule(kind, rule)
}
