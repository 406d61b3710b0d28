/*
 * Holds composable lambdas for the salary screen: an empty one, a header row and a sample list.
 * The header lambda calls HeaderColumnContent once per SalaryColumn in a fixed order, passing true
 * to the Select column and isLast to Project. The sample lambda builds one SalaryItemResponse from
 * localized strings, wraps it in a flow that emits a single PagingData, and passes it to
 * SalaryContent together with a selection list.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.salary

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.paging.PagingData
import androidx.paging.compose.collectAsLazyPagingItems
import com.garvatia.aino.data.model.SalaryItemResponse
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.HeaderColumnContent
import com.garvatia.aino.kmp.ui.model.columns.SalaryColumn
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.utils.now
import io.github.kormium.decimal.Decimal
import kotlinx.coroutines.flow.flowOf

internal object ComposableSingletonsSalaryScreenKt {
    /**
     * Renders nothing, because its body is empty.
     */
    internal val `lambda$755254157`: @Composable () -> Unit = {}

    // Header row of the salary table
    internal val `lambda$63233304`: @Composable RowScope.() -> Unit = {
        HeaderColumnContent(SalaryColumn.Select, true)

        HeaderColumnContent(SalaryColumn.Order)

        HeaderColumnContent(SalaryColumn.Number)

        HeaderColumnContent(SalaryColumn.DocumentNumber)

        HeaderColumnContent(SalaryColumn.Date)

        HeaderColumnContent(SalaryColumn.Description)

        HeaderColumnContent(SalaryColumn.AmountPrice)

        HeaderColumnContent(SalaryColumn.Project, isLast = true)
    }

    // Salary list filled with a single sample item, with that item selected
    internal val `lambda$-651590957`: @Composable () -> Unit = {
        run {
            // These three localized strings are read on every composition and are the remember
            // keys below.
            val sampleBankLabel = stringResource(TextKey.bank)

            val sampleDescription = stringResource(TextKey.description)

            val sampleProject = stringResource(TextKey.project)

            // The list is rebuilt only when one of the three strings changes its text, and is
            // reused on every other recomposition.
            val sampleItem = remember(sampleBankLabel, sampleDescription, sampleProject, {
                mutableListOf<SalaryItemResponse>(
                    (SalaryItemResponse(
                        1L,
                        100L,
                        sampleDescription,
                        300L,
                        20240217001L,
                        now,
                        Decimal.Companion.of(12500000L),
                        sampleProject
                    ))
                )
            }
            )

            // PagingData.from wraps the in-memory list, so the paging items hold just the one
            // sample row and load nothing further.
            val lazyPagingItems  = flowOf(PagingData.Companion.from<SalaryItemResponse>(sampleItem)). collectAsLazyPagingItems()

            // The selection holds 1L, the same value as the sample item's first constructor
            // argument.
            SalaryContent(
                items = lazyPagingItems,
                selectedItems = mutableStateListOf<Long>(1L),
            )
        }
    }
}
