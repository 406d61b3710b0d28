/*
 * Renders one bank-account entry as a column: a delete button, a nested grid of that account's
 * form fields, then a dashed divider. The caller builds one instance with the list to read entries
 * from, the mutable list to delete from, and the layout settings. It then invokes the instance
 * once per grid item with that item's index. Every invocation of one instance uses the same
 * gridState for its nested grid.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.content

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.garvatia.aino.kmp.ui.component.DashedDivider
import com.garvatia.aino.kmp.ui.component.ScrollLazyVerticalGrid

/** Grid cell: remove button and bank-account form. */
internal class OperationContactGridItem(
    private val items: List<BankAccountFormState>,
    private val bankAccounts: SnapshotStateList<BankAccountFormState>,
    private val sectionMaxHeight: Dp,
    private val columnCount: Int,
    private val gridState: LazyGridState,
    private val normalizeCardNumber: (String) -> String,
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        // The index must be valid for items, or this lookup throws IndexOutOfBoundsException.
        val bankAccount = items[index]
        Column(modifier = Modifier.fillMaxWidth()) {
            // The click lambda is remembered per list and account, so recompositions reuse it
            // until either changes. remove() deletes the first element equal to bankAccount and
            // does nothing if none matches.
            IconButton(
                onClick = remember<() -> Unit>(bankAccounts, bankAccount) { { bankAccounts.remove(bankAccount) } },
                modifier = Modifier.align(Alignment.End).pointerHoverIcon(PointerIcon.Hand),
            ) {
                // A null contentDescription gives the icon no accessibility label.
                Icon(imageVector = Icons.Default.Delete, contentDescription = null)
            }
            // The nested grid is capped at sectionMaxHeight and ignores scroll gestures, laying
            // fields out in columnCount fixed columns with 15 dp gaps.
            ScrollLazyVerticalGrid(
                modifier = Modifier.fillMaxWidth().heightIn(max = sectionMaxHeight),
                columns = GridCells.Fixed(columnCount),
                state = gridState,
                verticalArrangement = Arrangement.spacedBy(15.dp),
                horizontalArrangement = Arrangement.spacedBy(15.dp),
                contentPadding = PaddingValues(bottom = 16.dp),
                userScrollEnabled = false,
                content = remember<LazyGridScope.() -> Unit>(bankAccount) {
                    {
                        // Builds a form for this account and applies it to the grid's
                        // LazyGridScope receiver. Because the lambda is keyed only on bankAccount,
                        // it keeps the normalizeCardNumber it first saw.
                        OperationContactFormContent(bankAccount, normalizeCardNumber)(this)
                    }
                },
            )
            // Separates this entry from the next one in the outer grid.
            DashedDivider(modifier = Modifier.fillMaxWidth())
        }
    }
}
