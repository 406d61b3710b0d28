package com.garvatia.aino.kmp.ui.screen.business

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ArrowDownward
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.MenuDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.paging.compose.LazyPagingItems
import com.garvatia.aino.data.model.BackupItemResponse
import com.garvatia.aino.kmp.ui.component.screenContentMaxWidth
import com.garvatia.aino.kmp.ui.utils.paddingBottom
import com.garvatia.aino.kmp.ui.utils.paddingTop
import kotlinx.datetime.Clock
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.format
import kotlinx.datetime.format.MonthNames
import kotlinx.datetime.format.Padding
import kotlinx.datetime.format.char
import kotlinx.datetime.toLocalDateTime

/**
 * The default pager has three pages, matching the user, daily and financial backup lists.
 */
@Suppress("unused")
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun BackupContent(
    pagerState: PagerState = rememberPagerState(initialPage = 0, pageCount = { 3 }),
    onBackClick: () -> Unit = {},
    backupUserList: LazyPagingItems<BackupItemResponse>,
    backupDailyList: LazyPagingItems<BackupItemResponse>,
    backupFinancialList: LazyPagingItems<BackupItemResponse>,
    getDateText: (LocalDateTime) -> String = { it ->
        when (it.year) {
            // Compared with the current year in the device's time zone, read on every call, so an
            // entry's format can switch once the year turns over.
            Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault()).year ->
                it.format(LocalDateTime.Format {
                    monthName(MonthNames.ENGLISH_ABBREVIATED)
                    chars(" ")
                    day(Padding.NONE)
                    chars(", ")
                    // amPmHour pads to two digits by default. An entry at 15:07 on day 5 of month
                    // 3 of this year shows as "Mar 5, 03:07 PM".
                    amPmHour()
                    chars(":")
                    minute()
                    chars(" ")
                    amPmMarker("AM", "PM")
                })
            else ->
                it.format(LocalDateTime.Format {
                    // The same entry from another year shows as "05/03/" followed by the unpadded
                    // year.
                    day(Padding.ZERO)
                    char('/')
                    monthNumber(Padding.ZERO)
                    char('/')
                    year(Padding.NONE)
                })
        }
    },
    onDeleteBackupClick: (Long) -> Unit = {},
    onRestoreBackupClick: (Long, LocalDateTime) -> Unit = { _, _ -> },
    onBackupClick: () -> Unit = {},
    isBackupLoading: Boolean = false,
    bottomSheetContent: @Composable () -> Unit = {
        DropdownMenuItem(
            text = {
                Text(
                    "nothing"
                )
            },
            leadingIcon = {
                Icon(
                    Icons.Outlined.ArrowDownward, contentDescription = "Edit Icon"
                )
            },
            onClick = {},
            colors = MenuDefaults.itemColors(
                textColor = MaterialTheme.colorScheme.onErrorContainer,
                leadingIconColor = MaterialTheme.colorScheme.onErrorContainer
            )
        )
    },
) {
    // Remembered so the same scope survives recomposition. Its coroutines are cancelled when this
    // composable leaves the composition.
    val changePageCoroutineScope = rememberCoroutineScope()

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.surface)
            .paddingTop()
            .paddingBottom(),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Width is capped by screenContentMaxWidth, and the enclosing Column centres it
        // horizontally on wide screens.
        Scaffold(
            modifier = Modifier.fillMaxHeight().screenContentMaxWidth(),
            containerColor = MaterialTheme.colorScheme.background,
            topBar = {

            },
            bottomBar = bottomSheetContent
        ) { paddingValues ->

        }
    }
}
