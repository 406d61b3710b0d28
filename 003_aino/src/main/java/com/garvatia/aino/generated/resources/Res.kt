/*
 * Res is the root object that the resource extension properties hang off. Its two helpers turn a
 * path relative to the resources directory into a full path, so readBytes("font/ocra.ttf") reads
 * composeResources/com.garvatia.aino.generated.resources/font/ocra.ttf.
 */
package com.garvatia.aino.generated.resources

import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.readResourceBytes
import org.jetbrains.compose.resources.getResourceUri

@OptIn(InternalResourceApi::class)
internal object Res {
  internal object drawable

  internal object string

  internal object array

  internal object plurals

  internal object font

  suspend fun readBytes(path: String): ByteArray =
    readResourceBytes("composeResources/com.garvatia.aino.generated.resources/" + path)

  fun getUri(path: String): String =
    getResourceUri("composeResources/com.garvatia.aino.generated.resources/" + path)
}
