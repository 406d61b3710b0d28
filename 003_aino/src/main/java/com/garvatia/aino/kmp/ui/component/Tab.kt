/*
 * Draws a tab strip from a list of TabItem in one of three layouts chosen by TabOrientation: a
 * Material tab row (fixed or scrollable), a bottom navigation bar, or a vertical list that becomes
 * a permanent drawer on wide windows and a navigation rail otherwise. The caller owns the
 * selection: it passes currentTab in, gets the tapped index back through onClick, and must feed
 * the new index back in for the highlight to move. Item clicks reach onClick only when
 * item.enabled is true. TabContent, TabText and TabIcon pick colors the same way, with disabled
 * taking priority over selected, and NavigatorRailItem is public so it is also usable outside
 * MyTab.
 */
package com.garvatia.aino.kmp.ui.component

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationDrawerItem
import androidx.compose.material3.NavigationDrawerItemDefaults
import androidx.compose.material3.NavigationRail
import androidx.compose.material3.NavigationRailItem
import androidx.compose.material3.NavigationRailItemDefaults
import androidx.compose.material3.PermanentDrawerSheet
import androidx.compose.material3.PrimaryScrollableTabRow
import androidx.compose.material3.PrimaryTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRowDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.duotone.Plus
import com.adamglin.phosphoricons.Duotone
import com.garvatia.aino.kmp.navigation.Routes
import com.garvatia.aino.kmp.ui.model.BottomNavItem
import com.garvatia.aino.kmp.ui.model.TabItem
import com.garvatia.aino.kmp.ui.model.WindowType
import com.garvatia.aino.kmp.ui.screen.dashboard.NavigatorBarItem
import com.garvatia.aino.kmp.ui.theme.LocalWindowSize
import com.garvatia.aino.platform.getPhosphorIconsBoldCaretEnd

/**
 * Indexes in tabList are the tab identities: currentTab is compared to each position and onClick
 * receives that position. Several parameters apply only to some orientations: height, scrollable,
 * isBordered and contentArrangement affect only HorizontalTabRow, verticalHeight affects only the
 * wide Vertical drawer, and HorizontalNavigationBar uses neither modifier nor height.
 */
