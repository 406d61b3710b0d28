/*
 * Provides a reusable Material 3 button and two preset variants built on it. MyButton lays out, in
 * one centred row, either a start icon or a wavy loading spinner, then optional text, then an
 * optional end icon. While loading, it turns itself off through a saved boolean that its content
 * writes during composition. FilterButton and ShowButton only choose colours, a 16dp rounded
 * shape, a taller height, an icon and a label. They show that label only when the window is in
 * landscape.
 */
package com.garvatia.aino.kmp.ui.component

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonColors
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularWavyProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3ExpressiveApi
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.regular.FunnelSimple
import com.adamglin.phosphoricons.regular.SlidersHorizontal
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.model.ScreenOrientation
import com.garvatia.aino.kmp.ui.theme.AinoTheme
import com.garvatia.aino.kmp.ui.theme.LocalColorScheme
import com.garvatia.aino.kmp.ui.theme.LocalWindowSize
import com.garvatia.aino.kmp.ui.utils.rememberStroke
import com.garvatia.aino.kmp.ui.utils.stringResource

/**
 * The button is enabled only when the caller's isEnabled is true and the saved buttonEnabled flag
 * is true. The flag is driven solely by isLoading inside the row content, so isLoading true forces
 * the button off even when isEnabled is true. The default colours dim the disabled container to
 * 80% alpha of primaryContainer, so a loading button keeps nearly the same look.
 */
@OptIn(ExperimentalMaterial3ExpressiveApi::class)
@Composable
fun MyButton(
    modifier: Modifier = Modifier,
    bodyModifier: Modifier = Modifier,
    text: String = "",
    textColor: Color = MaterialTheme.colorScheme.onPrimaryContainer,
    shape: Shape = ButtonDefaults.shape,
    isLoading: Boolean = false,
    isEnabled: Boolean = true,
    colors: ButtonColors =
        ButtonDefaults.buttonColors(
            containerColor = MaterialTheme.colorScheme.primaryContainer,
            disabledContainerColor = MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.8f),
        ),
    horizontalPadding: Dp = 20.dp,
    height: Dp = 45.dp,
    startIcon: ImageVector? = null,
    endIcon: ImageVector? = null,
    iconSize: Dp = 20.dp,
    onClick: () -> Unit = {},
) {
    // Turned off while the loading indicator is shown
    val buttonEnabled = rememberSaveable { mutableStateOf(true) }
    // bodyModifier goes to this wrapping Column, while modifier goes to the Button itself. Size
    // and height passed by callers therefore shape the clickable surface, not the outer box.
    Column(
        modifier = bodyModifier.wrapContentSize(),
    ) {
        // contentPadding is zero, so the only horizontal inset is horizontalPadding on the inner
        // Row. With the default of 20dp, the content sits 20dp from each edge. The elevation is
        // 0.5dp for every state, so pressing or focusing does not visibly lift the button.
        Button(
            onClick = { onClick() },
            modifier = modifier
                .height(height)
                .pointerHoverIcon(PointerIcon.Hand),
            enabled = isEnabled && buttonEnabled.value,
            shape = shape,
            colors = colors,
            elevation =
                ButtonDefaults.buttonElevation(0.5.dp, 0.5.dp, 0.5.dp, 0.5.dp),
            contentPadding = PaddingValues(0.dp),
        ) {
            Row(
                modifier = Modifier
                    .padding(horizontal = horizontalPadding),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // With a start icon, loading swaps the icon for a 15dp spinner in the same slot.
                // The 8dp gap before the text is added only when text is not blank.
                if (startIcon != null) {
                    if (isLoading) {
                        // Written during composition, this assignment takes effect through the
                        // enabled check on the Button above. Saving it with rememberSaveable keeps
                        // the value across configuration changes.
                        buttonEnabled.value = false
                        CircularWavyProgressIndicator(
                            modifier = Modifier.size(15.dp),
                            color = textColor,
                            trackColor = textColor.copy(alpha = 0.2f),
                            stroke = rememberStroke(2.5.dp),
                            trackStroke = rememberStroke(2.5.dp),
                        )
                        if (text.isNotBlank()) Spacer(Modifier.width(8.dp))
                    } else {
                        buttonEnabled.value = true
                        Icon(
                            imageVector = startIcon,
                            contentDescription = null,
                            modifier = Modifier.size(iconSize),
                            tint = textColor,
                        )
                        if (text.isNotBlank()) Spacer(Modifier.width(8.dp))
                    }
                } else {
                    // Without a start icon, loading still shows the spinner. Here the 8dp spacer
                    // is added unconditionally, so a blank-text loading button carries 8dp of
                    // trailing space after the spinner.
                    if (isLoading) {
                        buttonEnabled.value = false
                        CircularWavyProgressIndicator(
                            modifier = Modifier.size(15.dp),
                            color = textColor,
                            trackColor = textColor.copy(alpha = 0.2f),
                            stroke = rememberStroke(2.5.dp),
                            trackStroke = rememberStroke(2.5.dp),
                        )
                        Spacer(Modifier.width(8.dp))
                    } else {
                        buttonEnabled.value = true
                    }
                }
                // isNotBlank treats empty and whitespace-only strings alike. For example, text = "
                // " draws no Text and leaves an icon-only button.
                if (text.isNotBlank()) {
                    Text(
                        text = text,
                        color = textColor,
                        textAlign = TextAlign.Center,
                        style = MaterialTheme.typography.bodyLarge,
                    )
                }
                // The end icon ignores isLoading and stays visible while the spinner shows. Its
                // 8dp leading gap appears only when there is text before it.
                if (endIcon != null) {
                    if (text.isNotBlank()) Spacer(Modifier.width(8.dp))
                    Icon(
                        imageVector = endIcon,
                        contentDescription = null,
                        modifier = Modifier.size(iconSize),
                        tint = textColor,
                    )
                }
            }
        }
    }
}

