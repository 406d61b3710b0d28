/*
 * Holds two fixed composable lambdas: a centred spinner for a lazy list item, and a padded retry
 * label meant for a column.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.invoice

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

internal object ComposableSingletonsContactProductInvoiceBottomSheetKt {
  /**
   * The box fills the row width inside 10dp padding and centres its child, and
   * propagateMinConstraints is false, so the 24dp indicator keeps its own size instead of
   * stretching to the box's minimum.
   */
  internal val lambda_1505083083: @Composable LazyItemScope.() -> Unit = {
    Box(Modifier.fillMaxWidth().padding(10.dp), Alignment.Center, false/* propagateMinConstraints */) {
      CircularProgressIndicator(Modifier.size(24.dp))
    }
  }

  /**
   * The label comes from stringResource with TextKey.Retry and is coloured onPrimaryContainer, at
   * 14sp with 18dp horizontal and 10dp vertical padding.
   */
  internal val lambda_764059856: @Composable ColumnScope.() -> Unit = {
    Text(
      stringResource(TextKey.Retry),
      Modifier.padding(horizontal = 18.dp, vertical = 10.dp)/* modifier */,
      color = MaterialTheme.colorScheme.onPrimaryContainer,
      fontSize = 14.sp
    )
  }
}