@Composable
fun MyTab(
    modifier: Modifier = Modifier,
    currentTab: Int,
    tabList: List<TabItem> = emptyList(),
    height: Dp = 45.dp,
    verticalHeight: Dp = 70.dp,
    scrollable: Boolean = false,
    isBordered: Boolean = false,
    tabOrientation: TabOrientation = TabOrientation.HorizontalTabRow,
    contentArrangement: TabContentArrangement = TabContentArrangement.Column,
    onClick: (Int) -> Unit = {},
) {
    // When bordered, the caller's modifier gets a pill background, a 1dp outline, 5dp inner
    // padding and a fixed height, so the tabs sit inset inside the outline. Otherwise the caller's
    // modifier is used unchanged.
    val tabRowModifier = if (isBordered) {
        modifier
            .background(MaterialTheme.colorScheme.surfaceContainerLowest, CircleShape)
            .border(1.dp, MaterialTheme.colorScheme.outlineVariant, CircleShape)
            .padding(5.dp)
            .height(height)
    } else {
        modifier
    }

    when (tabOrientation) {
        TabOrientation.HorizontalTabRow -> {
            // tabRow takes the tabs as a slot, so the per-item Tab loop below is written once and
            // placed into either the scrollable or the fixed row.
            val tabRow: @Composable (@Composable () -> Unit) -> Unit = if (scrollable) {
                { tabs ->
                    val tabScrollState = rememberScrollState()
                    ScrollContainer(
                        modifier = tabRowModifier,
                        horizontalScrollState = tabScrollState,
                    ) {
                        // edgePadding 0 lets the first tab start at the container edge. The
                        // indicator is stretched to the full tab height with matchContentSize =
                        // false, so it fills the whole selected tab as a pill rather than
                        // underlining its text; divider = {} removes the bottom line.
                        PrimaryScrollableTabRow(
                            selectedTabIndex = currentTab,
                            scrollState = tabScrollState,
                            containerColor = Color.Transparent,
                            edgePadding = 0.dp,
                            indicator = {
                                TabRowDefaults.PrimaryIndicator(
                                    modifier = Modifier
                                        .tabIndicatorOffset(currentTab, matchContentSize = false)
                                        .fillMaxHeight(),
                                    width = Dp.Unspecified,
                                    height = height,
                                    color = MaterialTheme.colorScheme.primaryContainer,
                                    shape = if (isBordered) CircleShape else RoundedCornerShape(16.dp),
                                )
                            },
                            divider = {},
                            tabs = tabs,
                        )
                    }
                }
            } else {
                { tabs ->
                    PrimaryTabRow(
                        selectedTabIndex = currentTab,
                        containerColor = Color.Transparent,
                        modifier = tabRowModifier,
                        indicator = {
                            TabRowDefaults.PrimaryIndicator(
                                modifier = Modifier
                                    .tabIndicatorOffset(currentTab, matchContentSize = false)
                                    .fillMaxHeight(),
                                width = Dp.Unspecified,
                                height = height,
                                color = MaterialTheme.colorScheme.primaryContainer,
                                shape = if (isBordered) CircleShape else RoundedCornerShape(16.dp),
                            )
                        },
                        divider = {},
                        tabs = tabs,
                    )
                }
            }

            // The lambda passed here becomes the tabs slot of whichever row was chosen above.
            tabRow {
                // zIndex(2f) on each Tab draws it above the filled indicator, so the label stays
                // visible on top of the pill. The clip shape matches the indicator shape, so the
                // press ripple follows the same outline. The content colors are Transparent
                // because TabContent sets its own text and icon colors.
                tabList.forEachIndexed { index, item ->
                    Tab(
                        selected = currentTab == index,
                        onClick = {
                            if (item.enabled) {
                                // The Tab also gets enabled = item.enabled, so a disabled tab is
                                // already inert. This check applies the same enabled rule used by
                                // the other orientations.
                                onClick(index)
                            }
                        },
                        modifier = Modifier
                            .zIndex(2f)
                            .background(Color.Transparent)
                            .clip(if (isBordered) CircleShape else RoundedCornerShape(16.dp))
                            .height(height)
                            .then(if (item.enabled) Modifier.pointerHoverIcon(PointerIcon.Hand) else Modifier),
                        enabled = item.enabled,
                        text = {
                            TabContent(
                                item = item,
                                isSelected = currentTab == index,
                                arrangement = contentArrangement,
                            )
                        },
                        selectedContentColor = Color.Transparent,
                        unselectedContentColor = Color.Transparent,
                    )
                }
            }
        }

        // Fixed at 100dp high. Each TabItem is turned into a BottomNavItem with route Routes.None,
        // so selection and clicks go only by index. An item without an icon is shown with the
        // duotone Plus icon.
        TabOrientation.HorizontalNavigationBar -> {
            NavigationBar(
                modifier = Modifier.height(100.dp),
                containerColor = MaterialTheme.colorScheme.surface,
            ) {
                // The 5dp spacers at both ends keep the first and last items away from the bar
                // edges.
                Spacer(Modifier.width(5.dp))
                tabList.forEachIndexed { index, item ->
                    val selected = currentTab == index
                    NavigatorBarItem(
                        selected = selected,
                        item = BottomNavItem(
                            route = Routes.None,
                            label = item.title,
                            icon = item.icon ?: PhosphorIcons.Duotone.Plus,
                        ),
                        onClick = {
                            if (item.enabled) {
                                // Clicks on disabled items are dropped here, and the only enabled
                                // check visible on this path is this one.
                                onClick(index)
                            }
                        },
                    )
                }

                Spacer(Modifier.width(5.dp))
            }
        }

        // The layout depends on the LocalWindowSize width: at or above WindowType.XXL a permanent
        // drawer with labeled rows is drawn, and any narrower width gets a compact navigation
        // rail.
        TabOrientation.Vertical -> {
            val windowSize = LocalWindowSize.current
            if (windowSize.width.isGreaterThanOrEqualTo(WindowType.XXL)) {
                val scrollState = rememberScrollState()
                PermanentDrawerSheet(
                    modifier = modifier.fillMaxSize(),
                ) {
                    // This weighted spacer and the one after the list share the leftover height of
                    // the drawer sheet, so a short list sits vertically centered.
                    Spacer(Modifier.weight(1f))
                    ScrollColumn(
                        modifier = Modifier.fillMaxWidth(),
                        state = scrollState,
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                        horizontalAlignment = Alignment.Start,
                    ) {
                        tabList.forEachIndexed { index, item ->
                            val selected = currentTab == index
                            // No enabled state is passed to the drawer item, so the check in
                            // onClick is what ignores disabled entries, and TabContent greys their
                            // text.
                            NavigationDrawerItem(
                                label = {
                                    Row(
                                        modifier = Modifier.fillMaxWidth(),
                                        verticalAlignment = Alignment.CenterVertically,
                                    ) {
                                        // Drawer rows always use the icon-before-text arrangement
                                        // aligned to the start, whatever contentArrangement was
                                        // given.
                                        TabContent(
                                            item = item,
                                            isSelected = selected,
                                            arrangement = TabContentArrangement.IconStart,
                                            horizontalAlignment = Alignment.Start,
                                        )
                                        // Only the selected row gets the trailing caret: the
                                        // weighted spacer pushes it to the end, and the 10dp
                                        // offset moves it a little further toward the edge.
                                        if (selected) {
                                            Spacer(Modifier.weight(1f))
                                            Icon(
                                                getPhosphorIconsBoldCaretEnd(),
                                                null,
                                                modifier = Modifier
                                                    .size(20.dp)
                                                    .offset(x = 10.dp),
                                                tint = MaterialTheme.colorScheme.onPrimaryContainer,
                                            )
                                        }
                                    }
                                },
                                selected = selected,
                                onClick = {
                                    if (item.enabled) {
                                        onClick(index)
                                    }
                                },
                                modifier = Modifier
                                    .height(verticalHeight)
                                    .fillMaxWidth()
                                    .then(if (item.enabled) Modifier.pointerHoverIcon(PointerIcon.Hand) else Modifier),
                                shape = RoundedCornerShape(15.dp),
                                colors = NavigationDrawerItemDefaults.colors(
                                    selectedContainerColor = MaterialTheme.colorScheme.primaryContainer,
                                    unselectedContainerColor = Color.Transparent,
                                ),
                            )
                            // Because the column spaces children by 12dp, this 1dp spacer is
                            // itself a child. The gap between two items is therefore 12 + 1 + 12 =
                            // 25dp, not 12dp.
                            Spacer(Modifier.height(1.dp))
                        }
                    }
                    Spacer(Modifier.weight(1f))
                }
            } else {
                // This one scroll state is given to ScrollContainer and to the rail's
                // verticalScroll modifier, so both use the same position.
                val navigationScrollState = rememberScrollState()
                ScrollContainer(
                    modifier = Modifier.fillMaxSize(),
                    verticalScrollState = navigationScrollState,
                ) {
                    // Each entry is drawn by NavigatorRailItem, which puts the icon above a small
                    // title.
                    NavigationRail(
                        modifier = Modifier.verticalScroll(navigationScrollState),
                    ) {
                        Spacer(Modifier.weight(1f))
                        tabList.forEachIndexed { index, item ->
                            NavigatorRailItem(
                                isSelected = currentTab == index,
                                item = item,
                                onClick = {
                                    if (item.enabled) {
                                        onClick(index)
                                    }
                                },
                            )
                        }
                        Spacer(Modifier.weight(1f))
                    }
                }
            }
        }
    }
}

