/*
 * Wraps a Column, the lazy list layouts and a lazy grid each in a Box that holds the content and
 * its scrollbar. Each scrollbar gets the same state object the content scrolls with. The caller's
 * modifier sizes the outer Box in every variant, and each default state is remembered per call.
 */
package com.garvatia.aino.kmp.ui.component

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.gestures.FlingBehavior
import androidx.compose.foundation.gestures.ScrollableDefaults
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.garvatia.aino.platform.MyHorizontalScrollbar
import com.garvatia.aino.platform.MyLazyColumnScrollbar
import com.garvatia.aino.platform.MyLazyGridScrollbar
import com.garvatia.aino.platform.MyLazyRowScrollbar
import com.garvatia.aino.platform.MyVerticalScrollbar

// Scrolling containers that draw the platform scrollbar beside their content.

/** A column that scrolls vertically while [enable] is true. */
@Composable
fun ScrollColumn(
    modifier: Modifier = Modifier,
    state: ScrollState = rememberScrollState(),
    contentModifier: Modifier = Modifier,
    enable: Boolean = true,
    horizontalPadding: Dp = 0.dp,
    verticalArrangement: Arrangement.Vertical = Arrangement.Top,
    horizontalAlignment: Alignment.Horizontal = Alignment.Start,
    content: @Composable ColumnScope.() -> Unit,
) {
    Box(modifier) {
        // contentModifier comes after verticalScroll and the padding after both, so both act on
        // the scrolled content rather than on the visible window.
        Column(
            // Not scrolling, the column keeps its bounded height, so weighted children get their share.
            modifier = Modifier.fillMaxWidth().then(if (enable) Modifier.verticalScroll(state) else Modifier).then(contentModifier)
                .padding(horizontal = horizontalPadding),
            verticalArrangement = verticalArrangement,
            horizontalAlignment = horizontalAlignment,
            content = content,
        )
        // No scrollbar is drawn when scrolling is off.
        if (enable) MyVerticalScrollbar(state, null)
    }
}

/** Draws a scrollbar for each given scroll state over [content], which scrolls itself. */
@Composable
fun ScrollContainer(
    modifier: Modifier = Modifier,
    verticalScrollState: ScrollState? = null,
    horizontalScrollState: ScrollState? = null,
    content: @Composable () -> Unit,
) {
    // Content is composed first and the scrollbars after it, so in the Box they draw on top of it;
    // a null state leaves that axis without a bar.
    Box(modifier) {
        content()
        verticalScrollState?.let { MyVerticalScrollbar(it, null) }
        horizontalScrollState?.let { MyHorizontalScrollbar(it, null) }
    }
}

/**
 * A LazyColumn with its scrollbar on the end edge, centred vertically. The list takes no modifier
 * of its own, so the caller's modifier on the Box and the list's content decide the size.
 */
@Composable
fun ScrollLazyColumn(
    modifier: Modifier = Modifier,
    state: LazyListState = rememberLazyListState(),
    contentPadding: PaddingValues = PaddingValues(0.dp),
    verticalArrangement: Arrangement.Vertical = Arrangement.Top,
    horizontalAlignment: Alignment.Horizontal = Alignment.Start,
    userScrollEnabled: Boolean = true,
    content: LazyListScope.() -> Unit,
) {
    Box(modifier) {
        LazyColumn(
            state = state,
            contentPadding = contentPadding,
            verticalArrangement = verticalArrangement,
            horizontalAlignment = horizontalAlignment,
            userScrollEnabled = userScrollEnabled,
            content = content,
        )
        // The scrollbar is drawn even when userScrollEnabled is false, which stops only gestures
        // on the list.
        MyLazyColumnScrollbar(state, modifier = Modifier.align(Alignment.CenterEnd))
    }
}

/**
 * A LazyRow that fills the Box's width, with its scrollbar along the bottom.
 */
@Composable
fun ScrollLazyRow(
    modifier: Modifier = Modifier,
    state: LazyListState = rememberLazyListState(),
    contentPadding: PaddingValues = PaddingValues(0.dp),
    horizontalArrangement: Arrangement.Horizontal = Arrangement.Start,
    verticalAlignment: Alignment.Vertical = Alignment.Top,
    flingBehavior: FlingBehavior = ScrollableDefaults.flingBehavior(),
    userScrollEnabled: Boolean = true,
    content: LazyListScope.() -> Unit,
) {
    Box(modifier) {
        LazyRow(
            modifier = Modifier.fillMaxWidth(),
            state = state,
            contentPadding = contentPadding,
            horizontalArrangement = horizontalArrangement,
            verticalAlignment = verticalAlignment,
            flingBehavior = flingBehavior,
            userScrollEnabled = userScrollEnabled,
            content = content,
        )
        // Aligned bottom-centre inside the Box, the bar lies over the row's lower edge instead of
        // adding height beneath it.
        MyLazyRowScrollbar(state, Modifier.align(Alignment.BottomCenter))
    }
}

/**
 * Same arrangement as ScrollLazyColumn, except that the scrollbar is wrapped in a box matched to
 * the grid's size.
 */
@Composable
fun ScrollLazyVerticalGrid(
    columns: GridCells,
    modifier: Modifier = Modifier,
    state: LazyGridState = rememberLazyGridState(),
    contentPadding: PaddingValues = PaddingValues(0.dp),
    verticalArrangement: Arrangement.Vertical = Arrangement.Top,
    horizontalArrangement: Arrangement.Horizontal = Arrangement.Start,
    userScrollEnabled: Boolean = true,
    content: LazyGridScope.() -> Unit,
) {
    Box(modifier) {
        LazyVerticalGrid(
            columns = columns,
            state = state,
            contentPadding = contentPadding,
            verticalArrangement = verticalArrangement,
            horizontalArrangement = horizontalArrangement,
            userScrollEnabled = userScrollEnabled,
            content = content,
        )
        // The scrollbar fills the grid's height without growing it, so a grid under a height cap
        // keeps the height of its items.
        Box(Modifier.matchParentSize()) { MyLazyGridScrollbar(state, Modifier.align(Alignment.CenterEnd)) }
    }
}
