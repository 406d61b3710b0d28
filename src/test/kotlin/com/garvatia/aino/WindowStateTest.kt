/*
 * Checks how window geometry is stored in preferences and read back, and how restored sizes and
 * positions are fitted to a screen; each test gets its own empty preferences file.
 */
package com.garvatia.aino

import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.DpRect
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.WindowPlacement
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import com.garvatia.aino.platform.PreferencesHelper
import java.nio.file.Files
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlinx.coroutines.runBlocking
import okio.Path.Companion.toOkioPath

class WindowStateTest {
    /**
     * Uses a new temporary directory on each call, so no test sees another's saved values.
     */
    private fun preferences(): PreferencesHelper {
        val file = Files.createTempDirectory("window").resolve("w.preferences_pb")
        return PreferencesHelper(PreferenceDataStoreFactory.createWithPath(produceFile = { file.toOkioPath() }))
    }

    @Test
    fun firstStartUsesTheDefaultAndASavedFloatingWindowIsRestored() = runBlocking {
        val preferences = preferences()
        // With nothing saved, the default is 1700 by 1000, with no position and a floating
        // placement.
        assertEquals(StoredWindowState(DpSize(1700.dp, 1000.dp), null, WindowPlacement.Floating), loadSavedWindowState(preferences))
        saveWindowSnapshot(preferences, WindowSnapshot(1200, 800, -40, 30, WindowPlacement.Floating))
        assertEquals(StoredWindowState(DpSize(1200.dp, 800.dp), DpOffset((-40).dp, 30.dp), WindowPlacement.Floating), loadSavedWindowState(preferences))
    }

    @Test
    fun maximizedBoundsNeverOverwriteTheFloatingGeometry() = runBlocking {
        val preferences = preferences()
        saveWindowSnapshot(preferences, WindowSnapshot(1200, 800, 10, 20, WindowPlacement.Floating))
        // A maximized snapshot with no position changes only the placement; the floating size and
        // offset saved before it are kept.
        saveWindowSnapshot(preferences, WindowSnapshot(1920, 1080, null, null, WindowPlacement.Maximized))
        assertEquals(StoredWindowState(DpSize(1200.dp, 800.dp), DpOffset(10.dp, 20.dp), WindowPlacement.Maximized), loadSavedWindowState(preferences))
        preferences.setBlockingLong("window_width", -5)
        preferences.setBlockingString("window_placement", "Gone")
        saveWindowSnapshot(preferences, WindowSnapshot(900, 700, null, 20, WindowPlacement.Floating))
        // After the floating save of 900 by 700 with no x, the width is set to 0. The load then
        // falls back to the default width of 1700, keeps the height of 700, and returns no
        // position.
        preferences.setBlockingLong("window_width", 0)
        val restored = loadSavedWindowState(preferences)
        assertEquals(DpSize(1700.dp, 700.dp), restored.size)
        assertNull(restored.position)
    }

    @Test
    fun restoredGeometryIsClampedToTheScreen() {
        val screen = DpRect(0.dp, 0.dp, 1920.dp, 1080.dp)
        assertEquals(DpSize(1920.dp, 800.dp), DpSize(2500.dp, 800.dp).fitInside(screen.let { DpSize(it.right, it.bottom) }))
        // The right edge, 1800 + 800, passes 1920, so x moves to 1120; a y of -50 rises to 0.
        assertEquals(DpOffset(1120.dp, 0.dp), DpOffset(1800.dp, (-50).dp).fitInside(screen, DpSize(800.dp, 600.dp)))
        // A window 2000 wide cannot fit, so x goes to 0; 900 + 600 passes 1080, so y becomes 480.
        assertEquals(DpOffset(0.dp, 480.dp), DpOffset(300.dp, 900.dp).fitInside(screen, DpSize(2000.dp, 600.dp)))
        assertEquals(1450.dp, optimizedWindowDimension(1450.dp, 720.dp, 1920.dp))
        // When the third value is below the first, the expected results are 560 for 600 and 500
        // for 500.
        assertEquals(560.dp, optimizedWindowDimension(900.dp, 560.dp, 600.dp))
        assertEquals(500.dp, optimizedWindowDimension(900.dp, 560.dp, 500.dp))
    }
}
