/*
 * Connects Paging's LazyPagingItems to Compose lazy lists and grids, and supplies the standard
 * loading, empty and error screens around them. Rows are drawn by position from a captured
 * ItemSnapshotList, while load hints go back to the pager from a launched effect rather than
 * during composition. Scroll direction is worked out by comparing the first visible item's index
 * and offset with the values kept from the previous read. The append and prepend helpers add one
 * trailing or leading item only while that end is loading or has failed, and PullRefreshState
 * clears a caller-owned refresh flag once refresh stops loading.
 */
package com.garvatia.aino.kmp.ui.component

import androidx.compose.material3.ExperimentalMaterial3ExpressiveApi
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularWavyProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialShapes
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.toShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.paging.ItemSnapshotList
import androidx.paging.LoadState
import androidx.paging.compose.LazyPagingItems
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Bold
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.bold.ArrowCounterClockwise
import com.adamglin.phosphoricons.duotone.Empty
import com.adamglin.phosphoricons.duotone.Warning
import com.adamglin.phosphoricons.duotone.WifiSlash
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.data.model.getError
import com.garvatia.aino.kmp.ui.theme.AinoTheme
import com.garvatia.aino.kmp.ui.theme.LocalColorScheme
import com.garvatia.aino.kmp.ui.utils.errorMessage
import com.garvatia.aino.kmp.ui.utils.rememberStroke
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.i18n.TextKey

/**
 * Emits one lazy item per snapshot position, so keys must hold at least snapshot.size entries or
 * the key lambda throws; content runs only for non-null items, so placeholder positions still take
 * a slot and key but draw nothing.
 */
fun <T : Any> LazyListScope.pagingItems(list: LazyPagingItems<T>, snapshot: ItemSnapshotList<T>, keys: List<Any>, content: @Composable LazyItemScope.(T) -> Unit) {
    // Keys are looked up by position in the same snapshot, which keeps each key aligned with the
    // item drawn at that index.
    items(count = snapshot.size, key = { keys[it] }) { index ->
        list.pagingItem(snapshot = snapshot, index = index)?.let { item ->
            content(item)
        }
    }
}

/**
 * Reads the item from the captured snapshot instead of from the live list, then sends the paging
 * hint after composition; the effect restarts whenever the list, the snapshot or the index
 * changes.
 */
@Composable
fun <T : Any> LazyPagingItems<T>.pagingItem(snapshot: ItemSnapshotList<T>, index: Int): T? {
    LaunchedEffect(this, snapshot, index) {
        requestPagingHint(snapshot, index)
    }
    // Gives null both for an index outside the snapshot and for a placeholder entry that has not
    // been loaded yet.
    return snapshot.getOrNull(index)
}

// Accesses the item without snapshot read observation so paging can trigger loads
fun <T : Any> LazyPagingItems<T>.requestPagingHint(
    snapshot: ItemSnapshotList<T>,
    index: Int,
) {
    // Snapshot.global makes the block read the global snapshot, so the indexed access below is not
    // recorded as a state read of the composition that is running.
    Snapshot.global {
        // If the list has published a newer itemSnapshotList since this snapshot was captured, the
        // same index could point at a different item, so no hint is sent; the range test stops the
        // indexed get from running past the end.
        if (itemSnapshotList === snapshot && index in 0 until snapshot.size) {
            // LazyPagingItems.get records this index as an access hint for the pager, which may
            // start the next page load; the returned item is thrown away.
            this[index]
        }
    }
}

/**
 * Reports true when the first visible index has gone down, or when the index is the same and the
 * offset has not grown. For example, previous 5/40 and now 5/30 gives true, and now 6/0 gives
 * false; an unchanged position also gives true.
 */
@Composable
fun LazyListState.isScrollingUp(): Boolean {
    // Both previous values start at 0 and are tied to this state instance, so passing a different
    // LazyListState resets the comparison.
    var previousIndex by remember(this) { mutableIntStateOf(0) }
    var previousScrollOffset by remember(this) { mutableIntStateOf(0) }
    return remember(this) {
        derivedStateOf {
            if (previousIndex != firstVisibleItemIndex) {
                previousIndex > firstVisibleItemIndex
            } else {
                previousScrollOffset >= firstVisibleItemScrollOffset
            }.also {
                previousIndex = firstVisibleItemIndex
                previousScrollOffset = firstVisibleItemScrollOffset
            }
        }
    }.value
}

/**
 * Applies the same comparison to a grid's first visible item index and offset, with the same 0/0
 * start and the same tie rule, where equal means up.
 */
@Composable
fun LazyGridState.isScrollingUp(): Boolean {
    var previousIndex by remember(this) { mutableIntStateOf(0) }
    var previousScrollOffset by remember(this) { mutableIntStateOf(0) }
    return remember(this) {
        derivedStateOf {
            if (previousIndex != firstVisibleItemIndex) {
                previousIndex > firstVisibleItemIndex
            } else {
                previousScrollOffset >= firstVisibleItemScrollOffset
            }.also {
                previousIndex = firstVisibleItemIndex
                previousScrollOffset = firstVisibleItemScrollOffset
            }
        }
    }.value
}