/**
 * showText defaults to true only in landscape, read from LocalWindowSize when the caller composes.
 * In portrait the filter button shows just the funnel icon.
 */
@Composable
fun FilterButton(
    modifier: Modifier = Modifier,
    showText: Boolean = LocalWindowSize.current.screenOrientation == ScreenOrientation.LANDSCAPE,
    onClick: () -> Unit = {},
) {
    val colors = ButtonDefaults.buttonColors(
        containerColor = LocalColorScheme.current.oliveGreenContainer,
        disabledContainerColor = LocalColorScheme.current.oliveGreenContainer.copy(alpha = 0.8f),
    )
    // height(55.dp) is applied before MyButton appends its own height(45.dp). The earlier
    // constraint takes precedence in the modifier chain, so the button ends up 55dp tall.
    MyButton(
        modifier = modifier.height(55.dp),
        text = if (showText) stringResource(TextKey.filter) else "",
        textColor = LocalColorScheme.current.onOliveGreenContainer,
        shape = RoundedCornerShape(16.dp),
        colors = colors,
        horizontalPadding = 15.dp,
        startIcon = PhosphorIcons.Regular.FunnelSimple,
        onClick = onClick,
    )
}

/**
 * Shares FilterButton's shape, height and padding, differing only in the amber colours, the
 * sliders icon and the Display label. With showText false, the button shows just the icon.
 */
@Composable
fun ShowButton(
    modifier: Modifier = Modifier,
    showText: Boolean = LocalWindowSize.current.screenOrientation == ScreenOrientation.LANDSCAPE,
    onClick: () -> Unit = {},
) {
    val colors = ButtonDefaults.buttonColors(
        containerColor = LocalColorScheme.current.amberContainer,
        disabledContainerColor = LocalColorScheme.current.amberContainer.copy(alpha = 0.8f),
    )
    MyButton(
        modifier = modifier.height(55.dp),
        text = if (showText) stringResource(TextKey.display) else "",
        textColor = LocalColorScheme.current.onAmberContainer,
        shape = RoundedCornerShape(16.dp),
        colors = colors,
        horizontalPadding = 15.dp,
        startIcon = PhosphorIcons.Regular.SlidersHorizontal,
        onClick = onClick,
    )
}

@Preview
@Composable
private fun Preview() {
    AinoTheme {
    }
}
