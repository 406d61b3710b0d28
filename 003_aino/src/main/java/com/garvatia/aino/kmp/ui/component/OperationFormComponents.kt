/*
 * Compose building blocks for an operation form: a square icon action button, a table/list view
 * switcher, a summary card of labelled rows with a total banner, and per-row controls for
 * reorderable lists. OperationSummaryCard draws each OperationSummaryRowItem through
 * OperationSummaryRow and picks icon colours by row position. OperationRowActionMenu is built from
 * OperationRowTextActionButton. OperationRowDragHandle is an extension on
 * ReorderableCollectionItemScope, so it can only be called inside an item of the reorderable
 * library. The only state kept here is the drag handle's remembered tooltip flag; everything else
 * is driven by parameters and callbacks.
 */
package com.garvatia.aino.kmp.ui.component

import androidx.compose.foundation.background
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Light
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.light.Copy
import com.adamglin.phosphoricons.light.X
import com.adamglin.phosphoricons.regular.Copy
import com.adamglin.phosphoricons.regular.DotsSixVertical
import com.adamglin.phosphoricons.regular.PencilSimple
import com.adamglin.phosphoricons.regular.Rows
import com.adamglin.phosphoricons.regular.Table
import com.adamglin.phosphoricons.regular.Trash
import com.adamglin.phosphoricons.regular.X
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.model.ListViewType
import com.garvatia.aino.kmp.ui.model.TabItem
import com.garvatia.aino.kmp.ui.utils.rememberIconPalette
import com.garvatia.aino.kmp.ui.utils.stringResource
import kotlinx.coroutines.delay
import sh.calvin.reorderable.ReorderableCollectionItemScope

/**
 * Square icon button that delegates to MyButton. The 45dp width is appended after the caller's
 * modifier, so a width the caller set earlier in the chain wins, while the height comes from the
 * height parameter.
 */
@Composable
fun OperationActionButton(
    modifier: Modifier = Modifier,
    icon: ImageVector,
    containerColor: Color,
    contentColor: Color,
    height: Dp = 45.dp,
    isEnabled: Boolean = true,
    onClick: () -> Unit
) {
    // The disabled container keeps the same colour at 80% alpha, so a disabled button only looks
    // slightly faded. MyButton has no vertical content padding, so the 18dp icon stays centred
    // within the given height.
    MyButton(
        modifier = modifier.width(45.dp),
        textColor = contentColor,
        shape = RoundedCornerShape(16.dp),
        isEnabled = isEnabled,
        colors = ButtonDefaults.buttonColors(
            containerColor = containerColor,
            disabledContainerColor = containerColor.copy(alpha = 0.8f)
        ),
        height = height,
        startIcon = icon,
        iconSize = 18.dp,
        onClick = onClick
    )
}


/**
 * Tab strip that maps positions in availableTypes to view types and reports a choice only when the
 * selected type changes.
 */
@Composable
fun OperationViewTypeTabs(
    modifier: Modifier = Modifier,
    currentType: ListViewType,
    availableTypes: List<ListViewType> = listOf(ListViewType.TABLE, ListViewType.LIST),
    onTypeSelected: (ListViewType) -> Unit,
) {
    // If currentType is not in availableTypes, tab 0 is highlighted. For example, LIST with
    // availableTypes [TABLE] gives index 0. The value is keyed on both inputs, so it is recomputed
    // when either one changes.
    val currentIndex = remember(availableTypes, currentType) {
        availableTypes.indexOf(currentType).takeIf { it >= 0 } ?: 0
    }
    // One tab per type, in the same order as availableTypes, so a tab index maps straight back to
    // its type. LIST gets the Rows icon, and every other type gets the Table icon.
    val tabItems = remember(availableTypes) {
        availableTypes.map { type ->
            if (type == ListViewType.LIST) {
                TabItem(icon = PhosphorIcons.Regular.Rows)
            } else {
                TabItem(icon = PhosphorIcons.Regular.Table)
            }
        }.toMutableList()
    }

    MyTab(
        modifier = modifier,
        currentTab = currentIndex,
        tabList = tabItems,
        height = 30.dp,
    ) { index ->
        val selectedType = availableTypes.getOrNull(index) ?: currentType
        // An index outside the list falls back to currentType. Together with this check, tapping
        // the already active tab or an invalid index never calls onTypeSelected.
        if (selectedType != currentType) {
            onTypeSelected(selectedType)
        }
    }
}