/**
 * Fills the available space with a status icon, the message that errorMessage builds for the
 * status, and a text-style retry button that calls onRefresh.
 */
@OptIn(ExperimentalMaterial3ExpressiveApi::class)
@Composable
fun ErrorConnectionView(
    status: StatusResponse, onRefresh: () -> Unit = {}
) {
    val text = errorMessage(status)


    // Only NetworkConnectionFiled gets the Wi-Fi icon with rosewood colors; every other status
    // falls back to the warning icon with golden-brown colors.
    val (icon, tint, background) = if (status == StatusResponse.NetworkConnectionFiled) Triple(
        PhosphorIcons.Duotone.WifiSlash,
        LocalColorScheme.current.onRosewoodContainer,
        LocalColorScheme.current.rosewoodContainer
    )
    else Triple(
        PhosphorIcons.Duotone.Warning,
        LocalColorScheme.current.onGoldenBrownContainer,
        LocalColorScheme.current.goldenBrownContainer
    )

    Column(
        Modifier
            .fillMaxSize()
            .padding(horizontal = 30.dp), Arrangement.Center, Alignment.CenterHorizontally
    ) {
        Box(
            Modifier
                .size(120.dp)
                .background(background, MaterialShapes.Gem.toShape()),
            Alignment.TopStart
        ) {
            // With 26dp padding on each side of the 120dp gem, the glyph is drawn at 68dp.
            Icon(
                icon,
                null,
                Modifier
                    .fillMaxSize()
                    .padding(26.dp),
                tint
            )
        }
        Spacer(Modifier.height(18.dp))
        Text(
            text,
            style = MaterialTheme.typography.bodyLarge,
            textAlign = TextAlign.Center,
            color = MaterialTheme.colorScheme.onSurface
        )
        Spacer(Modifier.height(15.dp))
        // The container colors are transparent and the button's own padding is zero, so the Row's
        // 8dp horizontal padding is the only inset around the icon and label.
        TextButton(
            onRefresh,
            Modifier.pointerHoverIcon(PointerIcon.Hand),
            colors = ButtonDefaults.buttonColors(Color.Transparent, disabledContainerColor = Color.Transparent),
            contentPadding = PaddingValues(0.dp)
        ) {
            Row(
                modifier = Modifier.padding(horizontal = 8.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                Icon(
                    imageVector = PhosphorIcons.Bold.ArrowCounterClockwise,
                    contentDescription = null,
                    modifier = Modifier.size(20.dp),
                    tint = MaterialTheme.colorScheme.primary
                )
                Spacer(modifier = Modifier.width(8.dp))
                Text(
                    text = stringResource(TextKey.retry),
                    color = MaterialTheme.colorScheme.primary,
                    style = MaterialTheme.typography.labelLarge
                )
            }
        }
    }

}

/**
 * The scrollable flag controls both scrolling and filling the space; when it is false the caller's
 * modifier is passed through unchanged, so the view sizes itself to its content.
 */
@OptIn(ExperimentalMaterial3ExpressiveApi::class)
@Composable
fun EmptyView(title: String, description: String = "", modifier: Modifier = Modifier, scrollable: Boolean = true) {
    ScrollColumn(
        modifier = if (scrollable) modifier.fillMaxSize() else modifier,
        contentModifier = Modifier.padding(horizontal = 30.dp, vertical = 20.dp),
        enable = scrollable,
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {

        Box(
            Modifier
                .size(120.dp)
                .background(
                    MaterialTheme.colorScheme.primaryContainer,
                    MaterialShapes.Gem.toShape()
                ),
            Alignment.TopStart
        ) {
            Icon(
                PhosphorIcons.Duotone.Empty,
                null,
                Modifier
                    .fillMaxSize()
                    .padding(26.dp),
                tint = MaterialTheme.colorScheme.onPrimaryContainer
            )
        }


        Spacer(Modifier.height(18.dp))
        Text(
            title,
            fontSize = 16.sp,
            style = MaterialTheme.typography.titleLarge,
            textAlign = TextAlign.Center,
            color = MaterialTheme.colorScheme.onSurface
        )
        // With an empty description, both the 10dp spacer and the second text are left out.
        if (description.isNotEmpty()) {
            Spacer(Modifier.height(10.dp))
            Text(
                description,
                style = MaterialTheme.typography.bodyLarge,
                textAlign = TextAlign.Center,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }

    }
}

@OptIn(ExperimentalMaterial3ExpressiveApi::class)
@Composable
fun LoadingView() {
    // A full-size scroll column centers a 35dp wavy spinner that has 5dp strokes above the
    // localized wait text.
    ScrollColumn(
        modifier = Modifier
            .fillMaxSize(),
        state = rememberScrollState(),
        contentModifier = Modifier.padding(horizontal = 30.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        CircularWavyProgressIndicator(
            modifier = Modifier.size(35.dp),
            stroke = rememberStroke(width = 5.dp),
            trackStroke = rememberStroke(width = 5.dp)
        )
        Spacer(modifier = Modifier.height(15.dp))
        Text(
            text = stringResource(TextKey.wait),
            color = MaterialTheme.colorScheme.onSurface,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodyLarge,
        )
    }
}


/**
 * Adds a grid footer item only while the append load is Loading or Error; in any other state
 * nothing is added. A width of 0.dp means the item fills the available space.
 */
fun <T : Any> LazyGridScope.handleAppendState(
    list: LazyPagingItems<T>,
    width: Dp = 0.dp,
    retryString: String,
    onRetry: () -> Unit = {}
) {
    handlePagingLoadState(list.loadState.append, width, retryString, onRetry)
}

/**
 * Applies the same rules as the append helper, but reads the prepend load state, so the item shows
 * up where the list emits it, normally before the rows.
 */
fun <T : Any> LazyGridScope.handlePrependState(
    list: LazyPagingItems<T>,
    width: Dp = 0.dp,
    retryString: String,
    onRetry: () -> Unit = {}
) {
    handlePagingLoadState(list.loadState.prepend, width, retryString, onRetry)
}

fun <T : Any> LazyListScope.handleAppendState(
    list: LazyPagingItems<T>,
    width: Dp = 0.dp,
    retryString: String,
    onRetry: () -> Unit = {}
) {
    handlePagingLoadState(list.loadState.append, width, retryString, onRetry)
}

fun <T : Any> LazyListScope.handlePrependState(
    list: LazyPagingItems<T>,
    width: Dp = 0.dp,
    retryString: String,
    onRetry: () -> Unit = {}
) {
    handlePagingLoadState(list.loadState.prepend, width, retryString, onRetry)
}


/**
 * A loading state gives a spinner item, and an error state gives an item with the message and a
 * retry button that calls onRetry. Any other state adds no item, so the item count changes as the
 * state changes.
 */
private fun LazyGridScope.handlePagingLoadState(
    loadState: LoadState, width: Dp, retryString: String, onRetry: () -> Unit
) {
    if (loadState is LoadState.Loading) {
        item { PagingLoadStateContent(width) }
    } else if (loadState is LoadState.Error) {
        item {
            // The ErrorResponse from getError supplies the status that errorMessage turns into
            // text.
            PagingLoadStateContent(width, loadState.getError(), retryString, onRetry)
        }
    }
}

/**
 * Does the same as the grid version, but for LazyListScope.
 */
private fun LazyListScope.handlePagingLoadState(
    loadState: LoadState, width: Dp, retryString: String, onRetry: () -> Unit
) {
    if (loadState is LoadState.Loading) {
        item {
            PagingLoadStateContent(width)
        }
    } else if (loadState is LoadState.Error) {
        item {
            PagingLoadStateContent(width, loadState.getError(), retryString, onRetry)
        }
    }

}

/**
 * A null error means loading and shows a spinner; otherwise it shows the error text and a retry
 * button. Width 0.dp fills the space; any other width is fixed, so 200.dp gives a 200dp content
 * area inside 10dp padding, 220dp overall.
 */
@Composable
private fun PagingLoadStateContent(
    width: Dp,
    error: ErrorResponse? = null,
    retryString: String = "",
    onRetry: () -> Unit = {},
) {
    if (error == null)
        Box(
            Modifier
                .padding(10.dp)
                .then(if (width == 0.dp) Modifier.fillMaxSize() else Modifier.width(width)), Alignment.Center

        ) {
            CircularWavyProgressIndicator(
                Modifier.size(30.dp), stroke = rememberStroke(3.dp), trackStroke = rememberStroke(3.dp)
            )
        }
    else {
        Column(
            Modifier
                .padding(10.dp)
                .then(if (width == 0.dp) Modifier.fillMaxSize() else Modifier.width(width)),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(errorMessage(error.status), style = MaterialTheme.typography.bodyMedium)
            Spacer(Modifier.height(5.dp))
            // The button label is the caller's retryString, and clicking it calls onRetry directly
            // without changing any state here.
            MyButton(text = retryString, startIcon = PhosphorIcons.Bold.ArrowCounterClockwise, onClick = onRetry)
        }
    }


}

/**
 * Only ever sets the flag to false: the caller sets it to true when a pull starts. The effect
 * restarts on each new refresh state and clears the flag as soon as that state is not Loading,
 * which includes the first composition if refresh is already idle.
 */
@Composable
fun <T : Any> LazyPagingItems<T>.PullRefreshState(
    isPullRefreshing: MutableState<Boolean>,
) {
    LaunchedEffect(loadState.refresh) {
        if (loadState.refresh !is LoadState.Loading) {
            isPullRefreshing.value = false
        }
    }
}


@Preview
@Composable
private fun Preview() {
    AinoTheme {
    }
}

@Preview
@Composable
private fun Preview1() {
    AinoTheme {
    }
}
