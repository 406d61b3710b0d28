/*
 * Holds one checked JPEG page with its size and decodes it on demand.
 */
package com.garvatia.aino.printing

import java.awt.image.BufferedImage

class PrintImagePage internal constructor(private val jpeg: ByteArray, val width: Int, val height: Int) {
    fun decode(): BufferedImage = readJpeg(jpeg) { it.read(0) }
}
