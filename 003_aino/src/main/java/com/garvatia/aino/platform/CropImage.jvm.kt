/*
 * Decodes a picked PlatformFile into an ImageBitmap for cropping by passing it straight to
 * FileKit's toImageBitmap.
 */
package com.garvatia.aino.platform

import androidx.compose.ui.graphics.ImageBitmap
import io.github.vinceglb.filekit.PlatformFile
import io.github.vinceglb.filekit.dialogs.compose.util.toImageBitmap

internal suspend fun PlatformFile.toCropImageBitmap(): ImageBitmap = toImageBitmap()
