/*
 * Chooses where the preferences file lives and moves it once from the legacy directory to the
 * durable one.
 */
package com.garvatia.aino.platform

import com.garvatia.aino.extetion.div
import kotlinx.io.buffered
import kotlinx.io.files.Path
import kotlinx.io.files.SystemFileSystem

private const val PREFERENCES_FILE_NAME = "aino.preferences_pb"
private const val MIGRATION_FILE_SUFFIX = ".migrating"

fun preferencesDataStorePath(
    legacyDirectory: Path = cacheDirectory,
    durableDirectory: Path = persistentDirectory,
): Path {
    val legacyPath = legacyDirectory / PREFERENCES_FILE_NAME
    val durablePath = durableDirectory / PREFERENCES_FILE_NAME
    // An existing durable file wins; if there is no legacy file either, the durable path is used
    // for a fresh store.
    if (SystemFileSystem.exists(durablePath) || !SystemFileSystem.exists(legacyPath)) return durablePath

    val migrationPath = durableDirectory / "${PREFERENCES_FILE_NAME}${MIGRATION_FILE_SUFFIX}"
    return runCatching {
        // Any leftover temporary file is cleared first, then the copy is moved atomically, so the
        // durable path never holds a half-written file.
        if (SystemFileSystem.exists(migrationPath)) SystemFileSystem.delete(migrationPath, mustExist = false)
        SystemFileSystem.source(legacyPath).buffered().use { source ->
            SystemFileSystem.sink(migrationPath).buffered().use { sink ->
                source.transferTo(sink)
            }
        }
        SystemFileSystem.atomicMove(migrationPath, durablePath)
        runCatching { SystemFileSystem.delete(legacyPath, mustExist = false) }
        durablePath
    }.getOrElse {
        // On any failure the temporary file is removed and the legacy path is used, so the move is
        // tried again on the next call.
        runCatching { SystemFileSystem.delete(migrationPath, mustExist = false) }
        legacyPath
    }
}
