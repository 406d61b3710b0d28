/*
 * Supplies the desktop (JVM) versions of platform hooks. It has scrollbars for lazy lists, grids
 * and plain scroll states, which all share one style and one auto-hide pattern. Language changes
 * are applied through the JVM default Locale and the user.* system properties. The back handler
 * turns Escape presses into back callbacks and can also register with a back dispatcher. It reads
 * LocalAwtWindow and LocalDesktopBackDispatcher, which callers provide higher in the tree; when
 * they are absent it accepts Escape from any window and skips dispatcher registration.
 */
package com.garvatia.aino.platform

import androidx.compose.foundation.HorizontalScrollbar
import androidx.compose.foundation.LocalScrollbarStyle
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.VerticalScrollbar
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.rememberScrollbarAdapter
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.IntSize

import com.garvatia.aino.data.model.Language

import java.awt.KeyEventDispatcher
import java.awt.KeyboardFocusManager
import java.awt.Window
import java.awt.event.KeyEvent
import java.util.Locale

import javax.swing.SwingUtilities

/**
 * With the null default there is no window filter, so PlatformBackHandler reacts to Escape in
 * every window.
 */
internal val LocalAwtWindow = staticCompositionLocalOf<Window?> { null }
/**
 * With the null default PlatformBackHandler registers with no dispatcher and relies only on the
 * Escape key.
 */
internal val LocalDesktopBackDispatcher = staticCompositionLocalOf<DesktopBackDispatcher?> { null }

@Composable
fun MyLazyColumnScrollbar(state: LazyListState, size: IntSize? = null, modifier: Modifier = Modifier) {
    // This single source is passed to both autoHideScrollbar and VerticalScrollbar, so both see
    // the same hover and drag interactions.
    val interactionSource = remember { MutableInteractionSource() }
    // The parentheses make autoHideScrollbar apply to either branch, while fillMaxHeight applies
    // only when size is null; a size of 300 px at density 2 gives a bar 150.dp tall.
    val scrollbarModifier = (if (size != null) {
        val density = LocalDensity.current
        with(density) {
            modifier.height(size.height.toDp())
        }
    } else modifier
        .fillMaxHeight()).autoHideScrollbar(
        isScrollInProgress = state.isScrollInProgress,
        interactionSource = interactionSource,
    )

    // The ambient scrollbar style is copied and only its hover and unhover colours are replaced
    // with theme surface containers.
    VerticalScrollbar(
        adapter = rememberScrollbarAdapter(state),
        modifier = scrollbarModifier,
        style = LocalScrollbarStyle.current.copy(
            hoverColor = MaterialTheme.colorScheme.surfaceContainerHighest,
            unhoverColor = MaterialTheme.colorScheme.surfaceContainerHigh
        ),
        interactionSource = interactionSource
    )

}

@Composable
fun MyLazyRowScrollbar(state: LazyListState, modifier: Modifier) {
    val interactionSource = remember { MutableInteractionSource() }
    // The caller's modifier comes first, and the bar always fills the available width; this
    // variant has no size option.
    val scrollbarModifier = modifier
        .fillMaxWidth()
        .autoHideScrollbar(
            isScrollInProgress = state.isScrollInProgress,
            interactionSource = interactionSource,
        )

    HorizontalScrollbar(
        adapter = rememberScrollbarAdapter(state),
        modifier = scrollbarModifier,
        style = LocalScrollbarStyle.current.copy(
            hoverColor = MaterialTheme.colorScheme.surfaceContainerHighest,
            unhoverColor = MaterialTheme.colorScheme.surfaceContainerHigh
        ),
        interactionSource = interactionSource
    )

}

@Composable
fun MyLazyGridScrollbar(state: LazyGridState, modifier: Modifier) {
    val interactionSource = remember { MutableInteractionSource() }
    // Grids get a vertical bar that always fills the available height.
    val scrollbarModifier = modifier
        .fillMaxHeight()
        .autoHideScrollbar(
            isScrollInProgress = state.isScrollInProgress,
            interactionSource = interactionSource,
        )

    VerticalScrollbar(
        adapter = rememberScrollbarAdapter(state),
        modifier = scrollbarModifier,
        style = LocalScrollbarStyle.current.copy(
            hoverColor = MaterialTheme.colorScheme.surfaceContainerHighest,
            unhoverColor = MaterialTheme.colorScheme.surfaceContainerHigh
        ),
        interactionSource = interactionSource
    )

}

/**
 * The BoxScope receiver is what makes align available; unlike the lazy-list variants, no caller
 * modifier is accepted.
 */
@Composable
fun BoxScope.MyVerticalScrollbar(state: ScrollState, size: IntSize?) {
    val interactionSource = remember { MutableInteractionSource() }
    // The size branch starts from a fresh Modifier, and the bar sits on the end edge, centred
    // vertically.
    val scrollbarModifier = (if (size != null) {
        val density = LocalDensity.current
        with(density) {
            Modifier.height(size.height.toDp())
        }
    } else Modifier
        .fillMaxHeight())
        .align(Alignment.CenterEnd)
        .autoHideScrollbar(
            isScrollInProgress = state.isScrollInProgress,
            interactionSource = interactionSource,
        )

    VerticalScrollbar(
        adapter = rememberScrollbarAdapter(state),
        modifier = scrollbarModifier,
        style = LocalScrollbarStyle.current.copy(
            hoverColor = MaterialTheme.colorScheme.surfaceContainerHighest,
            unhoverColor = MaterialTheme.colorScheme.surfaceContainerHigh
        ),
        interactionSource = interactionSource
    )

}

