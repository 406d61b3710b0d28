/*
 * Supplies the desktop printer transport, created once and kept by remember.
 */
package com.garvatia.aino.printing

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

@Composable
internal fun rememberPrinterTransport(): PrinterTransport = remember { DesktopPrinterTransport() }
