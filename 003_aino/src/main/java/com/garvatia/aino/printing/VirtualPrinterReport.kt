/*
 * Bundles one virtual printer run's profile, scenario, outcome, byte and write counts, and raster
 * pages.
 */
package com.garvatia.aino.printing

data class VirtualPrinterReport(
    val profile: PrinterProfile,
    val scenario: VirtualPrinterScenario,
    val status: VirtualPrinterStatus,
    val totalBytes: Int,
    val receivedBytes: Int,
    val writes: Int,
    val pages: List<MonochromeRaster>,
) {
    /**
     * Read from the profile on each access and kept out of the constructor, so equals and copy
     * ignore it.
     */
    val copies: Int get() = profile.options.copies
}