/**
 * One summary line: a tinted circular icon and label on the left, then optional edit and delete
 * buttons and the value pushed to the right edge.
 */
@Composable
fun OperationSummaryRow(
    item: OperationSummaryRowItem,
    iconBackground: Color,
    iconTint: Color,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box(
                modifier = Modifier
                    .size(36.dp)
                    .clip(CircleShape)
                    .background(iconBackground),
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    imageVector = item.icon,
                    contentDescription = null,
                    modifier = Modifier.size(22.dp),
                    tint = iconTint
                )
            }
            Text(
                text = item.label,
                color = MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.bodyMedium
            )
        }
        // weight(1f) gives this group all the width the label group leaves over. The Spacer inside
        // it takes the free space, which right-aligns the buttons and the value.
        Row(
            modifier = Modifier
                .weight(1f)
                .padding(start = 12.dp),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Spacer(Modifier.weight(1f))
            // The edit button exists only when onEdit is non-null, so rows without the callback
            // show no edit affordance.
            item.onEdit?.let { onEdit ->
                IconButton(
                    onClick = onEdit,
                    modifier = Modifier
                        .size(34.dp)
                        .pointerHoverIcon(PointerIcon.Hand)
                ) {
                    Icon(
                        imageVector = PhosphorIcons.Regular.PencilSimple,
                        contentDescription = null,
                        modifier = Modifier.size(16.dp),
                        tint = MaterialTheme.colorScheme.onSurface
                    )
                }
            }
            // The delete button is likewise shown only when onDelete is non-null, and it is tinted
            // with the error colour.
            item.onDelete?.let { onDelete ->
                IconButton(
                    onClick = onDelete,
                    modifier = Modifier
                        .size(34.dp)
                        .pointerHoverIcon(PointerIcon.Hand)
                ) {
                    Icon(
                        imageVector = PhosphorIcons.Regular.Trash,
                        contentDescription = null,
                        modifier = Modifier.size(16.dp),
                        tint = MaterialTheme.colorScheme.error
                    )
                }
            }
            // A null valueColor falls back to onSurface.
            Text(
                text = item.value,
                modifier = Modifier.padding(start = 5.dp),
                color = item.valueColor ?: MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.titleMedium,
                textAlign = TextAlign.End
            )
        }
    }
}

/**
 * Rounded card that lists summary rows separated by dashed dividers.
 */
@Composable
fun OperationSummaryCard(
    items: List<OperationSummaryRowItem>,
    modifier: Modifier = Modifier,
) {
    // An empty list draws nothing at all, not even the card or its 15dp bottom padding.
    if (items.isEmpty()) return

    Surface(
        modifier = modifier
            .fillMaxWidth()
            .padding(bottom = 15.dp),
        shape = RoundedCornerShape(28.dp),
        color = MaterialTheme.colorScheme.surfaceContainerLow,
        tonalElevation = 0.dp
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 15.dp, vertical = 16.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // Colours come from rememberIconPalette(index), so they depend on a row's position
            // rather than on its content. If the rows are reordered, their colours move with the
            // positions.
            items.forEachIndexed { index, item ->
                val palette = rememberIconPalette(index)
                OperationSummaryRow(
                    item = item,
                    iconBackground = palette.containerColor,
                    iconTint = palette.contentColor
                )
                // Dividers go only between rows. For example, three items give two dividers and a
                // single item gives none.
                if (index != items.lastIndex) {
                    DashedDivider(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(1.dp),
                        color = MaterialTheme.colorScheme.outlineVariant
                    )
                }
            }
        }
    }
}

/**
 * Highlighted banner with the label at the start and the value at the end, both on the primary
 * container colour.
 */
