package com.garvatia.aino.kmp.ui.screen.dashboard.report

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.regular.CalendarBlank
import com.adamglin.phosphoricons.regular.Clock
import com.adamglin.phosphoricons.regular.User
import com.garvatia.aino.data.model.UserLogItemResponse
import com.garvatia.aino.kmp.ui.component.ListItemInfoFlowRow
import com.garvatia.aino.kmp.ui.component.ListItemInfoSegment
import com.garvatia.aino.kmp.ui.component.ListItemInfoSegmentContent
import com.garvatia.aino.kmp.ui.utils.getDateFormatCompose
import com.garvatia.aino.utils.DateTimeFormat
import com.garvatia.aino.utils.getTimeFormat

// Content of one user log entry: title with operation badge, date/time/user info row and description.
@Composable
private fun BoxScope.UserLogListItemContent(item: UserLogItemResponse) {
    val operationSegment = ListItemInfoSegment(
        text = item.operationText(),
        textColor = MaterialTheme.colorScheme.onSecondaryContainer,
        fillColor = MaterialTheme.colorScheme.secondaryContainer,
    )
    // Date and time both come from item.date but are shown as separate segments. If formatting
    // yields a blank string, "-" is shown so the segment never renders empty.
    val dateSegment = ListItemInfoSegment(
        text = item.date.getDateFormatCompose(
            DateTimeFormat.DD_MN_YYYY
        ).ifBlank { "-" },
        leadingIcon = PhosphorIcons.Regular.CalendarBlank,
    )
    val timeSegment = ListItemInfoSegment(
        text = getTimeFormat(item.date).ifBlank { "-" },
        leadingIcon = PhosphorIcons.Regular.Clock,
    )
    val userSegment = ListItemInfoSegment(
        text = item.userName.ifBlank { "-" },
        leadingIcon = PhosphorIcons.Regular.User,
    )

    Column(
        Modifier
            .fillMaxWidth()
            .padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        Row(
            Modifier.Companion.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Companion.CenterVertically
        ) {
            // weight(1f) makes the title fill the space left beside the badge. The end padding
            // keeps 8dp between the title and the badge.
            Text(
                text = item.title.ifBlank { "-" },
                modifier = Modifier.Companion
                    .weight(1f)
                    .padding(
                        end = 8.dp
                    ),
                color = MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.titleMedium
            )
            // Caps the operation badge at 180dp so a long operation text can't push the title out.
            // The title's weight then takes whatever width the badge leaves.
            Box(
                modifier = Modifier.widthIn(max = 180.dp)
            ) {
                ListItemInfoSegmentContent(operationSegment)
            }
        }

        // The segments wrap in a flow row in the order date, time, user.
        ListItemInfoFlowRow(
            segments = listOf(
                dateSegment,
                timeSegment,
                userSegment,
            )
        )

        // The description is cut to two lines with an ellipsis, which keeps list rows of similar
        // height.
        Text(
            text = item.description.ifBlank { "-" },
            modifier = Modifier.fillMaxWidth(),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2,
            style = MaterialTheme.typography.bodySmall
        )
    }
}