@Composable
fun BoxScope.MyHorizontalScrollbar(state: ScrollState, size: IntSize?) {
    val interactionSource = remember { MutableInteractionSource() }
    // Only the width follows size, converted from pixels to dp; the bar sits at the bottom centre
    // of the enclosing box.
    val scrollbarModifier = (if (size != null) {
        val density = LocalDensity.current
        with(density) {
            Modifier.width(size.width.toDp())
        }
    } else Modifier
        .fillMaxWidth())
        .align(Alignment.BottomCenter)
        .autoHideScrollbar(
            isScrollInProgress = state.isScrollInProgress,
            interactionSource = interactionSource,
        )

    HorizontalScrollbar(
        adapter = rememberScrollbarAdapter(state),
        modifier = scrollbarModifier,
        style = LocalScrollbarStyle.current.copy(
            hoverColor = MaterialTheme.colorScheme.surfaceContainerHighest,
            unhoverColor = MaterialTheme.colorScheme.surfaceContainerHigh
        ),
        interactionSource = interactionSource
    )

}

/**
 * Does nothing on desktop.
 */
@Composable
fun ChangeBarsMode(darkTheme: Boolean) {
}

/**
 * Does nothing on desktop and returns Unit.
 */
@Composable
fun ApplySecureWindowPolicy(enabled: Boolean) = Unit

/**
 * Holds the tag last applied by setLanguage, so that repeated calls with the same language can
 * return early.
 */
private var appliedLanguageTag: String? = null

fun setLanguage(lang: Language) {
    val appLocale = lang.toAppLocale()
    // Both checks must pass, so if other code has changed the default Locale, the same language is
    // applied again.
    if (appliedLanguageTag == appLocale.tag && Locale.getDefault().toLanguageTag() == appLocale.tag) return

    val locale = appLocale.toJavaLocale()
    // Besides the default, the DISPLAY and FORMAT categories are each set explicitly to the same
    // locale.
    Locale.setDefault(locale)
    Locale.setDefault(Locale.Category.DISPLAY, locale)
    Locale.setDefault(Locale.Category.FORMAT, locale)
    // The system properties are kept in line with the Locale for code that reads user.* values.
    System.setProperty("user.language", appLocale.language)
    System.setProperty("user.script", appLocale.script)
    System.setProperty("user.country", appLocale.region)
    // The tag is recorded only after every setting above has been made.
    appliedLanguageTag = appLocale.tag
}

/**
 * Does nothing on desktop.
 */
fun setApplicationTitle(title: String){
    //not support this method
}

/**
 * Locale.Builder throws IllformedLocaleException if any of the three parts is ill-formed.
 */
private fun AppLocale.toJavaLocale(): Locale =
    Locale.Builder()
        .setLanguage(language)
        .setScript(script)
        .setRegion(region)
        .build()

/**
 * There is no camera capture on desktop, so the result is always null.
 */
suspend fun openCameraImage(): ImageBitmap? {
    return null
}

@Composable
fun PlatformBackHandler(enabled: Boolean = true, onBack: () -> Unit) {
    // Because of the updated state, the effect below reads the latest enabled and onBack values
    // without being restarted when they change.
    val currentEnabled = rememberUpdatedState(enabled)
    val currentOnBack = rememberUpdatedState(onBack)
    val ownerWindow = LocalAwtWindow.current
    val desktopBackDispatcher = LocalDesktopBackDispatcher.current

    // The effect is keyed on the window and the dispatcher; a change to either disposes the old
    // registrations and makes new ones.
    DisposableEffect(ownerWindow, desktopBackDispatcher) {
        // register returns an unregister function that is kept for onDispose; with no dispatcher
        // this stays null.
        val unregisterBackCallback = desktopBackDispatcher?.register(
            isEnabled = { currentEnabled.value },
            onBack = { currentOnBack.value() }
        )
        // A KeyEventDispatcher on the focus manager sees key events from every window before they
        // reach focused components, so the window check follows.
        val dispatcher = KeyEventDispatcher { event ->
            val eventWindow = event.component?.let { SwingUtilities.getWindowAncestor(it) }
            val isSameWindow = ownerWindow == null || eventWindow == ownerWindow
            // Only KEY_PRESSED counts, so the key's release and typed events are ignored, while
            // each auto-repeat press calls onBack again.
            val isEscapePress = event.id == KeyEvent.KEY_PRESSED && event.keyCode == KeyEvent.VK_ESCAPE

            // Returning true consumes the Escape press so it is not dispatched any further; false
            // lets the event pass on.
            if (isSameWindow && currentEnabled.value && isEscapePress) {
                currentOnBack.value()
                true
            } else {
                false
            }
        }
        val focusManager = KeyboardFocusManager.getCurrentKeyboardFocusManager()
        focusManager.addKeyEventDispatcher(dispatcher)

        // Both registrations are removed, so a handler that has left composition cannot fire.
        onDispose {
            unregisterBackCallback?.invoke()
            focusManager.removeKeyEventDispatcher(dispatcher)
        }
    }
}

/**
 * One controller is kept for as long as this call site stays in composition.
 */
@Composable
internal fun rememberBiometricController(): BiometricController =
    remember { BiometricController() }
