/*
 * Holds composable lambdas as top-level values, so callers can pass ready-made slot content for a
 * loading column, a retry button label, an empty-state placeholder and a connection-error view.
 * Each lambda reads theme colors and localized strings only when it is invoked, so it follows the
 * MaterialTheme and language in effect at that point. The ColumnScope and RowScope receivers mean
 * the first two can only be invoked inside a Column or a Row.
 */
@file:OptIn(ExperimentalMaterial3ExpressiveApi::class)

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
import androidx.compose.material3.ExperimentalMaterial3ExpressiveApi
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Bold
import com.adamglin.phosphoricons.bold.ArrowCounterClockwise
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.utils.rememberStroke
import com.garvatia.aino.kmp.ui.utils.stringResource

/**
 * Emits a spinner, a 15.dp gap and centered wait text, which the caller's Column stacks; the
 * indicator and its track both use a 5.dp stroke, so they are drawn at equal thickness.
 */
val scrollColumnLoadingContent: @Composable ColumnScope.() -> Unit = {

    val stroke = rememberStroke(width = 5.dp)
    CircularWavyProgressIndicator(
        modifier = Modifier.size(35.dp),
        stroke = stroke,
        trackStroke = rememberStroke(width = 5.dp),
    )

    Spacer(modifier = Modifier.height(15.dp))

    Text(
        text = stringResource(TextKey.wait),
        color = MaterialTheme.colorScheme.onSurface,
        style = MaterialTheme.typography.bodyLarge,
        textAlign = TextAlign.Center
    )

}



/**
 * Wraps icon and label in its own Row with 8.dp horizontal padding, so the spacing and start
 * alignment hold whatever arrangement the caller's RowScope uses.
 */
val textButtonRetryContent: @Composable RowScope.() -> Unit = {
    Row(
        modifier = Modifier.padding(horizontal = 8.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {


        // The content description is null, so the adjacent retry Text is the only label for this
        // icon.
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
 * Title and description are fixed keys, so every use shows the same coming-soon placeholder.
 */
val emptyViewContent: @Composable () -> Unit = {
    EmptyView(
        title = stringResource(TextKey.aino_accounting),
        description = stringResource(TextKey.feature_coming_soon)
    )
}

/**
 * Passes StatusResponse.NetworkConnectionFiled on every use, whatever failure led the caller here.
 */
val errorConnectionContent: @Composable () -> Unit = {
    ErrorConnectionView(
        errorMessage = StatusResponse.NetworkConnectionFiled
    )
}
