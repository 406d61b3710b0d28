package com.garvatia.aino.kmp.ui.component

import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.SaverScope

/**
 * A null from save skips the value. Restore runs only on data the payload store returns.
 */
fun <T : Any> formStringSaver(
    save: SaverScope.(T) -> String?,
    restore: (String) -> T
) = Saver<T, String>(
    save = { FormStatePayloads.saveString(save(it) ?: return@Saver null) },
    restore = { FormStatePayloads.restoreString(it)?.let(restore) }
)

fun <T : Any> formByteArraySaver(
    save: SaverScope.(T) -> ByteArray?,
    restore: (ByteArray) -> T
) = Saver<T, ByteArray>(
    save = { FormStatePayloads.saveBytes(save(it) ?: return@Saver null) },
    restore = { FormStatePayloads.restoreBytes(it)?.let(restore) }
)

/** Separates the fields of a form snapshot saved as one string (a control character no field holds). */
const val FORM_SNAPSHOT_SEPARATOR = "\u001F"
