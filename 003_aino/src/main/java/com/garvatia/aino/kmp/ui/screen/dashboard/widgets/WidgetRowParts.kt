package com.garvatia.aino.kmp.ui.screen.dashboard.widgets

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.garvatia.aino.data.model.BankName
import com.garvatia.aino.data.model.DashboardDatum
import com.garvatia.aino.data.model.DashboardWidgetType
import com.garvatia.aino.kmp.ui.theme.LocalCalendar
import com.garvatia.aino.platform.getBankDetails
import com.garvatia.aino.utils.toDateSlashString

// Small parts of a widget's data row: the bank's logo, an icon with a value, a tag and the date.

@Composable
internal fun WidgetBankIcon(bank: BankName) {
    val details = getBankDetails(bank)
    Icon(painter = details.image, contentDescription = null, modifier = Modifier.size(24.dp), tint = details.color)
}

internal fun getListIcon(type: DashboardWidgetType): ImageVector = type.icon

@Composable
internal fun WidgetInlineValue(value: String, icon: ImageVector, modifier: Modifier = Modifier) {
    Row(modifier = modifier, horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.CenterVertically) {
        Icon(icon, contentDescription = null, modifier = Modifier.size(14.dp), tint = MaterialTheme.colorScheme.onSurfaceVariant)
        Text(value, style = MaterialTheme.typography.labelMedium, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}

@Composable
internal fun WidgetRowTag(
    label: String,
    icon: ImageVector? = null,
    modifier: Modifier = Modifier,
    color: Color = MaterialTheme.colorScheme.onSurfaceVariant,
) {
    Row(
        modifier = modifier.clip(RoundedCornerShape(8.dp)).background(color.copy(alpha = 0.12f)).padding(horizontal = 6.dp, vertical = 2.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        icon?.let { Icon(it, contentDescription = null, modifier = Modifier.size(12.dp), tint = color) }
        Text(label, style = MaterialTheme.typography.labelSmall, color = color, maxLines = 1)
    }
}

@Composable
internal fun WidgetRowDate(item: DashboardDatum, primary: Boolean = false) {
    val date = item.date ?: item.timestamp?.date ?: return
    Text(
        text = date.toDateSlashString(LocalCalendar.current),
        style = MaterialTheme.typography.labelMedium,
        color = if (primary) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant,
    )
}
