/*
 * Holds fixed pieces of composable content for the notification UI: a "mark all read" label,
 * settings and close icons, a panel with prompts for three notification kinds, and a "later"
 * label. Each piece is a property created once with the object and can be reused wherever it is
 * passed. The text inside each lambda comes from stringResource when the lambda composes, not when
 * the object is created.
 */
package com.garvatia.aino.kmp.notifications

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.duotone.Invoice
import com.adamglin.phosphoricons.duotone.Package
import com.adamglin.phosphoricons.regular.CreditCard
import com.adamglin.phosphoricons.regular.GearSix
import com.adamglin.phosphoricons.regular.X
import com.garvatia.aino.data.model.NotificationKind
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.utils.rememberIconPalette
import com.garvatia.aino.kmp.ui.utils.stringResource

// Shared composable lambdas used by the notification UI.
internal object `ComposableSingletons$NotificationUiKt` {
  internal
    /**
     * The RowScope receiver means this label can only be called from Row-scoped content slots.
     */
    val `lambda$1898911339`: @Composable RowScope.() -> Unit =
      {
        Text(stringResource(TextKey.notification_mark_all_read), style = MaterialTheme.typography.labelMedium)
      }
  internal
    /**
     * The second Icon argument is the content description, so screen readers announce the
     * localized settings text.
     */
    val `lambda$-2101063202`: @Composable () -> Unit =
      {
        Icon(PhosphorIcons.Regular.GearSix, stringResource(TextKey.notification_settings), Modifier.size(22.dp), MaterialTheme.colorScheme.onSurface)
      }
  internal
    val `lambda$1586483947`: @Composable () -> Unit =
      {
        Icon(PhosphorIcons.Regular.X, stringResource(TextKey.close), Modifier.size(21.dp), MaterialTheme.colorScheme.onSurface)
      }
  internal
    val `lambda$2114297330`: @Composable () -> Unit =
      {
        Column(
          modifier = Modifier.fillMaxWidth().padding(16.dp),
          verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // The list order sets the order of the rows from top to bottom; the kind in each entry
            // only feeds the badge palette.
            listOf(
              Triple(NotificationKind.SALE_DUE, PhosphorIcons.Duotone.Invoice, stringResource(TextKey.notification_prompt_invoices)),
              Triple(NotificationKind.RECEIVED_CHEQUE_DUE, PhosphorIcons.Regular.CreditCard, stringResource(TextKey.notification_prompt_cheques)),
              Triple(NotificationKind.REORDER_POINT, PhosphorIcons.Duotone.Package, stringResource(TextKey.notification_prompt_stock)),
            ).forEach { (kind, icon, title) ->
              Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
                // The palette is keyed by the enum ordinal, so reordering the NotificationKind
                // constants changes which colours each badge gets.
                NotificationIconBadge(icon, rememberIconPalette(kind.ordinal))
                // weight(1f) gives the title the row width left after the badge and the 12dp gap.
                Text(title, modifier = Modifier.weight(1f), style = MaterialTheme.typography.bodyMedium)
              }
            }
          }
      }
  internal
    /**
     * The RowScope receiver means this label, like the "mark all read" label, fits only Row-scoped
     * content slots.
     */
    val `lambda$166569685`: @Composable RowScope.() -> Unit =
      {
        Text(stringResource(TextKey.notification_later))
      }
}