@Composable
fun OperationSummaryTotal(
    label: String,
    value: String,
    modifier: Modifier = Modifier,
) {
    Surface(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(20.dp),
        color = MaterialTheme.colorScheme.primaryContainer
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 18.dp, vertical = 14.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            Text(
                text = label,
                color = MaterialTheme.colorScheme.onPrimaryContainer,
                style = MaterialTheme.typography.titleMedium
            )
            Text(
                text = value,
                color = MaterialTheme.colorScheme.onPrimaryContainer,
                style = MaterialTheme.typography.titleLarge
            )
        }
    }
}

/**
 * Compact 26dp text button with no content padding, so the 16dp icon fills most of it.
 * contentDescription defaults to null.
 */
@Composable
fun OperationRowTextActionButton(
    icon: ImageVector,
    contentDescription: String? = null,
    onClick: () -> Unit,
) {
    TextButton(
        onClick = onClick,
        modifier = Modifier
            .size(26.dp)
            .pointerHoverIcon(PointerIcon.Hand),
        contentPadding = PaddingValues(0.dp),
        colors = ButtonDefaults.textButtonColors(contentColor = MaterialTheme.colorScheme.onSurface)
    ) {
        Icon(
            imageVector = icon,
            contentDescription = contentDescription,
            modifier = Modifier.size(16.dp)
        )
    }
}

/**
 * Drag grip for a reorderable row. Dragging it moves the item, and tapping it shows a short hint
 * explaining how to reorder.
 */
@Composable
fun ReorderableCollectionItemScope.OperationRowDragHandle(
    modifier: Modifier = Modifier,
    icon: ImageVector = PhosphorIcons.Regular.DotsSixVertical,
) {
    val moveText = stringResource(TextKey.move)
    val dragThisButtonToReorder = stringResource(TextKey.drag_this_button_to_reorder)
    // The same remembered interaction source is passed to draggableHandle, so it survives
    // recompositions while a drag is in progress.
    val interactionSource = remember { MutableInteractionSource() }
    var showDragTooltip by remember { mutableStateOf(false) }

    // The effect is keyed on the flag: when it turns true, it waits 1.6 seconds and then hides the
    // hint. Setting it back to false restarts the effect, which then does nothing. A second tap
    // while the hint is visible does not change the value, so the timer is not extended.
    LaunchedEffect(showDragTooltip) {
        if (showDragTooltip) {
            delay(1_600)
            showDragTooltip = false
        }
    }

    Box(
        modifier = modifier.size(26.dp),
        contentAlignment = Alignment.Center
    ) {
        // The tooltip is drawn inside the same 26dp box as the button, before it.
        if (showDragTooltip) {
            Tooltip(text = dragThisButtonToReorder)
        }

        // A tap only shows the hint, and drag gestures are handled by draggableHandle.
        // clearAndSetSemantics with an empty block replaces the semantics of the button and
        // everything inside it.
        TextButton(
            onClick = { showDragTooltip = true },
            modifier = Modifier
                .fillMaxSize()
                .pointerHoverIcon(PointerIcon.Hand)
                .draggableHandle(interactionSource = interactionSource)
                .clearAndSetSemantics {},
            contentPadding = PaddingValues(0.dp),
            colors = ButtonDefaults.textButtonColors(contentColor = MaterialTheme.colorScheme.onSurface)
        ) {
            Icon(
                imageVector = icon,
                contentDescription = moveText,
                modifier = Modifier.size(16.dp)
            )
        }
    }
}

/**
 * Trailing row actions. Copy appears only when onCopyClick is non-null, and delete is always
 * shown. lightIcons switches both icons to the Light weight.
 */
@Composable
fun OperationRowActionMenu(
    onCopyClick: (() -> Unit)?,
    onDeleteClick: () -> Unit,
    lightIcons: Boolean = false,
) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        onCopyClick?.let {
            OperationRowTextActionButton(
                icon = if (lightIcons) PhosphorIcons.Light.Copy else PhosphorIcons.Regular.Copy,
                onClick = it
            )
        }
        OperationRowTextActionButton(
            icon = if (lightIcons) PhosphorIcons.Light.X else PhosphorIcons.Regular.X,
            onClick = onDeleteClick
        )
    }
}
