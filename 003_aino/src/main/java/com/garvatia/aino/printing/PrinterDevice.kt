package com.garvatia.aino.printing

/** A printer a transport found: the address it is reached by and the name shown for it. */
data class PrinterDevice(
    val address: String,
    val name: String,
)
