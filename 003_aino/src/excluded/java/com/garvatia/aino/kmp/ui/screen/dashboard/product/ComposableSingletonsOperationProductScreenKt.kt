/*
 * Holds ready-made composable lambdas for the operation product screen: a centered semicolon glyph
 * on a rounded tile, a price-list icon, an empty grid item body, a "day" label, a drag-handle
 * icon, a close icon, and a sample block that renders OperationProductContent with two price
 * lists. Each lambda is built once through composableLambdaInstance and stored in a property of
 * the object, so callers reuse the same instance instead of allocating a new lambda on every
 * recomposition. The lambdas share no state with each other. The sample block is the only one that
 * creates state, and it keeps that state in its own remember call.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.product

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Bold
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.bold.List
import com.adamglin.phosphoricons.regular.DotsSixVertical
import com.adamglin.phosphoricons.regular.X
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.model.SimpleListItem
import com.garvatia.aino.kmp.ui.utils.stringResource

/**
 * Property names contain backticks and dollar signs, so the naming inspection is suppressed for
 * the whole object.
 */
@Suppress("ObjectPropertyName")
object `ComposableSingletons$OperationProductScreenKt` {
    /**
     * The tile fills whatever size the caller gives it. The clip comes before the background so
     * the container colour is drawn inside the 8dp rounded shape; with the order swapped, the
     * colour would paint square corners.
     */
    internal val `lambda$1972372968`: @Composable (String) -> Unit =
        composableLambdaInstance(
            1972372968,
            false,
        ) @Composable { data: String ->
            Box(
                modifier =
                    Modifier
                        .fillMaxSize()
                        .clip(RoundedCornerShape(8.dp))
                        .background(MaterialTheme.colorScheme.secondaryContainer),
                contentAlignment = Alignment.Center,
            ) {
                // The offset moves the glyph 4dp up from where the Box centers it. It does not
                // change the measured size, so the tile's layout is the same as without it.
                Text(
                    text = ";",
                    color = MaterialTheme.colorScheme.onSecondaryContainer,
                    fontFamily = MaterialTheme.typography.titleMedium.fontFamily,
                    fontSize = 22.sp,
                    modifier = Modifier.offset(y = (-4).dp),
                )
            }
        } as @Composable (String) -> Unit

    /**
     * The content description is localized through TextKey.price_list, so accessibility services
     * announce this icon by name rather than skipping it.
     */
    internal val `lambda$905452105`: @Composable () -> Unit =
        composableLambdaInstance(
            905452105,
            false,
        ) @Composable {
            Icon(
                imageVector = PhosphorIcons.Bold.List,
                contentDescription = stringResource(TextKey.price_list),
                tint = MaterialTheme.colorScheme.primary,
            )
        } as @Composable () -> Unit

    /**
     * Emits no UI. It can be passed wherever a LazyGridItemScope content lambda is required but
     * nothing should be drawn.
     */
    internal val `lambda$1049702642`: @Composable LazyGridItemScope.() -> Unit =
        composableLambdaInstance(
            1049702642,
            false,
        ) @Composable { _: LazyGridItemScope -> } as @Composable LazyGridItemScope.() -> Unit

    /**
     * The 4dp spacer leads the localized "day" text. It separates the text from whatever sits
     * before this row, and the row centers both items vertically.
     */
    internal val `lambda$1495425549`: @Composable () -> Unit =
        composableLambdaInstance(
            1495425549,
            false,
        ) @Composable {
            Row(
                verticalAlignment = Alignment.CenterVertically
            ) {
                Spacer(modifier = Modifier.width(4.dp))
                Text(
                    text = stringResource(TextKey.day),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontFamily = MaterialTheme.typography.bodyLarge.fontFamily,
                    fontSize = 13.sp,
                )
            }
        } as @Composable () -> Unit

    /**
     * A null content description marks the drag handle as decorative, so accessibility services do
     * not announce it.
     */
    internal val `lambda$1962236576`: @Composable () -> Unit =
        composableLambdaInstance(
            1962236576,
            false,
        ) @Composable {
            Icon(
                imageVector = PhosphorIcons.Regular.DotsSixVertical,
                contentDescription = null,
                tint = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        } as @Composable () -> Unit

    /**
     * The close icon uses the theme's error colour, and like the drag handle it has no content
     * description.
     */
    internal val `lambda$1262588420`: @Composable () -> Unit =
        composableLambdaInstance(
            1262588420,
            false,
        ) @Composable {
            Icon(
                imageVector = PhosphorIcons.Regular.X,
                contentDescription = null,
                tint = MaterialTheme.colorScheme.error,
            )
        } as @Composable () -> Unit

    /**
     * Builds two sample price lists and renders OperationProductContent with them.
     */
    internal val `lambda$-78134932`: @Composable () -> Unit =
        composableLambdaInstance(
            -78134932,
            false,
        ) @Composable {
            val priceList = stringResource(TextKey.price_list)
            // The remember is keyed on the localized label, so the list survives recomposition and
            // keeps any edits OperationProductContent makes to it. When the label string changes,
            // for example after a language switch, a fresh list is built. With a label L, the
            // items are id 1 named "L 1" and id 2 named "L 2".
            val priceLists =
                remember(priceList) {
                    // A snapshot state list makes any composable that reads it recompose when
                    // items are added, removed or replaced.
                    mutableStateListOf(
                        SimpleListItem(
                            id = 1L,
                            name = "$priceList 1",
                        ),
                        SimpleListItem(
                            id = 2L,
                            name = "$priceList 2",
                        ),
                    )
                }
            OperationProductContent(priceLists = priceLists)
        } as @Composable () -> Unit
}
