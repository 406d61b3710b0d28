/*
 * Prints pre-rendered page images, or a calibration pattern, through a desktop print driver.
 * DesktopDriverPrinter lists the installed print services and, in send, checks the profile, picks
 * the service whose name equals the profile address and builds a PrinterJob. prepareDriverPages
 * then turns the document into driver-validated page formats and image slices, which become the
 * job's Pageable before the blocking print call runs on the IO dispatcher. Sizes are converted
 * from millimetres to points, and images are checked against a 300 dots-per-inch raster. Labels
 * with a fixed height must keep all ink inside the driver's imageable area, while receipts without
 * one are cut into pages, with each break moved to a blank row where one is near.
 */
package com.garvatia.aino.printing

import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.utils.getString
import java.awt.print.PrinterJob
import javax.print.PrintService
import javax.print.attribute.HashPrintRequestAttributeSet
import javax.print.attribute.standard.Chromaticity
import javax.print.attribute.standard.JobName
import javax.print.attribute.standard.PrintQuality
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import java.awt.Color
import java.awt.Graphics2D
import java.awt.geom.Line2D
import java.awt.geom.Rectangle2D
import java.awt.image.BufferedImage
import java.awt.print.PageFormat
import java.awt.print.Paper
import kotlin.coroutines.CoroutineContext
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min

class DesktopDriverPrinter(
    private val services: () -> Array<PrintService> = { PrinterJob.lookupPrintServices() },
    private val createJob: () -> PrinterJob = { PrinterJob.getPrinterJob() }
) {
    // The service name serves as both id and display name, and distinct relies on PrinterDevice
    // equality to drop repeats.
    suspend fun devices(): List<PrinterDevice> = withContext(Dispatchers.IO) {
        services().map { PrinterDevice(it.name, it.name) }
            .distinct()
            .sortedBy { it.name }
    }

    suspend fun send(profile: PrinterProfile, document: DriverPrintDocument, progress: (Int) -> Unit) {
        withContext(Dispatchers.IO) {
            profile.validate()
            require(profile.usesDriver) { getString(TextKey.select_driver_print) }
            // Both zero matches and more than one service with the same name fail here.
            val service = services().singleOrNull { it.name == profile.address }
                ?: error(getString(TextKey.select_printer_again))
            val job = createJob().apply {
                printService = service
                jobName = "Aino"
                copies = 1
            }
            // The 120 s limit covers page preparation as well as printing.
            withTimeout(120_000L) {
                prepareDriverPages(document, job::validatePage, progress).use { pages ->
                    job.setPageable(pages)
                    val attrs = HashPrintRequestAttributeSet().apply {
                        add(JobName("Aino", null))
                        // Each attribute is added only when the service reports it as supported,
                        // so the print request never asks for one the driver rejects.
                        listOf(Chromaticity.MONOCHROME, PrintQuality.HIGH).forEach { attr ->
                            if (service.isAttributeValueSupported(attr, null, null)) add(attr)
                        }
                    }
                    currentCoroutineContext().ensureActive()
                    suspendCancellableCoroutine { continuation ->
                        continuation.invokeOnCancellation { runCatching { job.cancel() } }
                        if (!continuation.isActive) return@suspendCancellableCoroutine
                        try {
                            job.print(attrs)
                            // The job can return normally after being cancelled, so that outcome
                            // is turned into an error rather than a success.
                            if (job.isCancelled) error(getString(TextKey.print_cancelled))
                            continuation.resume(Unit)
                        } catch (error: Exception) {
                            continuation.resumeWithException(error)
                        }
                    }
                    // Checked again so that a cancellation during printing is never reported as
                    // 100 % progress.
                    currentCoroutineContext().ensureActive()
                    progress(100)
                }
            }
        }
    }
}

/**
 * 72 points per inch over 25.4 mm per inch, about 2.835, so 80 mm is about 226.8 points.
 */
private const val pointsPerMm = 72.0 / 25.4

