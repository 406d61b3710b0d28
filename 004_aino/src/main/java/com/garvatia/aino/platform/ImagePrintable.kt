/*
 * Prints one image on a single page, scaled to fit and centered in the printable area.
 */
package com.garvatia.aino.platform

import java.awt.Graphics
import java.awt.Graphics2D
import java.awt.print.PageFormat
import java.awt.print.Printable
import java.awt.image.BufferedImage
import kotlin.math.min

internal class ImagePrintable(private val image: BufferedImage) : Printable {
    override fun print(graphics: Graphics, pageFormat: PageFormat, pageIndex: Int): Int {
        if (pageIndex != 0) return Printable.NO_SUCH_PAGE

        val imageableWidth = pageFormat.imageableWidth
        val imageableHeight = pageFormat.imageableHeight
        // A zero-sized area still reports a page, which then prints blank.
        if (imageableWidth <= 0.0 || imageableHeight <= 0.0) return Printable.PAGE_EXISTS

        // Example: a 1000x500 image in a 500x700 area scales by min(0.5, 1.4) = 0.5 to 500x250 and
        // is offset 225 down to center it.
        val scale = min(imageableWidth / image.width, imageableHeight / image.height)
        val width = image.width * scale
        val height = image.height * scale
        val x = pageFormat.imageableX + (imageableWidth - width) / 2
        val y = pageFormat.imageableY + (imageableHeight - height) / 2
        val graphics2D = graphics as Graphics2D
        val originalTransform = graphics2D.transform

        graphics2D.translate(x, y)
        graphics2D.scale(scale, scale)
        graphics2D.drawImage(image, 0, 0, null)
        // Restoring the transform keeps later drawing on this graphics object unshifted.
        graphics2D.transform = originalTransform

        return Printable.PAGE_EXISTS
    }
}
