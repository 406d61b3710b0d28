/*
 * Adapts server pages of fixed size to Paging, where a refresh may ask for more items than one
 * server page holds. Subclasses fetch a single page in loadPage. A refresh calls it repeatedly and
 * merges the results into one Page, which takes the first page's prevKey and the last page's
 * nextKey. getRefreshKey relies on this grouping to map a scroll position back to a server page
 * number.
 */
package com.garvatia.aino.data.paging

import androidx.paging.PagingSource
import androidx.paging.PagingState

abstract class ServerPagingSource<T : Any> : PagingSource<Int, T>() {
    protected abstract suspend fun loadPage(params: LoadParams<Int>): LoadResult<Int, T>

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, T> {
        if (params !is LoadParams.Refresh) {
            return loadPage(params)
        }

        // A refresh loads consecutive server pages until the requested load size is filled.
        val groupedItems = mutableListOf<T>()
        var requestedPage = params.key ?: 1
        var firstPage: LoadResult.Page<Int, T>? = null

        while (true) {
            val pageParams = LoadParams.Refresh(
                key = requestedPage,
                loadSize = SERVER_PAGE_SIZE,
                placeholdersEnabled = params.placeholdersEnabled
            )

            when (val result = loadPage(pageParams)) {
                is LoadResult.Page -> {
                    if (invalid) return LoadResult.Invalid()
                    // If the list shrank and the start page is now past its end, the refresh
                    // restarts from page 1 instead of showing an empty list.
                    if (firstPage == null && result.data.isEmpty() && requestedPage > 1) {
                        requestedPage = 1
                        continue
                    }

                    if (firstPage == null) firstPage = result
                    groupedItems.addAll(result.data)

                    val nextPage = result.nextKey
                    // With a loadSize of 60, three full pages of 20 are fetched before returning.
                    val shouldLoadMore = nextPage != null && groupedItems.size < params.loadSize
                    if (!shouldLoadMore) {
                        return LoadResult.Page(
                            data = groupedItems,
                            prevKey = firstPage.prevKey,
                            nextKey = nextPage
                        )
                    }
                    // This check stops the loop from repeating forever when a page source returns
                    // a key that does not move forward.
                    if (nextPage <= requestedPage) {
                        error("Server pages must advance during refresh")
                    }

                    requestedPage = nextPage
                }

                is LoadResult.Error -> return result
                is LoadResult.Invalid -> return result
            }
        }
    }

    override fun getRefreshKey(state: PagingState<Int, T>): Int? {
        val anchorPosition = state.anchorPosition ?: return null
        val anchorPage = state.closestPageToPosition(anchorPosition) ?: return null
        val anchorItem = state.closestItemToPosition(anchorPosition)
        val anchorOffset = anchorPage.data.indexOf(anchorItem).coerceAtLeast(0)
        // Because a grouped page keeps its first page's prevKey, prevKey 2 means the group starts
        // at page 3. An offset of 45 then gives page 3 + 45 / 20 = 5. With an initialLoadSize of
        // 60, the window is 3 pages, so the refresh starts at page 5 - 1 = 4.
        val firstLoadedPage = anchorPage.prevKey?.plus(1) ?: 1
        val anchorServerPage = firstLoadedPage + (anchorOffset / SERVER_PAGE_SIZE)
        val centeredWindowPages = (state.config.initialLoadSize + SERVER_PAGE_SIZE - 1) / SERVER_PAGE_SIZE

        return (anchorServerPage - centeredWindowPages / 2).coerceAtLeast(1)
    }
}
