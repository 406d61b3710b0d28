/*
 * Offers a fixed list of files to AWT data transfer, either as a file list or as plain text of
 * absolute paths.
 */
package com.garvatia.aino.platform

import java.awt.datatransfer.DataFlavor
import java.awt.datatransfer.Transferable
import java.awt.datatransfer.UnsupportedFlavorException
import java.io.File

internal class FileListTransferable(
    private val files: List<File>
) : Transferable {
    /**
     * The file-list flavor comes first, so it is listed ahead of plain text.
     */
    private val flavors = arrayOf(DataFlavor.javaFileListFlavor, DataFlavor.stringFlavor)

    override fun getTransferDataFlavors(): Array<DataFlavor> = flavors

    override fun isDataFlavorSupported(flavor: DataFlavor): Boolean = flavor in flavors

    override fun getTransferData(flavor: DataFlavor): Any =
        when (flavor) {
            DataFlavor.javaFileListFlavor -> files
            // Paths are joined with the platform line separator, one per line.
            DataFlavor.stringFlavor -> files.joinToString(System.lineSeparator()) { file -> file.absolutePath }
            else -> throw UnsupportedFlavorException(flavor)
        }
}
