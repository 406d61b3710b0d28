package com.garvatia.aino.kmp.ui.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Bold
import com.adamglin.phosphoricons.bold.Selection
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.utils.stringResource

// Header row showing the item count and the number of selected items.
@Composable
fun CountStickyHeader(
    count: Int,
    select: Int,
    unitName: String,
    isTable: Boolean = false,
    width: Dp? = null
) {
    // A given width fixes the header size; without one it fills its parent.
    val rowModifier = if (width != null) {
        Modifier.width(width)
    } else {
        Modifier.fillMaxWidth()
    }
    
    Row(
        modifier = rowModifier
            .height(40.dp)
            .background(MaterialTheme.colorScheme.surface),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A count of zero or less hides the text, but the row still takes its full 40dp height and
        // background.
        if (count > 0) {
            Text(
                modifier = Modifier.padding(start = 2.dp),
                text = "$count $unitName",
                color = MaterialTheme.colorScheme.onSurface,
                fontFamily = MaterialTheme.typography.titleMedium.fontFamily
            )
        }
        if (select > 0) {
            // The extra 10dp gap is added only in table mode and only when the count text is
            // shown, so a lone selection group never starts with a blank gap. The group's own 5dp
            // start padding always applies.
            if (isTable && count > 0) Spacer(Modifier.width(10.dp))
            Row(
                modifier = Modifier.padding(start = 5.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The icon has no content description because the text beside it gives the number.
                Icon(
                    PhosphorIcons.Bold.Selection,
                    modifier = Modifier.size(15.dp),
                    contentDescription = null,
                    tint = MaterialTheme.colorScheme.onSurface
                )
                Spacer(Modifier.width(5.dp))
                // For example, 3 selected reads "3 " followed by the localized Select label.
                Text(
                    modifier = Modifier.padding(end = 2.dp),
                    text = select.toString() + " " + stringResource(TextKey.Select),
                    color = MaterialTheme.colorScheme.onSurface,
                    fontFamily = MaterialTheme.typography.titleMedium.fontFamily
                )
            }
        }
    }
}
