/*
 * Builds kotlinx-io paths from strings and joins child segments onto them.
 */
package com.garvatia.aino.extetion

import kotlinx.io.files.Path

fun String.toPath(): Path {
    return Path(this)
}

operator fun Path.div(child: String): Path {
    return Path(this, child)
}
