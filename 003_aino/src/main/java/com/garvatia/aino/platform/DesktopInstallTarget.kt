/*
 * Pairs a desktop install's root directory with its executable file.
 */
package com.garvatia.aino.platform

import java.io.File

data class DesktopInstallTarget(
    val root: File,
    val executable: File,
)
