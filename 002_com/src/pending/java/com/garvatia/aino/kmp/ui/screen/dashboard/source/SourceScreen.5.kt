package com.garvatia.aino.kmp.ui.screen.dashboard.source

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garvatia.aino.data.model.SourceItemResponse
import com.garvatia.aino.data.model.SourceType
import com.garvatia.aino.kmp.ui.component.ClickBox

// Composables that draw the source type chips and the source list items. The other
// members of this file are declared elsewhere.
// Used here, declared elsewhere:
//   @Composable fun SourceListItemContent(item: SourceItemResponse, onDeleteClick: (SourceItemResponse) -> Unit, onItemClick: (SourceItemResponse) -> Unit, onEditClick: (SourceItemResponse) -> Unit, canEdit: Boolean, canDelete: Boolean, selected: Boolean)

@Composable
private fun ColumnScope.SourceTypeLabel(item: SourceGroupType, sourceType: SourceType) {
    Box(
        modifier = Modifier
            .height(45.dp)
            .padding(horizontal = 15.dp),
        contentAlignment = Alignment.Center
    ) {
        // The selected chip's text uses onPrimaryContainer to match its primaryContainer
        // background.
        Text(
            item.name,
            color = if (sourceType == item.type) MaterialTheme.colorScheme.onPrimaryContainer else MaterialTheme.colorScheme.onSurface
        )
    }
}

@Composable
private fun LazyItemScope.SourceGroupItem(
    sourceGroupList: List<SourceGroupType>,
    sourceType: SourceType,
    onTypeClick: (SourceType) -> Unit,
    index: Int,
) {
    // The index always comes from items(sourceGroupList.size), so it stays in bounds.
    val item = sourceGroupList[index]

    ClickBox(
        modifier = Modifier.padding(bottom = 10.dp),
        cornerRadius = 16.dp,
        color = if (sourceType == item.type) MaterialTheme.colorScheme.primaryContainer else MaterialTheme.colorScheme.surfaceContainer,
        onClick = remember(onTypeClick, item) { { onTypeClick(item.type) } },
    ) {
        SourceTypeLabel(item, sourceType)
    }
    Spacer(
        modifier = Modifier.width(10.dp)
    )
}

private fun LazyListScope.SourceTypeRow(
    sourceGroupList: List<SourceGroupType>,
    sourceType: SourceType,
    onTypeClick: (SourceType) -> Unit,
) {
    item {
        Spacer(modifier = Modifier.width(10.dp))
    }
    items(sourceGroupList.size) { index ->
        SourceGroupItem(sourceGroupList, sourceType, onTypeClick, index)
    }
    // Each chip already ends with a 10dp spacer, so the row ends with 10 + 5 = 15dp after the last
    // chip, against 10dp before the first.
    item {
        Spacer(modifier = Modifier.width(5.dp))
    }
}

/**
 * As a lazy list key the id must be unique within the list, since Compose rejects duplicate keys.
 */
private fun sourceItemKey(it: SourceItemResponse): Any {
    return it.id
}

@Composable
private fun SourceListItem(
    onDeleteClick: (SourceItemResponse) -> Unit,
    onItemClick: (SourceItemResponse) -> Unit,
    onEditClick: (SourceItemResponse) -> Unit,
    canEditSource: (SourceItemResponse) -> Boolean,
    canDeleteSource: (SourceItemResponse) -> Boolean,
    item: SourceItemResponse
) {
    SourceListItemContent(
        item = item,
        onDeleteClick = onDeleteClick,
        onEditClick = onEditClick,
        canEdit = canEditSource(item),
        canDelete = canDeleteSource(item),
        onItemClick = onItemClick,
    )
}
