/*
 * Holds reusable composable lambdas for the source screen. They are an empty slot, four identical
 * 15 dp horizontal spacers for lazy list items, and a preview. The preview feeds one sample
 * SourceItemResponse, wrapped in static PagingData, into SourceContent. Each lambda is built once,
 * when the object is first initialized, so callers share the same instances.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.source

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.paging.PagingData
import androidx.paging.compose.collectAsLazyPagingItems

import com.garvatia.aino.data.model.BankName
import com.garvatia.aino.data.model.SourceItemResponse
import com.garvatia.aino.data.model.SourceType
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.utils.stringResource

import io.github.kormium.decimal.Decimal

import kotlinx.coroutines.flow.flowOf

public object `ComposableSingletons$SourceScreenKt` {
    /**
     * Emits no UI when invoked.
     */
    @Suppress("ObjectPropertyName", "ClassName", "NamedArguments")
    internal val `lambda$2044177013`: @Composable () -> Unit = {
    }

    /**
     * Adds a fixed 15 dp horizontal gap inside a lazy list item; the next three lambdas do exactly
     * the same.
     */
    @Suppress("ObjectPropertyName", "ClassName", "NamedArguments")
    internal val `lambda$37792865`: @Composable LazyItemScope.() -> Unit = {
        Spacer(modifier = Modifier.width(width = 15.dp))
    }

    @Suppress("ObjectPropertyName", "ClassName", "NamedArguments")
    internal val `lambda$-1976275880`: @Composable LazyItemScope.() -> Unit = {
        Spacer(modifier = Modifier.width(width = 15.dp))
    }

    @Suppress("ObjectPropertyName", "ClassName", "NamedArguments")
    internal val `lambda$-1873640825`: @Composable LazyItemScope.() -> Unit = {
        Spacer(modifier = Modifier.width(width = 15.dp))
    }

    @Suppress("ObjectPropertyName", "ClassName", "NamedArguments")
    internal val `lambda$2125222846`: @Composable LazyItemScope.() -> Unit = {
        Spacer(modifier = Modifier.width(width = 15.dp))
    }

    // Preview content backed by a single sample source item
    @Suppress("ObjectPropertyName", "ClassName", "NamedArguments")
    internal val `lambda$-370958863`: @Composable () -> Unit = {
        val sampleSourceName = stringResource(TextKey.Bank)
        val items = remember(sampleSourceName) {
            // The list is remembered with the localized bank text as its key, so it is rebuilt
            // only when that text changes; otherwise recomposition reuses the same list. It then
            // goes into PagingData.from inside flowOf, which gives a flow with one fixed page and
            // nothing loaded later. collectAsLazyPagingItems turns that flow into the
            // LazyPagingItems that SourceContent expects.
            mutableListOf(
                SourceItemResponse(
                    1L,
                    12345L,
                    sampleSourceName,
                    SourceType.BANK,
                    BankName.BANK_ANSAR,
                    "6037990000000000",
                    "0101234567001",
                    Decimal.of(500L),
                    false,
                    false,
                    true,
                ),
            )
        }
        val lazyPagingItems = flowOf(PagingData.from(items)).collectAsLazyPagingItems()
        SourceContent(
            sourceList = lazyPagingItems,
        )
    }
}
