/*
 * Starts the desktop app in one of two modes. With "--refresh-notifications" it runs headless,
 * refreshes notifications and exits with status 0 or 1. Otherwise it opens a main window and one
 * extra window for each entry in DesktopOperationWindowManager.windows. The main window's geometry
 * is read from preferences at startup, clamped to the current screen through screen and bounds
 * providers, and written back after changes settle and again on close. Operation windows take
 * their size from the screen through optimizedWindowDimension and open on the main window's
 * screen.
 */
package com.garvatia.aino

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.DpRect
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.height
import androidx.compose.ui.unit.size
import androidx.compose.ui.unit.width
import androidx.compose.ui.window.WindowPlacement
import androidx.compose.ui.window.application
import androidx.compose.ui.window.v2.Window
import androidx.compose.ui.window.v2.WindowBoundsProvider
import androidx.compose.ui.window.v2.WindowPositionProvider
import androidx.compose.ui.window.v2.WindowScreenProvider
import androidx.compose.ui.window.v2.WindowSizeProvider
import androidx.compose.ui.window.v2.WindowState
import androidx.compose.ui.window.v2.rememberWindowState

import com.garvatia.aino.i18n.Strings
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.App
import com.garvatia.aino.kmp.OperationWindowApp
import com.garvatia.aino.kmp.data.di.initKoin
import com.garvatia.aino.kmp.navigation.DesktopOperationWindowManager
import com.garvatia.aino.kmp.navigation.Routes
import com.garvatia.aino.kmp.notifications.DesktopNotificationActivation
import com.garvatia.aino.kmp.ui.component.AppBarWindowTitleState
import com.garvatia.aino.kmp.ui.component.LocalAppBarWindowTitleState
import com.garvatia.aino.kmp.ui.theme.icon.AinoSquare
import com.garvatia.aino.platform.DesktopBackDispatcher
import com.garvatia.aino.platform.LocalAwtWindow
import com.garvatia.aino.platform.LocalDesktopBackDispatcher
import com.garvatia.aino.platform.PreferencesHelper
import com.garvatia.aino.platform.getDesktopMainModule
import com.garvatia.aino.platform.platform
import com.garvatia.aino.data.model.Platform
import com.garvatia.aino.utils.LanguageStore

import io.github.vinceglb.filekit.FileKit
import io.ktor.client.HttpClient

import kotlin.math.roundToInt
import kotlin.system.exitProcess

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull

import org.koin.mp.KoinPlatform

@OptIn(ExperimentalComposeUiApi::class)
fun main(args: Array<String>) {
    configureDesktopRendering()
    // The headless property is set before any window work, since AWT only reads it when it first
    // initializes graphics.
    val refreshNotifications = args.contains("--refresh-notifications")
    if (refreshNotifications) {
        System.setProperty("java.awt.headless", "true")
    }
    DesktopNotificationActivation.acceptArguments(args)
    // When tryAcquire returns null, the use block is skipped and main returns without starting
    // anything. Otherwise the lock is held until the block ends.
    DesktopSingleInstanceLock
        .tryAcquire(desktopAppId)
        ?.use {
            if (refreshNotifications) {
                FileKit.init(appId = desktopAppId)
                initKoin(getDesktopMainModule())
                // A timeout makes withTimeoutOrNull return null, so only an explicit true counts
                // as success.
                val refreshSucceeded =
                    runBlocking {
                        withTimeoutOrNull(120_000L) {
                            KoinPlatform.getKoin().refreshNotifications()
                        }
                    } == true
                // exitProcess never returns, so the use block would not close the lock; the client
                // and the lock are closed by hand before exiting.
                val httpClient: HttpClient = KoinPlatform.getKoin().get()
                httpClient.close()
                it.close()
                exitProcess(if (refreshSucceeded) 0 else 1)
            }
            DesktopNotificationActivation.installMacHandler()
            FileKit.init(appId = desktopAppId)
            // The two get() calls resolve PreferencesHelper and LanguageStore from the parameter
            // types of runDesktopApplication.
            val koin = initKoin(getDesktopMainModule())
            runDesktopApplication(
                koin.koin.get(),
                koin.koin.get(),
            )
        }
}

