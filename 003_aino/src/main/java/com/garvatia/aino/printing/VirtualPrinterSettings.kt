/*
 * Shows the virtual thermal printer's controls and the result of a simulated print in Compose.
 * VirtualPrinterControls lets the user pick a failure scenario, and VirtualPrinterResult shows the
 * report's status, byte and write counts, profile and a preview of each received monochrome page.
 * Tall pages are previewed in segments of PREVIEW_ROWS rows. virtualPreviewBitmap turns one
 * segment into an image, and a bitmap is remembered per page and segment.
 */
package com.garvatia.aino.printing

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Canvas
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.regular.Monitor
import com.adamglin.phosphoricons.regular.Trash
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.MyButton
import com.garvatia.aino.kmp.ui.utils.stringResource

/**
 * Height in pixels of one preview segment. Both the segment count and each segment's first row are
 * derived from it.
 */
private const val PREVIEW_ROWS = 512

@Composable
fun VirtualPrinterControls(state: ThermalPrinterState, enabled: Boolean) {
    // With no virtual printer in the state, nothing at all is drawn.
    val virtual = state.virtualPrinter ?: return
    PrinterNotice(stringResource(TextKey.thermal_virtual_hint), icon = PhosphorIcons.Regular.Monitor)
    // The choices appear in this order, since a mapOf map keeps insertion order through toList.
    val names = mapOf(
        VirtualPrinterScenario.NORMAL to stringResource(TextKey.thermal_virtual_normal),
        VirtualPrinterScenario.SHORT_WRITES to stringResource(TextKey.thermal_virtual_short),
        VirtualPrinterScenario.DISCONNECT to stringResource(TextKey.thermal_virtual_disconnect),
        VirtualPrinterScenario.REJECT to stringResource(TextKey.thermal_virtual_reject),
    )
    // Picking a scenario also clears the stored result, so a report produced under the previous
    // scenario does not stay on screen.
    PrinterChoice(
        stringResource(TextKey.thermal_virtual_scenario),
        names.getValue(virtual.scenario),
        names.toList(),
        enabled,
    ) { virtual.scenario = it; state.clearVirtualResult() }
    PrinterHint(stringResource(TextKey.thermal_virtual_instructions))
}

@Composable
fun VirtualPrinterResult(report: VirtualPrinterReport, enabled: Boolean, clear: () -> Unit) {
    // Keying on the report discards the remembered page and segment when a new report arrives, so
    // an index left from a longer report cannot point past the new page list.
    key(report) {
        var pageIndex by remember { mutableIntStateOf(0) }
        // Remembered against pageIndex, the segment resets to 0 on every page change, since the
        // new page may have fewer segments.
        var segment by remember(pageIndex) { mutableIntStateOf(0) }
        PrinterSection(stringResource(TextKey.thermal_virtual_result), PhosphorIcons.Regular.Monitor) {
            Column(Modifier.fillMaxWidth().testTag("thermal-virtual-result"), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                val status = stringResource(
                    when (report.status) {
                        VirtualPrinterStatus.ACCEPTED -> TextKey.thermal_virtual_accepted
                        VirtualPrinterStatus.FAILED -> TextKey.thermal_virtual_incomplete
                        VirtualPrinterStatus.CANCELLED -> TextKey.thermal_virtual_cancelled
                    },
                )
                Text(status, style = MaterialTheme.typography.titleSmall)
                PrinterHint(stringResource(TextKey.thermal_virtual_bytes, report.receivedBytes, report.totalBytes, report.writes))
                // A profile with no model is labelled with the generic text.
                PrinterHint("${report.profile.options.model?.displayName ?: stringResource(TextKey.generic)} · ${report.profile.options.language.displayName()} · ${report.profile.options.dpi} DPI")
                if (report.pages.isNotEmpty()) {
                    PrinterHint(stringResource(TextKey.thermal_virtual_pages, report.pages.size, report.copies))
                    if (report.pages.size > 1) PrinterChoice(stringResource(TextKey.thermal_virtual_page), (pageIndex + 1).toString(), report.pages.indices.map { it to (it + 1).toString() }, enabled) { pageIndex = it }
                    val page = report.pages[pageIndex]
                    // Ceiling division: a height of 1100 gives (1100 + 511) / 512 = 3 segments,
                    // and a height of 1024 gives exactly 2.
                    val segments = (page.height + PREVIEW_ROWS - 1) / PREVIEW_ROWS
                    PrinterHint(stringResource(TextKey.thermal_virtual_size, page.width, page.height))
                    if (segments > 1) PrinterChoice(stringResource(TextKey.thermal_virtual_segment), (segment + 1).toString(), (0 until segments).map { it to (it + 1).toString() }, enabled) { segment = it }
                    // The bitmap is rebuilt only when the page or segment changes, starting at row
                    // segment × 512.
                    val bitmap = remember(page, segment) { virtualPreviewBitmap(page, segment * PREVIEW_ROWS) }
                    // The aspect ratio comes from the bitmap itself, so a shorter last segment
                    // keeps its true proportions.
                    Image(bitmap, stringResource(TextKey.thermal_virtual_preview), modifier = Modifier.fillMaxWidth().aspectRatio(bitmap.width.toFloat() / bitmap.height).testTag("thermal-virtual-preview"))
                    PrinterHint(stringResource(TextKey.thermal_virtual_preview_hint))
                }
                MyButton(
                    Modifier.fillMaxWidth().testTag("thermal-virtual-clear"),
                    text = stringResource(TextKey.thermal_virtual_clear),
                    shape = RoundedCornerShape(15.dp),
                    isEnabled = enabled,
                    height = 48.dp,
                    startIcon = PhosphorIcons.Regular.Trash,
                    onClick = clear,
                )
            }
        }
    }
}

fun virtualPreviewBitmap(page: MonochromeRaster, firstRow: Int): ImageBitmap {
    // The start row must lie inside the page, so an empty page or an out-of-range row throws
    // IllegalArgumentException.
    require(firstRow in 0 until page.height)
    // Only the last segment can be shorter: a height of 1100 with firstRow 1024 gives 76 rows.
    val rows = minOf(PREVIEW_ROWS, page.height - firstRow)
    val bitmap = ImageBitmap(page.width, rows)
    val canvas = Canvas(bitmap)
    // Anti-aliasing is off so that rectangles on whole-pixel edges fill exact pixels without grey
    // fringes.
    val paint = Paint().apply { color = Color.White; isAntiAlias = false }
    // The white fill comes first, so every pixel not covered by a black run shows as white.
    canvas.drawRect(Rect(0f, 0f, page.width.toFloat(), rows.toFloat()), paint)
    paint.color = Color.Black
    // Each horizontal run of black pixels is drawn as one rectangle.
    for (y in 0 until rows) {
        var x = 0
        while (x < page.width) {
            // Skips white pixels until the next black one or the row's end.
            while (x < page.width && !page.black(x, y + firstRow)) x++
            val start = x
            // Extends the run over black pixels. For the row white, black, black, white, start is
            // 1 and x stops at 3, so one rectangle covers columns 1 to 2.
            while (x < page.width && page.black(x, y + firstRow)) x++
            if (start < x) canvas.drawRect(Rect(start.toFloat(), y.toFloat(), x.toFloat(), y + 1f), paint)
        }
    }
    return bitmap
}
