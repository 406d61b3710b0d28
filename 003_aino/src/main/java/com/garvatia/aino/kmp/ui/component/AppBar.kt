/*
 * Draws a top app bar and the square icon buttons used on it, built with Compose and Material 3.
 * AppBar stacks a back button, a centred title (or caller-supplied title content) and optional
 * trailing buttons inside one Box. When LocalAppBarWindowTitleState provides a holder, AppBar also
 * passes its title to that holder under a per-instance owner key, and removes that key when the
 * bar leaves composition. AppBarButton renders either a plain 40dp button or, when menu items are
 * given, a split button whose trailing half toggles a popup menu. Both forms share one colour set,
 * and both swap the icon for a progress indicator while loading.
 */
package com.garvatia.aino.kmp.ui.component

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3ExpressiveApi
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SplitButtonDefaults
import androidx.compose.material3.SplitButtonLayout
import androidx.compose.material3.SplitButtonShapes
import androidx.compose.material3.Text
import androidx.compose.material3.CircularWavyProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Fill
import com.adamglin.phosphoricons.fill.CaretDown
import com.garvatia.aino.kmp.ui.model.PopUpMenuItem
import com.garvatia.aino.kmp.ui.theme.AinoTheme
import com.garvatia.aino.kmp.ui.utils.rememberStroke
import com.garvatia.aino.platform.getPhosphorIconsBoldCaretStart

@Composable
fun AppBar(
    modifier: Modifier = Modifier,
    title: String = "",
    showBackButton: Boolean = true,
    showMoreButton: Boolean = false,
    backIcon: ImageVector = getPhosphorIconsBoldCaretStart(),
    isPadding: Boolean = true,
    onBackClick: () -> Unit = remember { {} },
    titleContent: (@Composable RowScope.() -> Unit)? = null,
    moreButtons: @Composable () -> Unit = {}
) {
    val windowTitleState = LocalAppBarWindowTitleState.current
    // A fresh Any has only identity equality, so each AppBar instance gets its own key for update
    // and remove, and remember keeps that key stable across recompositions.
    val titleOwner = remember { Any() }
    // The lambda is rebuilt whenever the holder, owner or title changes, so the SideEffect below
    // always sends the current title.
    val updateMacTitle = remember(windowTitleState, titleOwner, title) {
        {
            windowTitleState?.update(owner = titleOwner, title = title)
        }
    }

    // SideEffect runs after every successful composition, so the title is re-sent on each
    // recomposition, not only when it changes.
    SideEffect { updateMacTitle() }

    // onDispose runs when the bar leaves composition or when either key changes, and the lambda
    // removes the entry from the holder captured in that composition.
    DisposableEffect(windowTitleState, titleOwner) {
        onDispose {
            windowTitleState?.remove(owner = titleOwner)
        }
    }
            
    // Box children overlap rather than sit side by side. The 15dp padding applies to all four
    // sides only when isPadding is true.
    Box(
        modifier = if (isPadding) {
            modifier.fillMaxWidth().padding(15.dp)
        } else {
            modifier.fillMaxWidth()
        }
    ) {
        if (showBackButton) {
            AppBarButton(
                modifier = Modifier.align(Alignment.CenterStart),
                onClick = onBackClick,
                icon = backIcon,
                iconSize = 18.dp
            )
        } else {
            // This matches the 40dp size of the plain AppBarButton. Because Box children overlap,
            // it does not move the centred title.
            Spacer(modifier = Modifier.width(40.dp))
        }
        // The title Row spans the full width, so the title is centred on the whole bar, not on the
        // space between the buttons.
        Row(
            modifier = Modifier.fillMaxWidth().align(Alignment.Center),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // A non-null titleContent returns Unit, which is non-null, so the default Text is
            // drawn only when titleContent is null.
            titleContent?.invoke(this) ?: run {
                // A 40dp height with wrapContentHeight centres the text vertically at the same
                // height as the buttons.
                Text(
                    modifier = Modifier.height(40.dp).wrapContentHeight(Alignment.CenterVertically),
                    text = title,
                    color = MaterialTheme.colorScheme.onSurface,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.titleMedium,
                )
            }
        }
        // moreButtons is composed only when showMoreButton is true, even if a caller passes
        // buttons.
        if (showMoreButton) {
            Row(
                modifier = Modifier.align(Alignment.CenterEnd),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                moreButtons()
            }
        }
    }
}


/**
 * Renders a 40dp icon button. A non-empty menuItems list turns it into a split button: the leading
 * half runs onClick and the trailing caret opens a popup menu. Loading disables clicks and
 * replaces the icon with a spinner.
 */
