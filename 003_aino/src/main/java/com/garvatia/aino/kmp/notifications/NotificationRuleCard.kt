package com.garvatia.aino.kmp.notifications

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garvatia.aino.data.model.NotificationKind
import com.garvatia.aino.data.model.NotificationRule
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.utils.stringResource

/**
 * One kind's rule: on or off, days before the due date (0..10) and the time of day in half hours
 * (00:00..23:30), the ranges NotificationRule.isValid accepts. Without usage access the card says so.
 */
@Composable
internal fun NotificationRuleCard(
    kind: NotificationKind,
    rule: NotificationRule,
    canEdit: Boolean,
    usageAccess: Boolean,
    onRuleChange: (NotificationRule) -> Unit,
) {
    Card(modifier = Modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(kind.getIcon(), contentDescription = null)
                Text(
                    text = stringResource(kind.titleResource),
                    modifier = Modifier.weight(1f),
                    style = MaterialTheme.typography.titleMedium,
                )
                Switch(
                    checked = rule.enabled,
                    onCheckedChange = { onRuleChange(rule.copy(enabled = it)) },
                    enabled = canEdit,
                )
            }
            if (!usageAccess) {
                Text(
                    text = stringResource(TextKey.notification_settings_no_access),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.error,
                )
            } else if (rule.enabled) {
                RuleStepper(
                    label = stringResource(TextKey.notification_reminder_day),
                    value = "${rule.daysBefore}",
                    enabled = canEdit,
                    onDecrease = { onRuleChange(rule.copy(daysBefore = (rule.daysBefore - 1).coerceIn(0, 10))) },
                    onIncrease = { onRuleChange(rule.copy(daysBefore = (rule.daysBefore + 1).coerceIn(0, 10))) },
                )
                val time = "%02d:%02d".format(rule.minuteOfDay / 60, rule.minuteOfDay % 60)
                RuleStepper(
                    label = stringResource(TextKey.notification_reminder_time_value, time),
                    value = time,
                    enabled = canEdit,
                    onDecrease = { onRuleChange(rule.copy(minuteOfDay = (rule.minuteOfDay - 30).coerceIn(0, 1410))) },
                    onIncrease = { onRuleChange(rule.copy(minuteOfDay = (rule.minuteOfDay + 30).coerceIn(0, 1410))) },
                )
            }
        }
    }
}

@Composable
private fun RuleStepper(
    label: String,
    value: String,
    enabled: Boolean,
    onDecrease: () -> Unit,
    onIncrease: () -> Unit,
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(label, modifier = Modifier.weight(1f), style = MaterialTheme.typography.bodyMedium)
        TextButton(onClick = onDecrease, enabled = enabled) { Text("-") }
        Text(value, style = MaterialTheme.typography.bodyMedium)
        TextButton(onClick = onIncrease, enabled = enabled) { Text("+") }
    }
}
