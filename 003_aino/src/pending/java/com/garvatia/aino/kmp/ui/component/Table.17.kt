package com.garvatia.aino.kmp.ui.component

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.paging.ItemSnapshotList
import androidx.paging.compose.LazyPagingItems
import coil3.compose.AsyncImage
import coil3.compose.LocalPlatformContext
import coil3.network.NetworkHeaders
import coil3.network.httpHeaders
import coil3.request.ImageRequest
import coil3.request.crossfade
import com.garvatia.aino.kmp.ui.model.ListViewType

// Renders nothing while the item at this index is not loaded yet.
@Composable
private fun <T : Any> LazyItemScope.stickyGroupedPagingItemsLambda2(
    pagingItems: LazyPagingItems<T>,
    snapshot: ItemSnapshotList<T>,
    index: Int,
    itemContent: @Composable (index: Int, item: T) -> Unit
) {
    val item = pagingItems.tableItem(snapshot, index) ?: return
    itemContent(index, item)
}


@Composable
private fun BoxScope.rowContentLambda3(
    listViewType: ListViewType,
    content: @Composable RowScope.() -> Unit
) {
    // Box and Column callers share one body, so a row renders identically in either scope.
    RowContentRowBody(listViewType, content)
}
@Composable
private fun ColumnScope.rowContentLambda4(
    listViewType: ListViewType,
    content: @Composable RowScope.() -> Unit
) {
    RowContentRowBody(listViewType, content)
}

// Without an image id a plain object is used as the model, so only the placeholder/error painters show.
@Composable
private fun rowColumnImageContentLambda0(
    image: Long,
    onClick: (() -> Unit)?,
    url: String,
    headers: NetworkHeaders,
    placeholder: Painter,
    error: Painter
) {
    Box(
        modifier = Modifier
            .padding(5.dp),
    ) {
        // A null description marks the thumbnail as decorative for accessibility services.
        AsyncImage(
            contentDescription = null,
            modifier = Modifier
                .size(55.dp)
                .clip(RoundedCornerShape(15.dp))
                .then(
                    if (image > 0 && onClick != null) {
                        Modifier.clickable(onClick = onClick).pointerHoverIcon(PointerIcon.Hand)
                    } else {
                        Modifier
                    }
                )
                .border(2.dp, MaterialTheme.colorScheme.outlineVariant, RoundedCornerShape(15.dp)),
            model = if (image > 0) ImageRequest.Builder(LocalPlatformContext.current)
                .data(url)
                .httpHeaders(headers)
                .crossfade(true)
                .build() else Any(),
            placeholder = placeholder,
            error = error,
        )
    }
}

@Composable
private fun rowColumnTextContentLambda0(
    text: String?,
    textModifier: Modifier,
    color: Color,
    resolvedTextAlign: TextAlign
) {
    Text(
        modifier = textModifier,
        text = text.orEmpty(),
        color = color,
        fontSize = 14.sp,
        textAlign = resolvedTextAlign,
        overflow = TextOverflow.Ellipsis,
    )
}

@Composable
private fun rowColumnTreeContentLambda0_0_1(
    contentColor: Color,
    alpha: Float,
    caret: ImageVector
) {
    // Alpha is applied over the content colour, so the caret fades without changing its hue.
    Icon(
        modifier = Modifier.size(12.dp),
        imageVector = caret,
        contentDescription = null,
        tint = contentColor.copy(alpha = alpha),
    )
}
