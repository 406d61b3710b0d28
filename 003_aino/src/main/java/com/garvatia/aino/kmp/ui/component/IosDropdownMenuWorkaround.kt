package com.garvatia.aino.kmp.ui.component

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.absoluteOffset
import androidx.compose.foundation.layout.size
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.MenuDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.currentCompositionLocalContext
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.AbsoluteAlignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInWindow
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.round
import com.garvatia.aino.data.model.Platform
import com.garvatia.aino.platform.getPlatform

/**
 * Host that [DropdownMenuPortal] publishes menus to; null outside an active
 * [IosDropdownMenuHost]. The host is enabled by default only on iOS.
 */
private val LocalDropdownMenuHost = staticCompositionLocalOf<DropdownMenuHostState?> { null }

/** Returns whether the caller is already under an active iOS menu host. */
@Composable
fun isDropdownMenuHosted(): Boolean = LocalDropdownMenuHost.current != null

/**
 * Installs the portal-host boundary that [DropdownMenuPortal] renders through.
 */
@Composable
fun IosDropdownMenuHost(
    modifier: Modifier = Modifier,
    enabled: Boolean = getPlatform() == Platform.IOS,
    content: @Composable BoxScope.() -> Unit,
) {
    // Without this provider, portals inside content publish to an outer host if there is one, or
    // render in place.
    if (!enabled) {
        Box(modifier = modifier) {
            content()
        }
        return
    }

    val state = remember { DropdownMenuHostState() }
    // Window position of this host. Menu anchors are placed relative to it, so anchorBounds must
    // be in window pixels too.
    var hostPosition by remember { mutableStateOf(IntOffset.Zero) }
    val density = LocalDensity.current
    Box(modifier = modifier.onGloballyPositioned { hostPosition = it.positionInWindow().round() }) {
        CompositionLocalProvider(LocalDropdownMenuHost provides state) {
            content()
        }
        // Drawn after content so the menu sits above it. The key gives each portal owner a fresh
        // composition instead of reusing another's state.
        state.menu?.let { menu ->
            key(menu.owner) {
                // Sized to the anchor so the menu inside lays out against it. For example, anchor
                // top-left (300, 500) with the host at (0, 100) gives offset (300, 400).
                Box(
                    Modifier
                        .align(AbsoluteAlignment.TopLeft)
                        .absoluteOffset { menu.anchorBounds.topLeft - hostPosition }
                        .size(
                            with(density) { menu.anchorBounds.width.toDp() },
                            with(density) { menu.anchorBounds.height.toDp() },
                        ),
                ) {
                    // Restores the composition locals captured at the portal call site, not this
                    // host's.
                    CompositionLocalProvider(menu.locals) {
                        // Portals inside a hosted menu render in place instead
                        // of publishing to this host again.
                        CompositionLocalProvider(LocalDropdownMenuHost provides null) {
                            menu.content()
                        }
                    }
                }
            }
        }
    }
}

/**
 * A drop-in [DropdownMenu]. When [workaroundEnabled] is set, the menu content is
 * wrapped in an [IosDropdownMenuHost] so portals opened from inside the menu are
 * hosted by the menu itself.
 */
@Composable
fun IosDropdownMenu(
    expanded: Boolean,
    onDismissRequest: () -> Unit,
    modifier: Modifier = Modifier,
    containerColor: Color = MenuDefaults.containerColor,
    workaroundEnabled: Boolean = getPlatform() == Platform.IOS,
    content: @Composable ColumnScope.() -> Unit,
) {
    DropdownMenu(
        expanded = expanded,
        onDismissRequest = onDismissRequest,
        modifier = modifier,
        containerColor = containerColor,
    ) {
        if (workaroundEnabled) {
            // The host's content has a BoxScope receiver, so the ColumnScope is captured to keep
            // content's receiver.
            val menuScope = this
            IosDropdownMenuHost(enabled = true) {
                menuScope.content()
            }
        } else {
            content()
        }
    }
}

/**
 * Publishes [content] to the nearest menu host, anchored at [anchorBounds];
 * without a host it is a direct-call passthrough.
 */
@Composable
fun DropdownMenuPortal(
    expanded: Boolean,
    anchorBounds: IntRect?,
    content: @Composable () -> Unit,
) {
    val host = LocalDropdownMenuHost.current
    if (host == null) {
        // Without a host, expanded is left to content itself.
        content()
        return
    }

    // A stable identity per call site, used as the host key and for removal.
    val owner = remember { Any() }
    val locals = currentCompositionLocalContext
    val appliedContent = remember { mutableStateOf(content) }
    // The menu is rebuilt only when owner, bounds or locals change. Content changes flow through
    // appliedContent. With null anchorBounds nothing renders under a host.
    val menu = remember(owner, anchorBounds, locals) {
        anchorBounds?.let { HostedDropdownMenu(owner, it, locals) { appliedContent.value() } }
    }
    // Runs after each committed composition, so host state is never changed mid-composition.
    SideEffect {
        appliedContent.value = content
        menu?.let { host.publish(it, expanded) }
    }
    // The captured host is the one cleared, even if the host changes.
    DisposableEffect(host, owner) {
        onDispose { host.remove(owner) }
    }
}

/**
 * An [ExposedDropdownMenu] that mounts through [DropdownMenuPortal], anchored at
 * [anchorBounds] when a menu host is present.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ExposedDropdownMenuBoxScope.HostedExposedDropdownMenu(
    expanded: Boolean,
    onDismissRequest: () -> Unit,
    anchorBounds: IntRect?,
    shape: Shape,
    containerColor: Color,
    content: @Composable ColumnScope.() -> Unit,
) {
    DropdownMenuPortal(expanded = expanded, anchorBounds = anchorBounds) {
        ExposedDropdownMenu(
            expanded = expanded,
            onDismissRequest = onDismissRequest,
            shape = shape,
            containerColor = containerColor,
            content = content,
        )
    }
}