@OptIn(ExperimentalComposeUiApi::class)
private fun runDesktopApplication(
    preferencesHelper: PreferencesHelper,
    languageStore: LanguageStore,
) = application {
    val language by languageStore.language.collectAsState()
    // The title is recomputed whenever the collected language changes, and both window kinds use
    // it.
    val appTitle = Strings.text(TextKey.aino_accounting, language)
    // Blocking preference reads happen only when preferencesHelper changes, not on every
    // recomposition.
    val initialWindowState =
        remember(preferencesHelper) {
            loadSavedWindowState(preferencesHelper)
        }
    val operationWindowManager =
        remember {
            DesktopOperationWindowManager()
        }
    // Shared icon slot: it starts as null and is filled from inside the main window, then passed
    // as the icon to every window.
    val windowIconState =
        remember {
            mutableStateOf<Painter?>(null)
        }
    val state =
        rememberWindowState(
            initialScreenProvider = initialWindowState.toScreenProvider(),
            initialPlacement = initialWindowState.placement,
            initialBoundsProvider = initialWindowState.toBoundsProvider(),
        )

    // Persist the main window geometry once it has settled
    LaunchedEffect(state, preferencesHelper) {
        // toSnapshotOrNull yields null until the window is initialized, and those values are
        // dropped. collectLatest cancels a pending delay when a newer snapshot arrives, so a drag
        // or resize burst saves only its final geometry, 250 ms after the last change.
        snapshotFlow { state.toSnapshotOrNull() }
            .filterNotNull()
            .distinctUntilChanged()
            .collectLatest { snapshot ->
                delay(windowSaveDebounceMillis)
                saveWindowSnapshot(preferencesHelper, snapshot)
            }
    }

    if (platform == Platform.MAC) {
        // Let the native window chrome follow the system appearance.
        System.setProperty("apple.awt.application.appearance", "system")
    }

    // The close handler saves synchronously because exiting the application would cancel a
    // debounced save still waiting in its delay.
    Window(
        onCloseRequest = {
            state.toSnapshotOrNull()?.let { saveWindowSnapshotBlocking(preferencesHelper, it) }
            exitApplication()
        },
        state = state,
        title = appTitle,
        icon = windowIconState.value,
    ) {
        val composeWindow = this
        val windowIcon = rememberVectorPainter(image = AinoSquare)

        // Publishes the main window's painter so operation windows reuse it as their icon.
        LaunchedEffect(windowIcon) {
            windowIconState.value = windowIcon
        }
        LaunchedEffect(Unit) {
            state.windowStateEffect(composeWindow)
        }

        window.isClearFocusOnMouseDownEnabled = false

        // Only Windows and macOS get a launcher; elsewhere App receives null. The main window's
        // screen id is passed along so the new window opens on the same screen, or on the default
        // screen before initialization.
        val openOperationWindow: ((Routes) -> Unit)? =
            if (platform == Platform.WIN || platform == Platform.MAC) {
                { route: Routes ->
                    operationWindowManager.open(
                        route = route,
                        screenId = state.screenIdOrNull(),
                    )
                }
            } else {
                null
            }

        CompositionLocalProvider(LocalAwtWindow provides window) {
            App(
                operationWindowLauncher = openOperationWindow,
            )
        }
    }

    // Each manager entry renders its own Window, and removing the entry removes that window.
    // key(id) keeps each window's remembered state attached to its own entry when the list
    // changes.
    operationWindowManager.windows.forEach { operationWindow ->
        key(operationWindow.id) {
            val operationWindowTitleState =
                remember(operationWindow.id) {
                    AppBarWindowTitleState()
                }
            val operationWindowState =
                rememberWindowState(
                    initialScreenProvider =
                        remember(operationWindow.id, operationWindow.screenId) {
                            screenProvider(operationWindow.screenId)
                        },
                    initialBoundsProvider = remember(operationWindow.id) { operationWindowBoundsProvider() },
                )
            // Remembered inside key(id), so each operation window has its own dispatcher.
            val operationWindowBackDispatcher =
                remember {
                    DesktopBackDispatcher()
                }
            val closeOperationWindow = { operationWindowManager.close(operationWindow.id) }
            // The title-bar close first offers a back action to the window's dispatcher. The
            // window is removed only when dispatchBack reports nothing handled it, while
            // closeOperationWindow passed to OperationWindowApp closes it directly.
            val requestOperationWindowClose = {
                if (!operationWindowBackDispatcher.dispatchBack()) {
                    closeOperationWindow()
                }
            }
            Window(
                onCloseRequest = requestOperationWindowClose,
                state = operationWindowState,
                title = operationWindowTitleState.title.ifBlank { appTitle },
                icon = windowIconState.value,
                minSize = minimumOperationWindowSize,
            ) {
                window.isClearFocusOnMouseDownEnabled = false
                CompositionLocalProvider(
                    LocalAwtWindow provides window,
                    LocalDesktopBackDispatcher provides operationWindowBackDispatcher,
                    LocalAppBarWindowTitleState provides operationWindowTitleState,
                ) {
                    OperationWindowApp(
                        initialRoute = operationWindow.initialRoute,
                        onCloseRequest = closeOperationWindow,
                    )
                }
            }
        }
    }
}

