package com.garvatia.aino.kmp.ui.screen.dashboard.source

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.paging.compose.LazyPagingItems
import com.garvatia.aino.data.model.Platform
import com.garvatia.aino.data.model.SourceItemResponse
import com.garvatia.aino.data.model.SourceType
import com.garvatia.aino.kmp.ui.component.rememberTextField
import com.garvatia.aino.kmp.ui.component.screenContentMaxWidth
import com.garvatia.aino.kmp.ui.utils.paddingEndPortraitTop

/**
 * A null callback is replaced with a no-op. A null `sourceType` falls back to `SourceType.AUTO`.
 * The edit and delete checks are passed on as given, even when null.
 */
@Composable
fun SourceContent(
    sourceType: SourceType? = null,
    onTypeClick: ((SourceType) -> Unit)? = { },
    sourceList: LazyPagingItems<SourceItemResponse>,
    canAddSource: Boolean = true,
    canEditSource: ((SourceItemResponse) -> Boolean)? = {
        true
    },
    canDeleteSource: ((SourceItemResponse) -> Boolean)? = {
        true
    },
    onSearchText: (String) -> Unit = {
        //Do Nothing
    },
    onBackClick: (() -> Unit)? = {},
    onItemClick: ((SourceItemResponse) -> Unit)? = {

    },
    onAddButtonClick: (() -> Unit)? = {},
    onEditClick: ((SourceItemResponse) -> Unit)? = {},
    onDeleteClick: ((Long) -> Unit)? = {},
    bottomSheetContent: @Composable () -> Unit = {},
    platform: Platform? = Platform.UNKNOW,
) {
    // The same grid state drives the add button's `hidden` flag through `isScrollingUp()` and the
    // grid itself, so both must share this instance.
    val sourceLazyGridState = rememberLazyGridState()
    val searchTextField = rememberTextField()
    val typeLazyListState = rememberLazyListState()

    // Report the current search text whenever it changes.
    LaunchedEffect(searchTextField.textField.value.text) {
        // This also runs on first composition, so the initial text is reported once. A new key
        // cancels the running effect before the next call, and every change is reported with no
        // debounce.
        onSearchText(searchTextField.textField.value.text)
    }

    // When `screenContentMaxWidth` caps the width, this column centres the scaffold, and its
    // surface background fills the sides.
    Column(
        modifier = paddingEndPortraitTop(
            Modifier
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.surface),
        ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Only the top inset becomes a modifier. The bottom inset goes in as content padding, so
        // the grid can scroll its last items clear of the bottom bar.
        Scaffold(
            modifier = Modifier
                .fillMaxHeight()
                .screenContentMaxWidth(),
            topBar = {
                SourceTopAppBar(
                    onBackClick = onBackClick ?: {}
                )
            },
            bottomBar = bottomSheetContent,
            floatingActionButton = {
                SourceAddFloatActionButton(
                    hidden = sourceLazyGridState.isScrollingUp(),
                    onAddClick = onAddButtonClick ?: {},
                    canAddSource = canAddSource
                )
            },
            containerColor = MaterialTheme.colorScheme.background,
        ) { paddingValues ->
            SourceContent(
                modifier = Modifier.padding(top = paddingValues.calculateTopPadding()),
                typeModifier = Modifier.padding(horizontal = 8.dp),
                sourceModifier = Modifier.padding(horizontal = 8.dp),
                typeLazyListState = typeLazyListState,
                onTypeClick = onTypeClick,
                searchTextField =
                searchTextField
                    .setLabel("Search")
                    .setImeAction(ImeAction.Search),
                sourceType = sourceType ?: SourceType.AUTO,
                sourceLazyGridState = sourceLazyGridState,
                sourceList =
                sourceList,
                onItemClick = onItemClick ?: {},
                canEditSource = canEditSource,
                canDeleteSource = canDeleteSource,
                onEditClick = { onEditClick?.invoke(it) },
                onDeleteClick = { onDeleteClick?.invoke(it) },
                contentPadding =
                PaddingValues(
                    bottom = paddingValues.calculateBottomPadding()
                ),
                platform = platform
            )
        }
    }
}
