/*
 * Adapts an in-memory row list plus loading and error flags into LazyPagingItems. A remembered
 * MutableStateFlow holds the current PagingData, and an effect replaces it whenever the inputs
 * change. The private helpers build empty PagingData whose refresh state signals loading, error or
 * done.
 */
package com.garvatia.aino.kmp.ui.utils

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.paging.LoadState
import androidx.paging.LoadStates
import androidx.paging.PagingData
import androidx.paging.compose.LazyPagingItems
import androidx.paging.compose.collectAsLazyPagingItems
import kotlinx.coroutines.flow.MutableStateFlow

private val endReachedNotLoading = LoadState.NotLoading(endOfPaginationReached = true)

@Composable
fun <T : Any> rememberBalanceRowPagingItems(
    rows: List<T>,
    isLoading: Boolean,
    error: Throwable? = null,
): LazyPagingItems<T> {
    val stableRows = rows.toList()
    // Built only on first composition because remember has no keys; later input changes reach the
    // flow solely through the effect below.
    val pagingData = remember {
        MutableStateFlow(initialPagingData(stableRows, isLoading, error))
    }
    // Keeps showing loading for one more pass after a load ends with no rows.
    var keepLoadingAfterCompletion by remember { mutableStateOf(isLoading) }
    LaunchedEffect(stableRows, isLoading, keepLoadingAfterCompletion, error) {
        // Case order matters: a load ending with no rows first yields loading while the flag is
        // still true; clearing the flag reruns the effect, which then yields empty. An error with
        // no rows takes precedence over that extra step, while rows present always win over an
        // error.
        val (nextPagingData, nextKeepLoadingAfterCompletion) = when {
            isLoading -> loadingPagingData<T>() to true
            error != null && stableRows.isEmpty() -> errorPagingData<T>(error) to false
            stableRows.isEmpty() && keepLoadingAfterCompletion -> loadingPagingData<T>() to false
            stableRows.isEmpty() -> emptyPagingData<T>() to false
            else -> PagingData.from(stableRows) to false
        }
        keepLoadingAfterCompletion = nextKeepLoadingAfterCompletion
        pagingData.value = nextPagingData
    }
    return pagingData.collectAsLazyPagingItems()
}

private fun <T : Any> initialPagingData(
    rows: List<T>,
    isLoading: Boolean,
    error: Throwable?,
): PagingData<T> =
    when {
        isLoading -> loadingPagingData()
        error != null && rows.isEmpty() -> errorPagingData(error)
        rows.isEmpty() -> emptyPagingData()
        else -> PagingData.from(rows)
    }

/**
 * Prepend and append are fixed at end-reached so that only refresh differs between the loading,
 * error and empty variants.
 */
private fun <T : Any> emptyPagingData(refresh: LoadState): PagingData<T> =
    PagingData.empty(
        sourceLoadStates = LoadStates(
            refresh = refresh,
            prepend = endReachedNotLoading,
            append = endReachedNotLoading,
        )
    )

private fun <T : Any> loadingPagingData(): PagingData<T> =
    emptyPagingData(refresh = LoadState.Loading)

fun <T : Any> emptyPagingData(): PagingData<T> =
    emptyPagingData(refresh = endReachedNotLoading)

private fun <T : Any> errorPagingData(error: Throwable): PagingData<T> =
    emptyPagingData(refresh = LoadState.Error(error))