/**
 * Size is computed from the screen the window lands on: 90% of the available area, capped at
 * 1450x900 and floored at 720x560. The window is then centered in that screen's available bounds.
 */
@OptIn(ExperimentalComposeUiApi::class)
private fun operationWindowBoundsProvider(): WindowBoundsProvider =
    WindowBoundsProvider(
        sizeProvider =
            WindowSizeProvider {
                val windowMetrics = windowMetrics
                val availableBounds = windowMetrics.screen.availableBounds
                val availableWidth = availableBounds.width
                val availableHeight = availableBounds.height
                DpSize(
                    width =
                        optimizedWindowDimension(
                            preferred = preferredOperationWindowSize.width,
                            minimum = minimumOperationWindowSize.width,
                            available = availableWidth,
                        ),
                    height =
                        optimizedWindowDimension(
                            preferred = preferredOperationWindowSize.height,
                            minimum = minimumOperationWindowSize.height,
                            available = availableHeight,
                        ),
                )
            },
        positionProvider = centeredInAvailableScreenBounds,
    )

/**
 * The upper cap is applied first, so the minimum wins over preferred. The minimum itself is capped
 * at available, so a tiny screen still fits. For example, available 1920 gives 1728 capped to
 * 1450; available 600 gives 540 raised to 560; available 500 gives 450 raised to 500.
 */
internal fun optimizedWindowDimension(
    preferred: Dp,
    minimum: Dp,
    available: Dp,
): Dp =
    (available * operationWindowDisplayRatio)
        .coerceAtMost(preferred)
        .coerceAtLeast(minimum.coerceAtMost(available))

/**
 * The saved position is used only when both coordinates differ from the missing sentinel.
 * Otherwise position is null and the window is centered.
 */
@OptIn(ExperimentalComposeUiApi::class)
internal fun loadSavedWindowState(preferencesHelper: PreferencesHelper): StoredWindowState {
    val savedX = preferencesHelper.getBlockingLong("window_pos_x", missingWindowPosition)
    val savedY = preferencesHelper.getBlockingLong("window_pos_y", missingWindowPosition)
    val hasPosition = savedX != missingWindowPosition && savedY != missingWindowPosition
    // A missing key returns the 1700 or 1000 default. Stored zero or negative values also fall
    // back through sanitizeWindowDimension.
    val width =
        sanitizeWindowDimension(
            preferencesHelper.getBlockingLong("window_width", defaultWindowSize.width.value.roundToInt().toLong()),
            defaultWindowSize.width.value.roundToInt(),
        )
    val height =
        sanitizeWindowDimension(
            preferencesHelper.getBlockingLong("window_height", defaultWindowSize.height.value.roundToInt().toLong()),
            defaultWindowSize.height.value.roundToInt(),
        )
    // The stored string must exactly match an enum name, such as "Maximized". Anything else
    // becomes Floating.
    val placement =
        WindowPlacement.entries.firstOrNull {
            it.name == preferencesHelper.getBlockingString("window_placement", "Floating")
        } ?: WindowPlacement.Floating

    return StoredWindowState(
        size =
            DpSize(
                width = width.dp,
                height = height.dp,
            ),
        position =
            if (hasPosition) {
                DpOffset(
                    x = savedX.toSafeInt().dp,
                    y = savedY.toSafeInt().dp,
                )
            } else {
                null
            },
        placement = placement,
    )
}

