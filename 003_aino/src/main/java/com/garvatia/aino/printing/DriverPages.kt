/*
 * Serves a fixed list of sheets to the Java print system, acting as both the Pageable and the
 * single Printable, and repeats the whole list once per copy. Each print call first checks that
 * the coroutine context is still active and that the printer kept the expected page format. It
 * then draws either a calibration pattern or a decoded image slice. The last decoded image is
 * cached, so consecutive bands of one source decode it once; close releases it.
 */
package com.garvatia.aino.printing

import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.utils.getString
import java.awt.Graphics
import java.awt.Graphics2D
import java.awt.RenderingHints
import java.awt.geom.AffineTransform
import java.awt.geom.Rectangle2D
import java.awt.image.BufferedImage
import java.awt.print.PageFormat
import java.awt.print.Pageable
import java.awt.print.Printable
import java.awt.print.PrinterAbortException
import kotlin.coroutines.CoroutineContext
import kotlin.math.abs
import kotlin.math.min
import kotlinx.coroutines.isActive

internal class DriverPages(
    private val pages: List<DriverPage>,
    private val copies: Int,
    private val context: CoroutineContext,
    private val progress: (Int) -> Unit,
) : Pageable, Printable, AutoCloseable {
    private var cachedSource: PrintImagePage? = null
    private var cachedImage: BufferedImage? = null
    private var lastProgress = 0

    /**
     * With 3 pages and 2 copies, indices 0..5 map to pages 0,1,2,0,1,2 through the modulo in
     * page().
     */
    override fun getNumberOfPages(): Int = pages.size * copies

    private fun page(index: Int): DriverPage {
        if (index !in 0 until numberOfPages) {
            throw IllegalArgumentException(getString(TextKey.invalid_print_page))
        }
        return pages[index % pages.size]
    }

    /**
     * The format is cloned, so changes the print system makes to the returned copy leave the
     * stored format intact.
     */
    override fun getPageFormat(pageIndex: Int): PageFormat =
        page(pageIndex).format.clone() as PageFormat

    /**
     * The lookup only validates the index, throwing when it is out of range; every page shares
     * this one Printable.
     */
    override fun getPrintable(pageIndex: Int): Printable = page(pageIndex).let { this }

    /**
     * Synchronized because the image cache and lastProgress persist across calls.
     */
    @Synchronized
    override fun print(
        graphics: Graphics,
        pageFormat: PageFormat,
        pageIndex: Int,
    ): Int {
        // An inactive context, for example a cancelled job, aborts the whole print job.
        if (!context.isActive) {
            throw PrinterAbortException(getString(TextKey.print_cancelled))
        }
        // Returns NO_SUCH_PAGE here because page() would throw instead.
        if (pageIndex !in 0 until numberOfPages) return Printable.NO_SUCH_PAGE
        val item = page(pageIndex)
        // Allows one unit (1/72 inch) of drift; the row bands and scaling were planned for the
        // stored format.
        if (
            abs(pageFormat.width - item.format.width) > 1 ||
            abs(pageFormat.height - item.format.height) > 1 ||
            abs(pageFormat.imageableX - item.format.imageableX) > 1 ||
            abs(pageFormat.imageableY - item.format.imageableY) > 1 ||
            abs(pageFormat.imageableWidth - item.format.imageableWidth) > 1 ||
            abs(pageFormat.imageableHeight - item.format.imageableHeight) > 1
        ) {
            throw IllegalArgumentException(getString(TextKey.printable_area_changed))
        }
        // Works on a copy so the clip and hints don't leak to the caller; the copy is disposed in
        // finally.
        val target = graphics.create() as Graphics2D
        try {
            target.clip(
                Rectangle2D.Double(
                    pageFormat.imageableX,
                    pageFormat.imageableY,
                    pageFormat.imageableWidth,
                    pageFormat.imageableHeight,
                )
            )
            target.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC)
            target.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY)
            val source = item.source
            if (source == null) drawCalibration(target, pageFormat)
            else {
                // Compares by identity; a different source flushes the old image before decoding
                // the new one.
                if (cachedSource !== source) {
                    cachedImage?.flush()
                    cachedImage = source.decode()
                    cachedSource = source
                }
                val image = cachedImage ?: throw IllegalArgumentException("Required value was null.")
                // Label pages stretch the whole image over the full sheet, ignoring margins. Other
                // pages scale width to the imageable width with the same factor vertically, so a
                // 576-pixel image on 200 points scales about 0.35.
                val transform = if (item.label) {
                    AffineTransform.getScaleInstance(
                        pageFormat.width / image.width,
                        pageFormat.height / image.height,
                    )
                } else AffineTransform().apply {
                    translate(pageFormat.imageableX, pageFormat.imageableY)
                    scale(
                        pageFormat.imageableWidth / image.width,
                        pageFormat.imageableWidth / image.width,
                    )
                }
                // Only rows row until row+rows are drawn, placed at the imageable origin.
                val slice = if (item.label) image else image.getSubimage(
                    0,
                    item.row,
                    image.width,
                    item.rows,
                )
                target.drawImage(slice, transform, null)
            }
        } finally {
            target.dispose()
        }
        // Page 1 of 4 gives 25; the last page's 100 is capped at 99.
        val percent = min(99, ((pageIndex + 1) * 100) / numberOfPages)
        // Only rising values are reported, so re-rendered pages never move progress backwards.
        if (percent > lastProgress) {
            lastProgress = percent
            progress(percent)
        }
        return Printable.PAGE_EXISTS
    }

    @Synchronized
    override fun close() {
        cachedImage?.flush()
        cachedImage = null
        cachedSource = null
    }
}