internal suspend fun prepareDriverPages(
    document: DriverPrintDocument,
    validatePage: (PageFormat) -> PageFormat,
    progress: (Int) -> Unit = {},
): DriverPages {
    currentCoroutineContext().let { context ->
        document.paper.validate()
        val width = document.paper.widthMm * pointsPerMm
        val fixedHeight = document.paper.heightMm?.times(pointsPerMm)
        val pages = mutableListOf<DriverPage>()

        if (document is DriverPrintDocument.Calibration) {
            // Without a fixed height, calibration uses a 50 mm page, about 141.7 points.
            val page = validatePage(pageFormat(width, fixedHeight ?: (50 * pointsPerMm)))
            page.validateDriverPaper(width, fixedHeight)
            // The calibration page has no image, a zero offset and a zero row count.
            pages += DriverPage(null, page, 0, 0, fixedHeight != null)
            return DriverPages(pages, 1, context, progress)
        }
        require(document is DriverPrintDocument.Images)
        require(document.copies in 1..20) { getString(TextKey.invalid_copies) }
        val images = readPrintImageExport(document.bytes)
        // A null expected count accepts any number of images.
        require(document.expectedPages == null || document.expectedPages == images.size) {
            getString(TextKey.label_content_overflow)
        }
        // The image width must match the paper width at 300 dpi within 2 dots; 58 mm gives about
        // 685.0 dots, so 683 to 687 passes.
        images.forEach { export ->
            context.ensureActive()
            // Receipts on 80 mm paper may also use a fixed raster width of 946.875 dots.
            require(
                abs(export.width - (document.paper.widthMm * 300.0 / 25.4)) <= 2.0
                    || (
                        fixedHeight == null
                            && document.paper.widthMm == 80
                            && abs(export.width - 946.875) <= 1.0
                    ),
            ) { getString(TextKey.paper_width_mismatch) }
            if (fixedHeight != null) {
                // The image height is checked in the same way, for example 40 mm gives about 472.4
                // dots.
                require(abs(export.height - (document.paper.heightMm!! * 300.0 / 25.4)) <= 2.0) {
                    getString(TextKey.label_height_mismatch)
                }
            }
            // A receipt keeps its aspect ratio: a 945 × 3000 dot image on 80 mm becomes about
            // 226.8 × 719.9 points.
            val height = fixedHeight ?: (export.height * width / export.width)
            val page = validatePage(pageFormat(width, height))
            page.validateDriverPaper(width, fixedHeight)
            val image = export.decode()
            try {
                if (fixedHeight != null) {
                    image.requireInkInsideMargins(page, context)
                    // A label becomes one page that shows the whole image.
                    pages += DriverPage(export, page, 0, export.height, true)
                } else {
                    // This is the number of image rows that fit the imageable height at the scale
                    // set by the imageable width. For example, 200 × 700 points with 945 dots
                    // gives 3307.5, so 3307 rows; the small epsilon keeps floating-point error
                    // from losing a whole row.
                    val sliceHeight = floor((page.imageableHeight * export.width / page.imageableWidth) + 1e-7).toInt()
                    require(sliceHeight > 0) { getString(TextKey.printable_area_small) }
                    var top = 0
                    while (top < export.height) {
                        context.ensureActive()
                        // The limit counts the pages of all images together, because pages is
                        // shared.
                        require(pages.size < 100) { getString(TextKey.printed_page_limit) }
                        // The slice may end early at a blank row, so the next slice starts there.
                        val end = image.receiptBreak(top, minOf(export.height, top + sliceHeight))
                        pages += DriverPage(export, page, top, end - top, false)
                        top = end
                    }
                }
            } finally {
                // Frees the decoded image after its pages are recorded, also on failure.
                image.flush()
            }
        }
        return DriverPages(pages, document.copies, context, progress)
    }
}

/**
 * The imageable area starts as the whole sheet; validatePage lets the driver shrink or move it.
 */
private fun pageFormat(width: Double, height: Double): PageFormat = PageFormat().apply {
    orientation = PageFormat.PORTRAIT
    paper = Paper().apply {
        setSize(width, height)
        setImageableArea(0.0, 0.0, width, height)
    }
}

