package com.garvatia.aino.kmp.ui.screen.dashboard.source

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garvatia.aino.data.model.SourceItemResponse
import com.garvatia.aino.data.model.SourceType
import com.garvatia.aino.kmp.ui.component.ClickBox
import sh.calvin.reorderable.ReorderableCollectionItemScope

// Label shown inside a source type chip of the chooser's type row.
@Composable
private fun ColumnScope.sourceChooseScreenItemLabel(
    item: SourceGroupType,
    selectedType: SourceType
) {
    // Fixed 45dp height keeps every chip the same height whatever its label.
    Box(
        modifier = Modifier.height(45.dp).padding(horizontal = 15.dp),
        contentAlignment = Alignment.Center
    ) {

        Text(
            text = item.name,
            color = if (selectedType == item.type) {
                // Pairs with the primaryContainer background of the selected chip so the label
                // keeps contrast.
                MaterialTheme.colorScheme.onPrimaryContainer
            } else MaterialTheme.colorScheme.onSurface,
        )
    }
}

// Row of source type chips; clicking a chip filters the list by that type.
private fun LazyListScope.sourceChooseScreenRowItems(
    sourceGroupList: List<SourceGroupType>,
    selectedType: SourceType,
    filter: MutableMap<SourceFilter, FilterMutableItem>
) {
    // Leading 10dp inset so the first chip starts with the same gap that separates chips.
    item {
        Spacer(modifier = Modifier.width(10.dp))
    }


    items(
        count = sourceGroupList.size,
    ) { index ->
        val item = sourceGroupList[index]
        ClickBox(
            modifier = Modifier.padding(bottom = 10.dp),
            shape = 16.dp,
            backgroundColor = if (selectedType == item.type) {
                MaterialTheme.colorScheme.primaryContainer
            } else MaterialTheme.colorScheme.surfaceContainer,
            onClick =
                {
                    applySourceTypeFilter(filter, item.type)
                }
        ) {
            sourceChooseScreenItemLabel(item, selectedType)
        }

        // Gap after each chip lives in the same item; with the trailing spacer item the last chip
        // gets 10 + 10 = 20dp after it.
        Spacer(modifier = Modifier.width(10.dp))
    }

    item {
        Spacer(modifier = Modifier.width(10.dp))
    }
}

// Key of a row in the chooser's source table.
private fun sourceChooseScreenItemKey(item: SourceItemResponse) = item.id

// Row of the chooser's source table; selecting it hands the source to the caller.
@Composable
private fun ReorderableCollectionItemScope.sourceChooseScreenTableItem(
    item: SourceItemResponse,
    onSourceSelected: (SourceItemResponse) -> Unit
) {
    SourceListItemContent(
        item = item,
        onClick = { source -> onSourceSelected(source) },
        isSelectScreen = true,
    )
}
