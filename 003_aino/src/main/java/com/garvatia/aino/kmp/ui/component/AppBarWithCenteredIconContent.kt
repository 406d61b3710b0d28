/*
 * Provides two screen layouts that place AppBar above other content. One puts a centred icon on a
 * pill-shaped background inside a full-size box. The other stacks tab content below the bar. Both
 * read LocalWindowSize to adapt to orientation. Both also turn on the bar's more button whenever a
 * moreButtons slot is given, and pass an empty slot otherwise.
 */
package com.garvatia.aino.kmp.ui.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.ExperimentalMaterial3ExpressiveApi
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialShapes
import androidx.compose.material3.toShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.garvatia.aino.kmp.ui.model.ScreenOrientation
import com.garvatia.aino.kmp.ui.theme.LocalColorScheme
import com.garvatia.aino.kmp.ui.theme.LocalWindowSize

/**
 * The Box centres the Column over its whole area while the bar sits on top at TopCenter, so the
 * icon is centred on the full height rather than on the space below the bar.
 */
@OptIn(ExperimentalMaterial3ExpressiveApi::class)
@Composable
fun AppBarWithCenteredIconContent(
    title: String,
    icon: ImageVector,
    onBackClick: () -> Unit,
    modifier: Modifier = Modifier,
    iconSize: Dp = 140.dp,
    iconPadding: Dp = 35.dp,
    iconBackgroundColor: Color = LocalColorScheme.current.lavenderContainer,
    iconTint: Color = LocalColorScheme.current.onLavenderContainer,
    showMoreButton: Boolean = false,
    appBarPadding: Boolean = true,
    moreButtons: @Composable (() -> Unit)? = null,
) {
    Box(
        modifier = modifier.fillMaxSize(),
    ) {
        // Passing a moreButtons slot alone is enough to show the more button. A null slot is
        // replaced with an empty lambda.
        AppBar(
            title = title,
            onBackClick = onBackClick,
            showMoreButton = showMoreButton || moreButtons != null,
            moreButtons = moreButtons ?: {},
            isPadding = appBarPadding,
            modifier = Modifier.align(Alignment.TopCenter),
        )

        Column(
            modifier = Modifier.fillMaxWidth()
                .align(Alignment.Center),
        ) {
            // The Column is centred as a whole, so in portrait this 40dp spacer moves the icon's
            // centre 20dp below the middle of the Box.
            if (LocalWindowSize.current.screenOrientation == ScreenOrientation.PORTRAIT) {
                Spacer(modifier = Modifier.height(40.dp))
            }
            // Modifier order matters here. size sets the full box, background fills it with the
            // pill shape, then padding insets the glyph. With the defaults, the glyph is 140 - 2 ×
            // 35 = 70dp inside a 140dp pill.
            Icon(
                imageVector = icon,
                contentDescription = null,
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .size(iconSize)
                    .background(iconBackgroundColor, MaterialShapes.Pill.toShape())
                    .padding(iconPadding),
                tint = iconTint,
            )
        }
    }
}


/**
 * tabContent runs in ColumnScope, so it can apply its own weights within the inner column.
 */
@Composable
fun AppBarWithTabContent(
    title: String,
    onBackClick: () -> Unit,
    showMoreButton: Boolean = false,
    appBarPadding: Boolean = true,
    moreButtons: @Composable (() -> Unit)? = null,
    tabContent: @Composable ColumnScope.() -> Unit,
) {
    Column {
        AppBar(
            title = title,
            onBackClick = onBackClick,
            showMoreButton = showMoreButton || moreButtons != null,
            moreButtons = moreButtons ?: {},
            isPadding = appBarPadding,
        )

        // In landscape the tab content fills the remaining height
        Column(
            modifier = Modifier.fillMaxWidth().run {
                // weight resolves because this Column is a child of the outer Column. In portrait
                // no weight is applied, so the column takes only its content's height.
                if (LocalWindowSize.current.screenOrientation == ScreenOrientation.PORTRAIT) {
                    this
                } else {
                    this.weight(1f)
                }
            },
        ) {
            tabContent()
        }
    }
}