/**
 * The driver may alter the format. Width, and height when fixed, must stay within 1 point, and the
 * imageable area must be finite, positive and inside the page with 1 point of slack.
 */
private fun PageFormat.validateDriverPaper(width: Double, fixedHeight: Double?) {
    require(
        abs(this.width - width) <= 1.0
            && (fixedHeight == null || abs(height - fixedHeight) <= 1.0),
    ) { getString(TextKey.driver_paper_changed) }
    require(
        height.isFinite()
            && imageableX.isFinite()
            && imageableY.isFinite()
            && imageableWidth.isFinite()
            && imageableHeight.isFinite()
            && imageableWidth > 0.0
            && imageableHeight > 0.0
            && imageableX >= 0.0
            && imageableY >= 0.0
            && imageableX + imageableWidth <= this.width + 1
            && imageableY + imageableHeight <= height + 1,
    ) { getString(TextKey.invalid_printable_area) }
}

private fun BufferedImage.requireInkInsideMargins(format: PageFormat, context: CoroutineContext) {
    // Converts the imageable rectangle from points to image pixels, rounding outward with floor
    // and ceil so that border pixels count as inside.
    val left = floor(format.imageableX * width / format.width).toInt()
    val top = floor(format.imageableY * height / format.height).toInt()
    val right = ceil((format.imageableX + format.imageableWidth) * width / format.width).toInt()
    val bottom = ceil((format.imageableY + format.imageableHeight) * height / format.height).toInt()
    val row = IntArray(width)
    for (y in 0 until height) {
        context.ensureActive()
        getRGB(0, y, width, 1, row, 0, width)
        for (x in row.indices) {
            // Any pixel that is not near-white and lies outside the rectangle fails the whole
            // label.
            require((y >= top && y < bottom && x >= left && x < right) || row[x].isPaperWhite()) {
                getString(TextKey.label_margins_small)
            }
        }
    }
}

// Pulls the slice end up to just below a blank row near the bottom of the slice, if one exists.
private fun BufferedImage.receiptBreak(start: Int, end: Int): Int {
    // The last slice always ends at the image bottom.
    if (end == height) return end
    val row = IntArray(width)
    // Searches only the last tenth of the slice, and at most 80 rows. For start 0 and end 3307
    // that is rows 3306 down to 3227, and the search never reaches start, so every slice keeps at
    // least one row.
    val minimum = maxOf(start + 1, end - minOf(80, (end - start) / 10))
    for (y in end - 1 downTo minimum) {
        getRGB(0, y, width, 1, row, 0, width)
        // Returning y + 1 keeps the blank row in this slice.
        if (row.all { it.isPaperWhite() }) return y + 1
    }
    return end
}

/**
 * A pixel counts as white when each of its RGB channels is at least 240; alpha is ignored.
 */
private fun Int.isPaperWhite(): Boolean =
    (this shr 16 and 0xff) >= 240 && (this shr 8 and 0xff) >= 240 && (this and 0xff) >= 240

/**
 * Draws a frame inset 1 point into the imageable area, a horizontal centre line, and ticks every
 * 10 mm along the top edge, each 5 mm long or a third of the height, whichever is shorter.
 */
internal fun drawCalibration(canvas: Graphics2D, format: PageFormat) {
    canvas.color = Color.BLACK
    val left = format.imageableX + 1
    val top = format.imageableY + 1
    val width = max(0.0, format.imageableWidth - 2)
    val height = max(0.0, format.imageableHeight - 2)
    canvas.draw(Rectangle2D.Double(left, top, width, height))
    canvas.draw(Line2D.Double(left, top + height / 2, left + width, top + height / 2))
    var x = 10 * pointsPerMm
    // A tick is drawn only strictly inside the frame width.
    while (x < width) {
        canvas.draw(Line2D.Double(left + x, top, left + x, top + min(5 * pointsPerMm, height / 3)))
        x += 10 * pointsPerMm
    }
}
