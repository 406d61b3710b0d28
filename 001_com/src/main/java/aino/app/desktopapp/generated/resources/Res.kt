/*
 * Resolves resource files by prefixing the caller's relative path with one fixed resource folder.
 * It can read the file's bytes in a suspend call or return its URI. The nested objects group
 * resource kinds.
 */
package aino.app.desktopapp.generated.resources

import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.readResourceBytes
import org.jetbrains.compose.resources.getResourceUri

@OptIn(InternalResourceApi::class)
public object Res {
  public suspend fun readBytes(path: String): ByteArray =
    readResourceBytes("composeResources/aino.app.desktopapp.generated.resources/" + path)

  public fun getUri(path: String): String =
    getResourceUri("composeResources/aino.app.desktopapp.generated.resources/" + path)

  public object drawable

  public object string

  public object array

  public object plurals

  public object font
}
