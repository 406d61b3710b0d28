/*
 * Renders an appearance settings screen where the user picks a dark, light or system-default
 * theme, stored as a string under the "app_theme" preference key. AppearanceSettingScreen resolves
 * its dependencies and passes a back callback to AppearanceSettingContent. That function observes
 * the stored string as a flow, maps it to an AppThemeOption and draws three ThemeOptionItem tiles.
 * Tapping an unselected tile launches a coroutine that writes the new value, and the selection
 * updates only when the flow emits that value back. ThemeOptionItem holds no state and animates
 * its colors from the selected flag it is given.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.setting

import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.CircleHalf
import com.adamglin.phosphoricons.duotone.MoonStars
import com.adamglin.phosphoricons.duotone.SunDim
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.LocalBusinessNavController
import com.garvatia.aino.kmp.ui.component.AppBar
import com.garvatia.aino.kmp.ui.component.ScrollColumn
import com.garvatia.aino.kmp.ui.component.screenContentMaxWidth
import com.garvatia.aino.kmp.ui.model.AppThemeOption
import com.garvatia.aino.kmp.ui.theme.LocalColorScheme
import com.garvatia.aino.kmp.ui.utils.paddingEndPortraitTop
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.platform.PreferencesHelper
import kotlinx.coroutines.launch
import org.koin.compose.koinInject

/**
 * The default arguments take PreferencesHelper from Koin and the nav controller from a composition
 * local, so callers such as previews or tests can pass either one explicitly.
 */
@Composable
fun AppearanceSettingScreen(
    preferencesHelper: PreferencesHelper = koinInject(),
    businessNavController: NavHostController = LocalBusinessNavController.current
) {
    // Keyed on the controller, so the same lambda instance is reused across recompositions until
    // the controller changes; it navigates up on the business nav controller.
    val onBackClick: () -> Unit = remember(businessNavController) {
        { businessNavController.navigateUp() }
    }

    AppearanceSettingContent(
        preferencesHelper = preferencesHelper,
        onBackClick = onBackClick
    )
}

/**
 * Keeps no theme state of its own: the selected option always comes from the preference flow, so
 * any writer of "app_theme" is reflected here.
 */
@Composable
private fun AppearanceSettingContent(
    preferencesHelper: PreferencesHelper,
    onBackClick: () -> Unit,
) {
    val scrollState = rememberScrollState()
    // Tied to this composition, so writes launched from it are cancelled if the screen leaves
    // composition before they finish.
    val scope = rememberCoroutineScope()
    // AUTO's preference value is both the getString default and the collectAsState initial value,
    // so the first frame shows system default selected until the flow emits.
    val themeSetting by preferencesHelper.getString("app_theme", AppThemeOption.AUTO.preferenceValue)
        .collectAsState(AppThemeOption.AUTO.preferenceValue)
    // Recomputed only when the raw string changes; fromPreference decides how strings that match
    // no option are handled.
    val themeOption = remember(themeSetting) {
        AppThemeOption.fromPreference(themeSetting)
    }

    // Fills the screen and centers the Scaffold, so when screenContentMaxWidth caps the content on
    // wide windows, the surface color fills both sides.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.surface)
            .paddingEndPortraitTop(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The content padding supplied by the Scaffold is applied to the scroll column below, so
        // the options start below the app bar.
        Scaffold(
            modifier = Modifier
                .fillMaxHeight()
                .screenContentMaxWidth(),
            topBar = {
                AppBar(
                    title = stringResource(TextKey.app_appearance),
                    onBackClick = onBackClick,
                )
            },
            containerColor = MaterialTheme.colorScheme.background
        ) { paddingValues ->
            ScrollColumn(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(paddingValues),
                state = scrollState
            ) {
                Text(
                    text = stringResource(TextKey.app_theme),
                    modifier = Modifier.padding(
                        start = 18.dp,
                        top = 15.dp,
                        bottom = 5.dp
                    ),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.titleSmall
                )

                Spacer(modifier = Modifier.height(6.dp))

                // The first 15dp padding comes before the background and acts as an outer margin.
                // The 24dp padding after the clip insets the tiles inside the rounded card.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 15.dp)
                        .background(
                            MaterialTheme.colorScheme.surfaceContainer,
                            RoundedCornerShape(22.dp)
                        )
                        .clip(RoundedCornerShape(22.dp))
                        .padding(horizontal = 24.dp, vertical = 24.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    // Each tile has weight 1f, so the three split the row width equally after the
                    // two 16dp gaps.
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(16.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // The preference is only written when the option actually changes
                        val onDarkClick = remember(themeOption, scope, preferencesHelper) {
                            {
                                // themeOption is a remember key, so this lambda is rebuilt
                                // whenever the selection changes and the check sees the current
                                // value. Tapping the already selected tile writes nothing.
                                if (themeOption != AppThemeOption.DARK) {
                                    // The write runs in the composition scope. The tile highlight
                                    // changes only after the preference flow emits the new value,
                                    // not directly from this click.
                                    scope.launch {
                                        preferencesHelper.setString("app_theme", AppThemeOption.DARK.preferenceValue)
                                    }
                                }
                            }
                        }

                        // Uses the navy accent pair; selected is derived from the flow-backed
                        // option, not from the click.
                        ThemeOptionItem(
                            modifier = Modifier.weight(1f),
                            title = stringResource(TextKey.dark),
                            icon = PhosphorIcons.Duotone.MoonStars,
                            containerColor = LocalColorScheme.current.navyBlueContainer,
                            contentColor = LocalColorScheme.current.onNavyBlueContainer,
                            selected = themeOption == AppThemeOption.DARK,
                            onClick = onDarkClick
                        )

                        // Same guarded-write pattern as the dark option, for LIGHT.
                        val onLightClick = remember(themeOption, scope, preferencesHelper) {
                            {
                                if (themeOption != AppThemeOption.LIGHT) {
                                    scope.launch {
                                        preferencesHelper.setString("app_theme", AppThemeOption.LIGHT.preferenceValue)
                                    }
                                }
                            }
                        }

                        ThemeOptionItem(
                            modifier = Modifier.weight(1f),
                            title = stringResource(TextKey.light),
                            icon = PhosphorIcons.Duotone.SunDim,
                            containerColor = LocalColorScheme.current.amberContainer,
                            contentColor = LocalColorScheme.current.onAmberContainer,
                            selected = themeOption == AppThemeOption.LIGHT,
                            onClick = onLightClick
                        )

                        // Same guarded-write pattern for AUTO, which is shown under the system
                        // default label.
                        val onAutoClick = remember(themeOption, scope, preferencesHelper) {
                            {
                                if (themeOption != AppThemeOption.AUTO) {
                                    scope.launch {
                                        preferencesHelper.setString("app_theme", AppThemeOption.AUTO.preferenceValue)
                                    }
                                }
                            }
                        }

                        ThemeOptionItem(
                            modifier = Modifier.weight(1f),
                            title = stringResource(TextKey.system_default),
                            icon = PhosphorIcons.Duotone.CircleHalf,
                            containerColor = LocalColorScheme.current.mauveContainer,
                            contentColor = LocalColorScheme.current.onMauveContainer,
                            selected = themeOption == AppThemeOption.AUTO,
                            onClick = onAutoClick
                        )
                    }
                }
            }
        }
    }
}