/**
 * For example, 0 or -5 gives the fallback, and 5_000_000_000 is capped to Int.MAX_VALUE.
 */
private fun sanitizeWindowDimension(
    value: Long,
    fallback: Int,
): Int =
    if (value > 0L) {
        value.coerceAtMost(Int.MAX_VALUE.toLong()).toInt()
    } else {
        fallback
    }

/**
 * Clamps into Int range before conversion, so a large stored Long saturates instead of wrapping.
 */
private fun Long.toSafeInt(): Int =
    coerceIn(Int.MIN_VALUE.toLong(), Int.MAX_VALUE.toLong()).toInt()

@OptIn(ExperimentalComposeUiApi::class)
private fun StoredWindowState.toScreenProvider(): WindowScreenProvider {
    // With no saved position the default screen is used. Otherwise the first screen whose
    // available bounds contain the saved top-left corner is chosen, or the default screen when
    // none does.
    val savedPosition = position ?: return WindowScreenProvider.Default
    return WindowScreenProvider {
        screens.firstOrNull { screen ->
            savedPosition in screen.availableBounds
        } ?: defaultScreen
    }
}

@OptIn(ExperimentalComposeUiApi::class)
private fun screenProvider(screenId: String?): WindowScreenProvider {
    // The screen is picked by id; a null id or an id no longer present falls back to the default
    // screen.
    val savedScreenId = screenId ?: return WindowScreenProvider.Default
    return WindowScreenProvider {
        screens.firstOrNull { screen ->
            screen.id == savedScreenId
        } ?: defaultScreen
    }
}

@OptIn(ExperimentalComposeUiApi::class)
private fun StoredWindowState.toBoundsProvider(): WindowBoundsProvider {
    val savedSize = size
    val savedPosition = position
    return WindowBoundsProvider(
        sizeProvider =
            WindowSizeProvider {
                // The saved size is shrunk per axis to the chosen screen's available size, so
                // 1700x1000 on a 1280x720 area becomes 1280x720.
                savedSize.fitInside(windowMetrics.screen.availableBounds.size)
            },
        positionProvider =
            if (savedPosition != null) {
                // Receives the already-fitted window size, so the clamp keeps the whole window
                // inside the available bounds.
                WindowPositionProvider { windowSize ->
                    savedPosition.fitInside(
                        bounds = windowMetrics.screen.availableBounds,
                        windowSize = windowSize,
                    )
                }
            } else {
                centeredInAvailableScreenBounds
            },
    )
}

/**
 * Half-open test: the left and top edges count as inside, the right and bottom edges do not, so
 * adjacent screens never both claim a point.
 */
private operator fun DpRect.contains(position: DpOffset): Boolean =
    position.x in left..<right && position.y >= top && position.y < bottom

internal fun DpSize.fitInside(availableSize: DpSize): DpSize =
    DpSize(
        width = width.coerceAtMost(availableSize.width),
        height = height.coerceAtMost(availableSize.height),
    )

internal fun DpOffset.fitInside(
    bounds: DpRect,
    windowSize: DpSize,
): DpOffset {
    // When the window is larger than the bounds, the max is raised to the left or top edge, which
    // keeps coerceIn's range valid and pins the window there. For example, bounds 0..1920 by
    // 0..1040 and a 1700x1000 window at (500, 200) give maxX 220 and maxY 40, so the result is
    // (220, 40).
    val maxX = (bounds.right - windowSize.width).coerceAtLeast(bounds.left)
    val maxY = (bounds.bottom - windowSize.height).coerceAtLeast(bounds.top)
    return DpOffset(
        x = x.coerceIn(bounds.left, maxX),
        y = y.coerceIn(bounds.top, maxY),
    )
}

