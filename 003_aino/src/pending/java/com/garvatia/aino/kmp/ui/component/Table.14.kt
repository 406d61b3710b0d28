package com.garvatia.aino.kmp.ui.component

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Generic table whose rows may be null; tableRow receives each item as T? together with its index.
 * A tableHeight of -1.dp means no height was given.
 */
@Composable
fun <T> Table(
    initialVisibleItems: Int,
    data: List<T?>,
    modifier: Modifier = Modifier,
    fixedWidthTable: Boolean = false,
    singleSelection: Boolean = false,
    singleActionButton: Boolean = false,
    hideHeaderOnScroll: Boolean = false,
    tableHeight: Dp = (-1).dp,
    tableHeaderRowHeight: Dp = 75.dp,
    tableHeaderName: String = "",
    isEnabled: ((T) -> Boolean)? = null,
    tableSecondHeader: (@Composable RowScope.() -> Unit)? = null,
    onRowClick: ((Boolean, T) -> Unit)? = null,
    onDeleteItemLeftSideClick: ((T) -> Unit)? = null,
    onDeleteItemRightSideClick: ((T) -> Unit)? = null,
    itemLeftSideIcon: @Composable (item: T) -> (String) = { AppIcons.Outlined.Delete_outline },
    itemRightSideIcon: @Composable ((item: T) -> (String)) = { AppIcons.Outlined.Delete_outline },
    itemLeftSideContainerColor: Color = MaterialTheme.colorScheme.error,
    itemRightSideContainerColor: Color = MaterialTheme.colorScheme.error,
    tableHeader: @Composable RowScope.() -> Unit,
    tableRow: @Composable RowScope.(T?, Int) -> Unit,
    noItemContent: @Composable (() -> Unit)? = null,
) {
    // Everything inside is rebuilt whenever the list length changes, so the saved swipe state
    // resets when rows are added or removed. A replacement list of the same size keeps it.
    key(data.size) {

        // One swipe state is shared by the whole table. The saver lets it survive recreation,
        // starting from the Default anchor.
        val state = rememberSaveable(saver = animatableSwipeableStateSaver()) {
            mutableStateOf(AnimatableSwipeableState(initialValue = AminoSwipeAnchorState.Default))
        }
        Column(verticalArrangement = Arrangement.Bottom, modifier = modifier) {
            // Height is capped at one header row height without a second header and two with one.
            // With the default of 75.dp, that is 75.dp or 150.dp.
            LazyColumn(
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Top,
                modifier = (if (verticalScroll) Modifier.wrapContentHeight().animateContentSize() else Modifier.fillMaxSize())
                    .heightIn(
                        min = tableHeight,
                        max = if (tableHeight != -1.dp) if (tableSecondHeader == null) tableHeaderRowHeight else tableHeaderRowHeight * 2 else if (tableSecondHeader == null) tableHeaderRowHeight else tableHeaderRowHeight * 2,
                    ),
            ) {

                stickyHeader {
                    // Border and background use the same 15.dp shape and colour, so the outline
                    // follows the rounded fill exactly.
                    val headerModifier = Modifier
                        .border(BorderStroke(1.dp, MaterialTheme.colorScheme.primaryContainer), RoundedCornerShape(15.dp))
                        .background(MaterialTheme.colorScheme.primaryContainer, RoundedCornerShape(15.dp))

                    when (tableSecondHeader) {
                        // A single header row has a fixed 65.dp height, independent of
                        // tableHeaderRowHeight.
                        null -> Row(
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.CenterVertically,
                            modifier = headerModifier
                                .height(65.dp),
                        ) {
                            tableHeader()
                        }

                        else -> {
                            // The first row takes one full row height and the divider takes
                            // 0.5.dp. The weighted second row gets the rest, for example 150 - 75
                            // - 0.5 = 74.5.dp with the defaults.
                            Column(
                                verticalArrangement = Arrangement.Top,
                                horizontalAlignment = Alignment.Start,
                                modifier = headerModifier
                                    .height(tableHeaderRowHeight * 2),
                            ) {
                                Row(
                                    horizontalArrangement = Arrangement.Start,
                                    verticalAlignment = Alignment.CenterVertically,
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .height(tableHeaderRowHeight),
                                ) {
                                    tableHeader()
                                }


                                HorizontalDivider(thickness = 0.5.dp, color = MaterialTheme.colorScheme.onPrimaryContainer.copy(0.16f))

                                Row(
                                    horizontalArrangement = Arrangement.Start,
                                    verticalAlignment = Alignment.CenterVertically,
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .weight(1f),
                                ) {
                                    tableSecondHeader()
                                }
                            }
                        }
                    }

                }
            }
        }

    }
}
