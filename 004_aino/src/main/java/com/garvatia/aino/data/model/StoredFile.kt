/*
 * Holds a temporary file path, a file name and the content bytes.
 */
package com.garvatia.aino.data.model

import kotlinx.io.files.Path

data class StoredFile(val tempFile: Path, val fileName: String, val byteArray: List<Byte>)
