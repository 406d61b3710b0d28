package com.garvatia.aino.kmp.data.repository

import androidx.paging.PagingConfig

/**
 * Shared server paging configuration for infinite lists.
 */
internal fun serverPagingConfig(): PagingConfig =
    PagingConfig(pageSize = 20, enablePlaceholders = false, initialLoadSize = 60)
