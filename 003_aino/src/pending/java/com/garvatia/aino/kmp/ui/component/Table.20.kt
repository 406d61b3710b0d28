package com.garvatia.aino.kmp.ui.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.Bank
import com.garvatia.aino.data.model.BankName
import com.garvatia.aino.kmp.ui.model.ListViewType
import com.garvatia.aino.kmp.ui.model.TableColumn
import com.garvatia.aino.platform.getBankDetails

// Table cell showing a round bank logo (or a generic bank icon) followed by the bank name.
@Composable
fun RowScope.RowColumnBankContent(
    name: String?,
    bankImage: BankName?,
    columnConfig: TableColumn,
    isLast: Boolean = false
) {
    val listViewType = LocalListViewType.current
    RowColumnContent(columnConfig = columnConfig, isLast = isLast) {
        // In TABLE_VERTICAL the row keeps its natural width with no side padding; every other view
        // type fills the cell width with 5dp horizontal padding.
        Row(
            modifier = if (listViewType == ListViewType.TABLE_VERTICAL) {
                Modifier
            } else {
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 5.dp)
            },
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // getBankDetails is only called for a non-null bankImage; a null result falls back to
            // the theme surface color and the generic bank icon below.
            val bankDetails = if (bankImage != null) getBankDetails(bankImage) else null
            val backgroundColor =
                bankDetails?.backgroundColor ?: MaterialTheme
                    .colorScheme.surfaceContainer

            // A 35dp circle around a 24dp icon leaves 5.5dp of background on each side.
            Box(
                modifier = Modifier
                    .size(35.dp)
                    .clip(CircleShape)
                    .background(backgroundColor),
                contentAlignment = Alignment.Center
            ) {
                bankDetails?.let {
                    Icon(
                        painter = it.image,
                        contentDescription = name,
                        modifier = Modifier.size(24.dp),
                        tint = it.color
                    )
                } ?: run {
                    Icon(
                        imageVector = PhosphorIcons.Duotone.Bank,
                        contentDescription = name,
                        modifier = Modifier.size(24.dp),
                        tint = MaterialTheme.colorScheme.onSurface
                    )
                }
            }

            // weight(1f, fill = false) lets a long name shrink and ellipsize instead of pushing
            // past the cell, while a short name keeps its natural width rather than stretching.
            Text(
                modifier = Modifier.weight(1f, fill = false),
                text = name ?: "",
                color = MaterialTheme.colorScheme.onSurface,
                fontSize = 14.sp,
                textAlign = TextAlign.Start,
                overflow = TextOverflow.Ellipsis
            )
        }
    }
}

// Table cell showing a status label on a rounded colored background.
@Composable
fun RowScope.RowColumnStatusContent(
    text: String?,
    color: Color,
    background: Color,
    columnConfig: TableColumn,
    isLast: Boolean = false
) {
    RowColumnContent(columnConfig = columnConfig, isLast = isLast) {
        Text(
            modifier = Modifier
                .clip(CircleShape)
                .background(background, shape = CircleShape)
                .padding(horizontal = 6.dp),
            text = text ?: "",
            color = color,
            fontSize = 12.sp,
            overflow = TextOverflow.Ellipsis
        )
    }
}
