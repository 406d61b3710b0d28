package com.garvatia.aino.kmp.ui.component

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.listSaver
import androidx.compose.runtime.setValue

class PagingScrollPosition {
    /**
     * A plain property, not snapshot state, so assigning anchors does not trigger recomposition.
     */
    var anchors: List<PagingVisibleAnchor> = emptyList()

    var displayIndexOffset by mutableIntStateOf(0)

    companion object {
        // Saved as [displayIndexOffset, key0, offset0, displayIndex0, key1, ...].
        val Saver: Saver<PagingScrollPosition, Any> = listSaver(
            save = { position ->
                listOf(position.displayIndexOffset) + position.anchors.flatMap {
                    listOf(it.key, it.offset, it.displayIndex)
                }
            },
            restore = { values ->
                PagingScrollPosition().also { position ->
                    position.displayIndexOffset = values[0] as Int
                    // Entries after the leading displayIndexOffset come in triples, one per
                    // anchor; two anchors save 7 values, and drop(1).chunked(3) rebuilds them from
                    // the remaining 6.
                    position.anchors = values.drop(1).chunked(3).map {
                        PagingVisibleAnchor(it[0], it[1] as Int, it[2] as Int)
                    }
                }
            },
        )
    }
}