@OptIn(ExperimentalComposeUiApi::class)
private fun WindowState.screenIdOrNull(): String? = if (isInitialized) screenId else null

@OptIn(ExperimentalComposeUiApi::class)
internal fun WindowState.toSnapshotOrNull(): WindowSnapshot? {
    // Returns null until the window is initialized, which both the save flow and the close handler
    // rely on.
    if (!isInitialized) return null
    val currentBounds = bounds
    val currentSize =
        DpSize(
            width = currentBounds.width,
            height = currentBounds.height,
        )
    val currentPosition =
        DpOffset(
            x = currentBounds.left,
            y = currentBounds.top,
        )

    // Non-finite sizes fall back to the defaults, and finite ones are rounded and raised to at
    // least 1. A non-finite coordinate becomes null and is stored as the missing sentinel.
    return WindowSnapshot(
        width = currentSize.width.toRoundedIntOrNull()?.coerceAtLeast(1) ?: defaultWindowSize.width.value.roundToInt(),
        height = currentSize.height.toRoundedIntOrNull()?.coerceAtLeast(1) ?: defaultWindowSize.height.value.roundToInt(),
        x = currentPosition.x.toRoundedIntOrNull(),
        y = currentPosition.y.toRoundedIntOrNull(),
        placement = placement,
    )
}

private fun Dp.toRoundedIntOrNull(): Int? = value.takeIf { it.isFinite() }?.roundToInt()

internal suspend fun saveWindowSnapshot(
    preferencesHelper: PreferencesHelper,
    snapshot: WindowSnapshot,
) {
    // Placement is always stored. Size and position are stored only while floating, so a maximized
    // window keeps its last floating geometry for the next start.
    preferencesHelper.setString("window_placement", snapshot.placement.name)
    if (snapshot.placement != WindowPlacement.Floating) return

    preferencesHelper.setLong("window_width", snapshot.width.toLong())
    preferencesHelper.setLong("window_height", snapshot.height.toLong())
    preferencesHelper.setLong("window_pos_x", snapshot.x?.toLong() ?: missingWindowPosition)
    preferencesHelper.setLong("window_pos_y", snapshot.y?.toLong() ?: missingWindowPosition)
}

/**
 * Same keys and rules as saveWindowSnapshot, using blocking writes for the close path. Key names
 * must stay in step with loadSavedWindowState.
 */
private fun saveWindowSnapshotBlocking(
    preferencesHelper: PreferencesHelper,
    snapshot: WindowSnapshot,
) {
    preferencesHelper.setBlockingString("window_placement", snapshot.placement.name)
    if (snapshot.placement != WindowPlacement.Floating) return

    preferencesHelper.setBlockingLong("window_width", snapshot.width.toLong())
    preferencesHelper.setBlockingLong("window_height", snapshot.height.toLong())
    preferencesHelper.setBlockingLong("window_pos_x", snapshot.x?.toLong() ?: missingWindowPosition)
    preferencesHelper.setBlockingLong("window_pos_y", snapshot.y?.toLong() ?: missingWindowPosition)
}

/**
 * A stored coordinate equal to this value reads as no position. Rounded Int coordinates never
 * reach it.
 */
private const val missingWindowPosition = Long.MIN_VALUE
private const val windowSaveDebounceMillis = 250L
/**
 * Used when no size is stored, when a stored size is not positive, and when a live size is not
 * finite.
 */
private val defaultWindowSize = DpSize(width = 1700.dp, height = 1000.dp)
internal val preferredOperationWindowSize = DpSize(width = 1450.dp, height = 900.dp)
internal val minimumOperationWindowSize = DpSize(width = 720.dp, height = 560.dp)
/**
 * Fraction of the available screen dimension that optimizedWindowDimension starts from before
 * applying the caps.
 */
private const val operationWindowDisplayRatio = 0.9f
private const val desktopAppId = "com.garvatia.aino"

@OptIn(ExperimentalComposeUiApi::class)
private val centeredInAvailableScreenBounds: WindowPositionProvider =
    WindowPositionProvider.AlignedToScreen(Alignment.Center)
