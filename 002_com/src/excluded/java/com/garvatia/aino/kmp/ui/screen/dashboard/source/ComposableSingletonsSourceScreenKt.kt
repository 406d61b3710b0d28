/*
 * Holds reusable composable lambdas for a source screen. One draws nothing, four identical
 * lazy-list items each insert a 15 dp horizontal gap, and one preview block builds a single sample
 * SourceItemResponse. That block wraps the sample in a single-page PagingData flow and renders it
 * through SourceContent. None of the lambdas keeps state of its own; only the sample-data block
 * uses remember.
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

object `ComposableSingletons$SourceScreenKt` {
    /**
     * Draws nothing, so it can fill a composable slot where no content is wanted.
     */
    internal val `lambda$2044177013`: @Composable (() -> Unit) = {
    }

    /**
     * This and the next three lambdas give the same 15 dp width gap, so changing that spacing
     * means editing all four.
     */
    internal val `lambda$37792865`: @Composable (LazyItemScope.() -> Unit) = {
        Spacer(modifier = Modifier.width(15.dp))
    }

    internal val `lambda$-1976275880`: @Composable (LazyItemScope.() -> Unit) = {
        Spacer(modifier = Modifier.width(15.dp))
    }

    internal val `lambda$-1873640825`: @Composable (LazyItemScope.() -> Unit) = {
        Spacer(modifier = Modifier.width(15.dp))
    }

    internal val `lambda$2125222846`: @Composable (LazyItemScope.() -> Unit) = {
        Spacer(modifier = Modifier.width(15.dp))
    }

    internal val `lambda$-370958863`: @Composable (() -> Unit) = {
        // --- Create dummy/sample data to feed the preview ---
        val sampleSourceName = stringResource(TextKey.bank)
        val sampleSources = remember(sampleSourceName) { // Remember sample data
            // Keyed on the localized bank text, so the list is rebuilt only when that text
            // changes, for example after a language switch; otherwise the same list instance
            // survives recomposition.
            mutableListOf(
                SourceItemResponse(
                    1L,
                    12345L,
                    sampleSourceName,
                    SourceType.BANK,
                    BankName.BANK_ANSAR,
                    "6037997399349696",
                    "0101234567001",
                    Decimal.of(500L),
                    false,
                    false,
                    true
                )
            )
        }
        // Convert the list to a PagingData flow
        val sampleFlow = flowOf(PagingData.from(sampleSources))
        // Collect the flow into LazyPagingItems
        val lazyPagingItems = sampleFlow.collectAsLazyPagingItems()

        SourceContent(
            sources = lazyPagingItems // Pass the collected LazyPagingItems
        )
    }
}