/**
 * A reusable selectable tile. compact shrinks every dimension, and all colors derive from selected
 * and the two accent colors. For example, compact gives a 36dp icon circle holding a 20dp icon,
 * where the default is 58dp and 28dp.
 */
@Composable
fun ThemeOptionItem(
    modifier: Modifier = Modifier,
    title: String,
    icon: ImageVector,
    containerColor: Color,
    contentColor: Color,
    selected: Boolean,
    compact: Boolean = false,
    onClick: () -> Unit,
) {
    // Each dimension picks between a compact and a regular value; only the compact flag drives
    // these.
    val cornerRadius = if (compact) 16.dp else 20.dp
    val horizontalPadding = if (compact) 10.dp else 18.dp
    val verticalPadding = if (compact) 10.dp else 22.dp
    val contentSpacing = if (compact) 7.dp else 14.dp
    val iconContainerSize = if (compact) 36.dp else 58.dp
    val iconSize = if (compact) 20.dp else 28.dp

    // Animates whenever selected flips, moving between the caller's container color and
    // surfaceContainerHigh.
    val backgroundColor by animateColorAsState(
        targetValue = if (selected) containerColor else MaterialTheme.colorScheme.surfaceContainerHigh,
        label = "ThemeOptionBackground"
    )
    // One animated value tints both the icon and the title, so the two always change color
    // together.
    val foregroundColor by animateColorAsState(
        targetValue = if (selected) contentColor else MaterialTheme.colorScheme.onSurfaceVariant,
        label = "ThemeOptionForeground"
    )

    // clip comes before background and clickable, so the fill, ripple and hit area follow the
    // rounded corners. padding comes last, so the padded area is also clickable, and the hand
    // cursor appears on pointer devices.
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(cornerRadius))
            .background(backgroundColor)
            .pointerHoverIcon(PointerIcon.Hand)
            .clickable(onClick = onClick)
            .padding(
                horizontal = horizontalPadding,
                vertical = verticalPadding
            ),
        verticalArrangement = Arrangement.spacedBy(contentSpacing),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Box(
            modifier = Modifier
                .size(iconContainerSize)
                .clip(CircleShape)
                .background(
                    if (selected) {
                        // A 16% alpha tint of the content color marks the icon circle when the
                        // tile is selected. This color is not animated, so it switches at once
                        // while the tile background animates.
                        contentColor.copy(alpha = 0.16f)
                    } else {
                        MaterialTheme.colorScheme.surface
                    }
                ),
            contentAlignment = Alignment.Center
        ) {
            // The null contentDescription leaves the title text as the tile's label.
            Icon(
                imageVector = icon,
                contentDescription = null,
                modifier = Modifier.size(iconSize),
                tint = foregroundColor
            )
        }
        Text(
            text = title,
            color = foregroundColor,
            style = if (compact) {
                // Compact tiles use a smaller label style to match their reduced padding and icon
                // sizes.
                MaterialTheme.typography.labelMedium
            } else {
                MaterialTheme.typography.titleSmall
            }
        )
    }
}
