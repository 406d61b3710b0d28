/*
 * Draws one cell of the shortcut grid as a full-width rounded button that reports its shortcut
 * when clicked. invoke finds the shortcut by grid index and picks its text and container colors
 * from the widget color or the shortcut's own palette. It then calls the private MyButton overload
 * below, which passes the arguments on to the shared MyButton under that function's parameter
 * names.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.widgets

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonColors
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.garvatia.aino.data.model.DashboardWidgetColor
import com.garvatia.aino.kmp.ui.component.MyButton
import com.garvatia.aino.kmp.ui.utils.rememberIconPalette

/** Content of one shortcut button cell in the shortcut grid. */
private class DashboardShortcutItemContent(
    private val items: List<DashboardShortcut>,
    private val color: DashboardWidgetColor,
    private val onClick: (DashboardShortcut) -> Unit,
) {

    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        // The index must lie within items, since the list is read directly with no bounds check.
        val shortcut = items[index]
        // The palette follows the shortcut's position in dashboardShortcuts rather than its index
        // in items, so a shortcut gets the same colors however items is ordered.
        val palette = rememberIconPalette(dashboardShortcuts.indexOf(shortcut))
        // Any color other than DEFAULT gives every cell the theme's primary container pair, while
        // DEFAULT lets each shortcut use its own palette colors.
        val useColor = color != DashboardWidgetColor.DEFAULT
        val buttonColor = if (useColor) MaterialTheme.colorScheme.onPrimaryContainer else palette.contentColor
        val containerColor = if (useColor) MaterialTheme.colorScheme.primaryContainer else palette.containerColor
        // remember keeps one click lambda across recompositions and builds a new one only when
        // onClick or shortcut changes, so MyButton gets a stable callback.
        val buttonOnClick = remember(onClick, shortcut) { { onClick(shortcut) } }
        // The named arguments title, textModifier and padding select the private overload below.
        MyButton(
            title = shortcut.getTitle(),
            modifier = Modifier
                .fillMaxWidth(),
            textModifier = Modifier
                .fillMaxWidth(),
            color = buttonColor,
            buttonColors = ButtonDefaults.buttonColors(containerColor = containerColor),
            shape = RoundedCornerShape(14.dp),
            padding = 10.dp,
            height = 54.dp,
            onClick = buttonOnClick
        )
    }
}

// The shortcut cell's button under this file's names, handed on to MyButton.
@Composable
private fun MyButton(
    title: String,
    modifier: Modifier,
    textModifier: Modifier,
    color: Color,
    buttonColors: ButtonColors,
    shape: Shape,
    padding: Dp,
    height: Dp,
    onClick: () -> Unit,
) = MyButton(
    modifier = modifier,
    bodyModifier = textModifier,
    text = title,
    textColor = color,
    shape = shape,
    colors = buttonColors,
    horizontalPadding = padding,
    height = height,
    onClick = onClick,
)
