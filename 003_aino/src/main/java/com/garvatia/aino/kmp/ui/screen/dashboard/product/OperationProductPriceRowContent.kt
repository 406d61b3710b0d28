/*
 * Draws one editable price row for a product: a drag handle for reordering, a title field with
 * suggestions, an amount field, and a remove button. All inputs come in through the constructor,
 * and invoking the instance with the surrounding BoxScope draws them. The remove button is drawn
 * after the Row rather than inside it, so the box stacks it on top of the row at the box's
 * top-start corner.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.product

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.DragHandle
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.unit.dp
import com.garvatia.aino.data.model.Platform
import com.garvatia.aino.kmp.ui.component.MoneyTextField
import com.garvatia.aino.kmp.ui.component.SuggestionTextField
import com.garvatia.aino.kmp.ui.model.ProductPriceRowState
import com.garvatia.aino.kmp.utils.CurrencyHelper
import sh.calvin.reorderable.ReorderableCollectionItemScope

/**
 * Each instance is bound to one row, to the shared row list and to the shared initialized flag, so
 * the remove handler can change the collection that holds this row.
 */
internal class OperationProductPriceRowContent(
  private val productPriceRows: SnapshotStateList<ProductPriceRowState>,
  private val priceRowsInitialized: MutableState<Boolean>,
  private val row: ProductPriceRowState,
  private val reorderableScope: ReorderableCollectionItemScope,
  private val interactionSource: MutableInteractionSource,
  private val priceTitleSuggestions: List<String>,
  private val titleLabel: String,
  private val platform: Platform,
  private val amountLabel: String,
  private val currencyHelper: CurrencyHelper,
) {
  @Composable
  operator fun invoke(boxScope: BoxScope) {
    Row(
      modifier = Modifier.fillMaxWidth().padding(5.dp),
      horizontalArrangement = Arrangement.spacedBy(6.dp),
      verticalAlignment = Alignment.CenterVertically
    ) {
      // Drag handle: the button itself does nothing, dragging is handled by the reorderable scope
      IconButton(
        onClick = {},
        modifier = with(reorderableScope) {
          // The reorderable scope turns this button into the drag source for the item, and it
          // reports drag interactions through the given interactionSource.
          Modifier.size(36.dp).pointerHoverIcon(PointerIcon.Hand).draggableHandle(
            interactionSource = interactionSource
          )
        }.clearAndSetSemantics {}
      ) {
        Icon(imageVector = Icons.Default.DragHandle, contentDescription = null)
      }

      // weight(1f) gives the fields all width left after the 36dp handle and the 6dp gap.
      Column(
        modifier = Modifier.weight(1f),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start
      ) {
        SuggestionTextField(
          modifier = Modifier.fillMaxWidth(),
          value = row.title.value,
          label = titleLabel,
          maxLength = 100,
          suggestions = priceTitleSuggestions,
          onValueChange = remember(row) { titleChangeAction(row) },
          onSuggestionClick = remember(row) { titleSuggestionAction(row) },
          onFocusChanged = remember(row) { titleFocusAction(row) }
        )

        MoneyTextField(
          modifier = Modifier.fillMaxWidth(),
          value = row.price.value,
          label = amountLabel,
          onValueChange = remember(row) { priceChangeAction(row) }
        )
      }
    }
    IconButton(
      onClick = remember(productPriceRows, priceRowsInitialized, row) {
        removeRowAction(row, productPriceRows, priceRowsInitialized)
      },
      modifier = with(boxScope) { Modifier.align(Alignment.TopStart) }
        .offset(5.dp, 10.dp)
        .size(36.dp)
        .pointerHoverIcon(PointerIcon.Hand)
    ) {
      Icon(imageVector = Icons.Default.Close, contentDescription = null)
    }
  }

}
