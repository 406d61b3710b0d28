package com.garvatia.aino.kmp.ui.screen.dashboard.shareholder

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.ClickBox
import com.garvatia.aino.kmp.ui.component.isScrollingUp
import com.garvatia.aino.kmp.ui.component.screenContentMaxWidth
import com.garvatia.aino.kmp.ui.theme.LocalColorScheme
import com.garvatia.aino.kmp.ui.utils.paddingEndPortraitTop
import com.garvatia.aino.kmp.ui.utils.rememberBalanceRowPagingItems
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.ui.viewmodel.ShareholderUiItem
import com.garvatia.aino.utils.formatDecimal
import io.github.kormium.decimal.Decimal

/**
 * Holds no state of its own; everything comes in as parameters and user actions go out through the
 * callbacks.
 */
@Composable
private fun ShareholderContent(
    shareholders: List<ShareholderUiItem>,
    isLoading: Boolean,
    error: Throwable?,
    isSaving: Boolean,
    canSaveShareholders: Boolean,
    totalPercent: Decimal,
    onRefresh: () -> Unit,
    onBackClick: () -> Unit,
    onSubmitClick: () -> Unit,
    onAddClick: () -> Unit,
    onItemClick: (ShareholderUiItem) -> Unit,
    onRemoveClick: (ShareholderUiItem) -> Unit,
) {
    // The same list state drives both the body's scrolling and the FAB's scroll direction, so both
    // must share this one instance.
    val lazyListState = rememberLazyListState()
    val isScrollingUp = lazyListState.isScrollingUp()
    val customColors = LocalColorScheme.current
    // The total is always shown in the badge, whether or not it is valid.
    val percentSuffix = stringResource(TextKey.percent_value, totalPercent.formatDecimal())
    // The total badge is shown as valid only when shares add up to 100% and the list isn't empty
    val isTotalValid = totalPercent.isApproximatelyHundred() && shareholders.isNotEmpty()
    // Container and content colours switch together, so the badge text keeps its matching contrast
    // in both states.
    val badgeContainerColor = if (isTotalValid) {
        customColors.oliveGreenContainer
    } else {
        MaterialTheme.colorScheme.errorContainer
    }
    val badgeContentColor = if (isTotalValid) {
        customColors.onOliveGreenContainer
    } else {
        MaterialTheme.colorScheme.onErrorContainer
    }
    // The body renders these paging items, which carry the loading and error state, while the FAB
    // gets the raw list.
    val shareholderList = shareholders.rememberBalanceRowPagingItems(isLoading, error)

    // The Scaffold is capped by screenContentMaxWidth and centred here, so on wide screens the
    // surface background fills the space at its sides.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.surface)
            .paddingEndPortraitTop(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Scaffold(
            modifier = Modifier
                .fillMaxHeight()
                .screenContentMaxWidth(),
            topBar = {
                shareholderContentTopBar(
                    onBackClick = onBackClick,
                    totalText = percentSuffix,
                    badgeContainerColor = badgeContainerColor,
                    badgeContentColor = badgeContentColor,
                    onSubmitClick = onSubmitClick,
                    isSaving = isSaving,
                    canSaveShareholders = canSaveShareholders
                )
            },
            floatingActionButton = {
                shareholderContentFab(
                    isScrollingUp = isScrollingUp,
                    shareholders = shareholders,
                    onAddClick = onAddClick
                )
            },
            containerColor = MaterialTheme.colorScheme.surface
        ) { paddingValues ->
            shareholderContentBody(
                lazyListState = lazyListState,
                shareholderList = shareholderList,
                onRefresh = onRefresh,
                onRemoveClick = onRemoveClick,
                onItemClick = onItemClick,
                paddingValues = paddingValues
            )
        }
    }
}

@Composable
private fun ShareholderListItem(
    item: ShareholderUiItem,
    onRemoveClick: () -> Unit,
    onClick: () -> Unit
) {
    ClickBox(
        modifier = Modifier.fillMaxWidth(),
        backgroundColor = MaterialTheme.colorScheme.surfaceContainer,
        onClick = onClick
    ) {
        // Passes the ClickBox receiver scope so the row content can use that scope.
        shareholderListItemContent(item, onRemoveClick, this)
    }
}