@OptIn(ExperimentalMaterial3ExpressiveApi::class)
@Composable
fun AppBarButton(
    modifier: Modifier = Modifier,
    backgroundColor: Color = MaterialTheme.colorScheme.surfaceContainer,
    iconColor: Color = MaterialTheme.colorScheme.onSurface,
    onClick: () -> Unit = remember { {} },
    icon: ImageVector,
    iconSize: Dp,
    isLoading: Boolean = false,
    menuItems: List<PopUpMenuItem> = emptyList(),
    enabled: Boolean = true,
    contentDescription: String? = null,
    menuContentDescription: String? = null,
    onMenuDismiss: () -> Unit = remember { {} }
) {
    // Shared by both button forms. The spinner is always tinted with iconColor over a 20%-alpha
    // track, while the icon uses the contentColor passed in, which may be the dimmed disabled
    // colour.
    @Composable
    fun ButtonContent(contentColor: Color) {
        if (isLoading) {
            CircularWavyProgressIndicator(
                modifier = Modifier.size(12.dp),
                color = iconColor,
                trackColor = iconColor.copy(alpha = 0.2f),
                stroke = rememberStroke(width = 2.5.dp),
                trackStroke = rememberStroke(width = 2.5.dp)
            )
        } else {
            Icon(
                imageVector = icon,
                contentDescription = contentDescription,
                modifier = Modifier.size(iconSize),
                tint = contentColor
            )
        }
    }

    // rememberSaveable keeps the menu's open state across recreation of the composition, for
    // example after a configuration change.
    var isExpanded by rememberSaveable { mutableStateOf(false) }
    // This is the single close path. The popup's dismissal, unchecking the caret and clicking the
    // leading half all route here, so onMenuDismiss fires in each case.
    fun dismissMenu() {
        isExpanded = false
        onMenuDismiss()
    }
    val showMenu = menuItems.isNotEmpty()
    val disabledColor = iconColor.copy(alpha = 0.45f)
    val disabledBackgroundColor = backgroundColor.copy(alpha = 0.55f)
    // Dimmed colours apply only when the button is disabled and not loading. For example,
    // enabled=false with isLoading=false gives content at 0.45 alpha and background at 0.55 alpha.
    // With enabled=true and isLoading=true, the button is disabled but keeps its full colours.
    val contentColor = if (!enabled && !isLoading) disabledColor else iconColor
    val buttonBackgroundColor = if (!enabled && !isLoading) {
        disabledBackgroundColor
    } else {
        backgroundColor
    }
    // The disabled slots receive the values chosen above. While loading, these are identical to
    // the enabled colours, so the button does not look greyed out.
    val buttonColors = ButtonDefaults.buttonColors(
        containerColor = backgroundColor,
        contentColor = iconColor,
        disabledContainerColor = buttonBackgroundColor,
        disabledContentColor = contentColor
    )

    Column(
        modifier = modifier.wrapContentSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        if (showMenu) {
            // Outer corners are rounded at 15dp and the inner corners, where the halves meet
            // across the 3dp spacing, at 1dp. Together the two halves read as one rounded button.
            val leadingCornerRadius = 15.dp
            val trailingCornerRadius = 1.dp
            val leadingShape = RoundedCornerShape(
                topStart = leadingCornerRadius,
                topEnd = trailingCornerRadius,
                bottomEnd = trailingCornerRadius,
                bottomStart = leadingCornerRadius
            )
            val trailingShape = RoundedCornerShape(
                topStart = trailingCornerRadius,
                topEnd = leadingCornerRadius,
                bottomEnd = leadingCornerRadius,
                bottomStart = trailingCornerRadius
            )

            Box {
                SplitButtonLayout(
                    modifier = Modifier.pointerHoverIcon(PointerIcon.Hand),
                    leadingButton = {
                        val onLeadingClick = remember(onMenuDismiss, onClick) {
                            {
                                // Any open menu is closed before the primary action runs.
                                dismissMenu()
                                onClick()
                            }
                        }
                        SplitButtonDefaults.TonalLeadingButton(
                            modifier = Modifier.size(40.dp).pointerHoverIcon(PointerIcon.Hand),
                            onClick = onLeadingClick,
                            enabled = enabled && !isLoading,
                            shapes = SplitButtonShapes(leadingShape, leadingShape, null),
                            colors = buttonColors,
                            contentPadding = PaddingValues(0.dp)
                        ) {
                            ButtonContent(contentColor)
                        }
                    },
                    trailingButton = {
                        val onTrailingClick = remember(onMenuDismiss) {
                            { isChecked: Boolean ->
                                if (isChecked) {
                                    // The caret is a toggle. Checking it opens the menu, and
                                    // unchecking it goes through dismissMenu so the caller is
                                    // told.
                                    isExpanded = true
                                } else {
                                    dismissMenu()
                                }
                            }
                        }
                        SplitButtonDefaults.TonalTrailingButton(
                            modifier = Modifier.height(40.dp).width(28.dp)
                                .pointerHoverIcon(PointerIcon.Hand),
                            checked = isExpanded,
                            enabled = enabled && !isLoading,
                            onCheckedChange = onTrailingClick,
                            shapes = SplitButtonShapes(trailingShape, trailingShape, trailingShape),
                            colors = buttonColors,
                            contentPadding = PaddingValues(0.dp)
                        ) {
                            Icon(
                                modifier = Modifier.size(12.dp),
                                imageVector = PhosphorIcons.Fill.CaretDown,
                                contentDescription = menuContentDescription,
                                tint = contentColor
                            )
                        }
                    },
                    spacing = 3.dp
                )
                // The menu shows only while isExpanded is set and the button is enabled and not
                // loading. isExpanded is not cleared when the button becomes disabled, so an open
                // menu reappears once the button is enabled again.
                MyPopupMenu(
                    menuItems = menuItems,
                    expanded = isExpanded && enabled && !isLoading,
                    onDismiss = ::dismissMenu
                )
            }

        } else {
            // Remembered per onClick, so the same lambda instance is passed to Button until the
            // caller's onClick changes.
            val onSimpleClick = remember(onClick) { { onClick() } }
            // All elevations are zero, which keeps the button flat in every interaction state.
            Button(
                onClick = onSimpleClick,
                enabled = enabled && !isLoading,
                shape = RoundedCornerShape(15.dp),
                colors = buttonColors,
                elevation = ButtonDefaults.buttonElevation(
                    defaultElevation = 0.dp,
                    pressedElevation = 0.dp,
                    focusedElevation = 0.dp,
                    hoveredElevation = 0.dp,
                    disabledElevation = 0.dp
                ),
                modifier = Modifier.size(40.dp).pointerHoverIcon(PointerIcon.Hand),
                contentPadding = PaddingValues(0.dp)
            ) {
                ButtonContent(contentColor)
            }
        }
    }
}

@Preview
@Composable
private fun Preview() {
    AinoTheme {
    }
}
