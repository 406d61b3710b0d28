/*
 * Keeps four fixed composable lambdas: a connection-error view, a loading indicator with a wait
 * message, the body of a retry button, and an empty view built from two text keys. Because they
 * are vals on an object, each lambda is created once and the same instance is reused wherever it
 * is passed.
 */
package com.garvatia.aino.kmp.ui.component

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularWavyProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.adamglin.phosphoricons.bold.ArrowCounterClockwise
import com.adamglin.phosphoricons.Bold
import com.adamglin.PhosphorIcons
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.utils.rememberStroke
import com.garvatia.aino.kmp.ui.utils.stringResource

// Composable lambdas without captured state, shared by the list components.
internal object ComposableSingletonsLazyList {
    /**
     * Has no receiver, so it fits any plain composable slot, and it always shows
     * ErrorConnectionView for the single NetworkConnectionFiled status.
     */
    internal val connectionErrorContent: @Composable () -> Unit = {
        ErrorConnectionView(state = StatusResponse.NetworkConnectionFiled)
    }
    /**
     * The ColumnScope receiver means it can only be invoked as a Column's content. It stacks a
     * 35dp indicator, a 15dp gap and centered text, in that order. Both strokes are 5dp, so the
     * track and the indicator are equally thick.
     */
    internal val loadingContent: @Composable ColumnScope.() -> Unit = {
        CircularWavyProgressIndicator(
            modifier = Modifier.size(35.dp),
            stroke = rememberStroke(width = 5.dp),
            trackStroke = rememberStroke(width = 5.dp)
        )
        Spacer(modifier = Modifier.height(15.dp))
        Text(
            text = stringResource(TextKey.wait),
            color = MaterialTheme.colorScheme.onSurface,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodyLarge,
        )
    }
    /**
     * The RowScope receiver lets it serve as a row-based content slot. Its own inner Row adds 8dp
     * of padding on each side, so the width is 8 + 20 + 8 + label + 8 dp.
     */
    internal val retryButtonContent: @Composable RowScope.() -> Unit = {
        Row(
            modifier = Modifier.padding(horizontal = 8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // The null contentDescription leaves the meaning to the retry label next to it.
            Icon(
                imageVector = PhosphorIcons.Bold.ArrowCounterClockwise,
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                tint = MaterialTheme.colorScheme.primary
            )
            Spacer(modifier = Modifier.width(8.dp))
            Text(
                text = stringResource(TextKey.retry),
                color = MaterialTheme.colorScheme.primary,
                style = MaterialTheme.typography.labelLarge
            )
        }
    }
    /**
     * Both strings are looked up through stringResource each time this composes.
     */
    internal val comingSoonContent: @Composable () -> Unit = {
        EmptyView(
            title = stringResource(TextKey.aino_accounting),
            description = stringResource(TextKey.feature_coming_soon)
        )
    }
}
