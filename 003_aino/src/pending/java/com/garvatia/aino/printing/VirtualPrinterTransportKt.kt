@file:JvmName("VirtualPrinterTransportKt")

package com.garvatia.aino.printing

/**
 * send accepts only profiles with this address, the one devices lists.
 */
internal const val VIRTUAL_PRINTER_ADDRESS = "aino-virtual-printer"
