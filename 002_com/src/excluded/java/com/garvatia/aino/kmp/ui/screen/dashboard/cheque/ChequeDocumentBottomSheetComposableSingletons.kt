/*
 * Supplies two fixed composable lambdas for the cheque document bottom sheet: a localized retry
 * label for column-scoped content and a centered spinner usable as a lazy list item. Both are vals
 * on an object, so each is created once and shared by every caller.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.cheque

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.utils.stringResource

object ChequeDocumentBottomSheetComposableSingletons {
    /**
     * The text uses onPrimaryContainer as its color, so it only contrasts properly on a
     * primaryContainer surface, and its ColumnScope receiver means it can only be invoked inside a
     * column-scoped slot.
     */
    val lambda1052560900: @Composable ColumnScope.() -> Unit = {
        Text(
            text = stringResource(TextKey.retry),
            modifier = Modifier.padding(horizontal = 18.dp, vertical = 10.dp),
            color = MaterialTheme.colorScheme.onPrimaryContainer,
            fontSize = 14.sp
        )
    }

    /**
     * The LazyItemScope receiver limits this to being placed as an item of a lazy list.
     */
    val lambda1408295071: @Composable LazyItemScope.() -> Unit = {
        Box(
            modifier = Modifier.fillMaxWidth().padding(10.dp),
            contentAlignment = Alignment.Center
        ) {
            // No progress value is given, so the spinner is indeterminate; 24dp plus 10dp padding
            // on each side makes the row about 44dp tall.
            CircularProgressIndicator(
                modifier = Modifier.size(24.dp)
            )
        }
    }
}
