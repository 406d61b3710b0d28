/*
 * Holds three fixed composable lambdas as shared values: one shows PrintContent with a one-column
 * state list, one draws a drag-handle icon, and one fills a button row with a refresh icon and the
 * default label. Each reads its text through stringResource when it is composed, so the shown
 * strings follow the current language.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.choose

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.regular.ArrowsClockwise
import com.adamglin.phosphoricons.regular.DotsSixVertical
import com.garvatia.aino.data.model.PrintColumn
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.utils.stringResource

internal object ComposableSingletons {

    internal val lambda351849529: @Composable () -> Unit = {
        val sampleName = stringResource(TextKey.name)
        val dummyList = remember(sampleName) {
            // Keyed on sampleName, the list is rebuilt only when the localized name changes; other
            // recompositions reuse the same state list.
            mutableStateListOf(PrintColumn(1, sampleName, 10, true))
        }
        PrintContent(columns = dummyList)
    }

    /**
     * The move text is read aloud by accessibility services for this 24dp icon.
     */
    internal val lambda1365887072: @Composable () -> Unit = {
        Icon(
            imageVector = PhosphorIcons.Regular.DotsSixVertical,
            contentDescription = stringResource(TextKey.move),
            modifier = Modifier.size(24.dp)
        )
    }

    /**
     * TextButton içeriği — yenile ikonu ve varsayılan etiketi.
     */
    internal val lambda1887333178: @Composable RowScope.() -> Unit = {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // A null contentDescription makes accessibility skip this icon, so only the label text
            // is announced.
            Icon(
                imageVector = PhosphorIcons.Regular.ArrowsClockwise,
                contentDescription = null,
                modifier = Modifier.size(16.dp),
                tint = MaterialTheme.colorScheme.onSurfaceVariant
            )
            Spacer(Modifier.width(4.dp))
            // It shares onSurfaceVariant with the icon, so both draw in the same muted color.
            Text(
                text = stringResource(TextKey.default),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 13.sp,
            )
        }
    }
}
