/*
 * Marks a paused download as an IOException subtype carrying no message.
 */
package com.garvatia.aino.platform

import java.io.IOException

internal class PauseDownload : IOException()
