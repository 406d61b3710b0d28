package com.garvatia.aino.printing

/** Forwards progress percentages, skipping repeats of the last reported value. */
internal class PrinterProgress(private val report: (Int) -> Unit) {
    /**
     * Starting at -1 means the first update, including 0, is always reported.
     */
    private var last = -1

    fun update(percent: Int) {
        if (percent == last) return
        last = percent
        report(percent)
    }
}
