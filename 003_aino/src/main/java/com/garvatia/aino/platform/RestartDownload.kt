package com.garvatia.aino.platform

import java.io.IOException

/**
 * Thrown when the partial update file cannot be resumed; the download starts again from byte zero.
 * Extends IOException, so it counts as one failed attempt.
 */
internal class RestartDownload : IOException()