/**
 * Title color is chosen in order: disabled first, then selected, then default. A disabled item
 * that is also selected therefore still gets the faded color. The icon reuses the title color so
 * both always match.
 */
@Composable
private fun TabContent(
    item: TabItem,
    isSelected: Boolean,
    arrangement: TabContentArrangement,
    horizontalAlignment: Alignment.Horizontal = Alignment.CenterHorizontally,
) {
    val disabledContentColor = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.45f)
    val titleColor = when {
        !item.enabled -> disabledContentColor
        isSelected -> MaterialTheme.colorScheme.onPrimaryContainer
        else -> MaterialTheme.colorScheme.secondary
    }
    val subtitleColor = when {
        !item.enabled -> disabledContentColor
        isSelected -> MaterialTheme.colorScheme.onPrimaryContainer
        else -> MaterialTheme.colorScheme.onSurfaceVariant
    }
    val iconTint = titleColor

    // Column stacks title, subtitle and icon top to bottom, so the icon sits under the text. Title
    // and subtitle use isNotBlank, so a whitespace-only string is treated as absent and takes no
    // space.
    when (arrangement) {
        TabContentArrangement.Column -> {
            Column(
                horizontalAlignment = horizontalAlignment,
            ) {
                val hasTitle = item.title.isNotBlank()
                val hasSubtitle = item.subTitle.isNotBlank()

                if (hasTitle) {
                    Text(
                        item.title,
                        modifier = if (LocalLayoutDirection.current == LayoutDirection.Rtl) {
                            Modifier.offset(
                                y = item.braekOffset
                            )
                        } else Modifier,
                        color = titleColor,
                        fontSize = item.fontSize,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = MaterialTheme.typography.titleMedium
                    )
                }

                if (hasSubtitle) {
                    Text(
                        item.subTitle,
                        modifier = if (LocalLayoutDirection.current == LayoutDirection.Rtl) {
                            Modifier.offset(
                                y = item.braekOffset / -1 + 0.dp
                            )
                        } else Modifier,
                        color = subtitleColor,
                        fontSize = 13.sp,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }

                // Icons here are 24dp and drawn only when item.icon is non-null. An item with no
                // title, subtitle or icon gives an empty Column.
                item.icon?.let {
                    Icon(
                        it,
                        null,
                        modifier = Modifier.size(24.dp),
                        tint = iconTint,
                    )
                }
            }
        }

        // IconStart and IconEnd share one Row and differ only in which side of the text column the
        // icon goes.
        TabContentArrangement.IconStart,
        TabContentArrangement.IconEnd,
        -> {
            val hasTitle = item.title.isNotBlank()
            val hasSubtitle = item.subTitle.isNotBlank()
            // showText decides whether the 15dp gap between icon and text is added. An icon-only
            // item (blank title and subtitle) is drawn with no stray gap next to it.
            val showText = hasTitle || hasSubtitle

            Row(
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The icon!! after the null check is safe here because TabItem.icon is read twice.
                // The first read tests it and the second draws it.
                if (arrangement == TabContentArrangement.IconStart && item.icon != null) {
                    Icon(
                        item.icon!!,
                        null,
                        modifier = Modifier.size(24.dp),
                        tint = iconTint,
                    )
                    if (showText) Spacer(Modifier.width(15.dp))
                }

                // Title and subtitle are left-aligned inside their column even though the Row
                // centers the whole group.
                Column(
                    horizontalAlignment = Alignment.Start,
                ) {
                    if (hasTitle) {
                        Text(
                            item.title,
                            color = titleColor,
                            fontSize = item.fontSize,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                            style = MaterialTheme.typography.titleMedium
                        )
                    }

                    if (hasSubtitle) {
                        Text(
                            item.subTitle,
                            color = subtitleColor,
                            fontSize = 13.sp,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                }

                // This is the mirror of the IconStart block: the gap comes first, then the icon,
                // so the spacing stays between text and icon.
                if (arrangement == TabContentArrangement.IconEnd && item.icon != null) {
                    if (showText) Spacer(Modifier.width(15.dp))
                    Icon(
                        item.icon!!,
                        null,
                        modifier = Modifier.size(24.dp),
                        tint = iconTint,
                    )
                }
            }
        }
    }
}

/**
 * Disabled items are stopped twice: enabled = item.enabled is passed to the rail item, and the
 * click is also checked. The hover hand cursor is added only for enabled items. The height is
 * fixed at 75dp, and indicatorColor defaults to primaryContainer so the selection pill matches the
 * tab row and drawer.
 */
@Composable
fun NavigatorRailItem(
    isSelected: Boolean,
    item: TabItem,
    onClick: () -> Unit = {},
    indicatorColor: Color = MaterialTheme.colorScheme.primaryContainer,
) {
    NavigationRailItem(
        selected = isSelected,
        onClick = {
            if (item.enabled) {
                onClick()
            }
        },
        icon = {
            TabIcon(item = item, isSelected = isSelected)
        },
        modifier = Modifier
            .height(75.dp)
            .then(if (item.enabled) Modifier.pointerHoverIcon(PointerIcon.Hand) else Modifier),
        enabled = item.enabled,
        label = {
            Column {
                // The 2dp spacer adds a small gap between the icon and the label.
                Spacer(Modifier.height(2.dp))
                TabText(
                    item = item,
                    isSelected = isSelected,
                )
            }
        },
        colors = NavigationRailItemDefaults.colors(
            indicatorColor = indicatorColor,
        ),
    )
}

/**
 * Unlike TabContent, the title is drawn without a blank check and without a subtitle. Selected
 * text uses onSurface rather than onPrimaryContainer. Disabled text uses onSurfaceVariant at 45%
 * alpha, the same faded color used elsewhere in the file.
 */
@Composable
private fun TabText(
    item: TabItem,
    isSelected: Boolean,
    fontSize: TextUnit = 13.sp,
) {
    val contentColor = when {
        !item.enabled -> MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.45f)
        isSelected -> MaterialTheme.colorScheme.onSurface
        else -> MaterialTheme.colorScheme.onSurfaceVariant
    }
    Text(
        item.title,
        modifier = Modifier,
        color = contentColor,
        fontSize = fontSize,
    )
}

/**
 * Uses the same color order as TabText: disabled, then selected, then default. The icon is 25dp,
 * and when item.icon is null nothing is drawn, leaving the rail item's icon slot empty.
 */
@Composable
private fun TabIcon(
    item: TabItem,
    isSelected: Boolean,
) {
    val contentColor = when {
        !item.enabled -> MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.45f)
        isSelected -> MaterialTheme.colorScheme.onSurface
        else -> MaterialTheme.colorScheme.onSurfaceVariant
    }
    item.icon?.let {
        Icon(
            it,
            null,
            modifier = Modifier.size(25.dp),
            tint = contentColor
        )
    }
}
