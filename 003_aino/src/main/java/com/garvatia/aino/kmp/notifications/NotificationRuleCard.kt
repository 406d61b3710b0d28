/*
 * The card holds no state: each control builds a copy of rule with one field changed and passes it
 * to onRuleChange, so nothing moves until the caller stores that copy and recomposes the card with
 * it. The time is stored as minutes of the day but edited in quarter-hour steps.
 */
package com.garvatia.aino.kmp.notifications

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.unit.dp
import kotlin.math.roundToInt
import com.garvatia.aino.data.model.NotificationKind
import com.garvatia.aino.data.model.NotificationRule
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.utils.stringResource

/**
 * One notification kind's rule: on/off, days before the due date (0 to 10) and the time of day in
 * quarter hours, each change handed to onRuleChange. A kind the user may not see is dimmed.
 */
@Composable
internal fun NotificationRuleCard(
    kind: NotificationKind,
    rule: NotificationRule,
    canEdit: Boolean,
    usageAccess: Boolean,
    onRuleChange: (NotificationRule) -> Unit
) {
    // usageAccess sets only the alpha; it disables no control, which is left to canEdit and the
    // rule's own switch.
    Card(modifier = Modifier.fillMaxWidth().alpha(if (usageAccess) 1f else 0.5f)) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = stringResource(kind.titleResource),
                    modifier = Modifier.weight(1f),
                    style = MaterialTheme.typography.titleMedium
                )
                // The switch needs only canEdit, so a rule that is off can still be turned back
                // on.
                Switch(
                    checked = rule.enabled,
                    enabled = canEdit,
                    onCheckedChange = { onRuleChange(rule.copy(enabled = it)) }
                )
            }
            // With the rule off, both sliders freeze while their labels keep showing the stored
            // values.
            val ruleEditable = canEdit && rule.enabled
            // Zero days uses its own same-day text instead of the numbered one.
            Text(
                text = if (rule.daysBefore == 0) stringResource(TextKey.notification_same_day)
                else stringResource(TextKey.notification_days_before, rule.daysBefore),
                style = MaterialTheme.typography.bodyMedium
            )
            // Nine steps over 0..10 give eleven snap points, one per whole day; roundToInt turns a
            // snapped float such as 2.9999 back into 3.
            Slider(
                value = rule.daysBefore.toFloat(),
                onValueChange = { onRuleChange(rule.copy(daysBefore = it.roundToInt())) },
                enabled = ruleEditable,
                valueRange = 0f..10f,
                steps = 9
            )
            // Example: 487 minutes gives 487 / 60 = 8 and 487 % 60 = 7, shown as "08:07".
            val time = "%02d:%02d".format(rule.minuteOfDay / 60, rule.minuteOfDay % 60)
            Text(
                text = stringResource(TextKey.notification_reminder_time_value, time),
                style = MaterialTheme.typography.bodyMedium
            )
            // 94 steps over 0..95 give 96 quarter-hour positions; position 95 saves 1425, which is
            // 23:45. The division truncates, so 487 sits at position 32 (08:00) while the label
            // reads 08:07, and moving to 33 saves 495, 08:15.
            Slider(
                value = (rule.minuteOfDay / 15).toFloat(),
                onValueChange = { onRuleChange(rule.copy(minuteOfDay = it.roundToInt() * 15)) },
                enabled = ruleEditable,
                valueRange = 0f..95f,
                steps = 94
            )
        }
    }
}
