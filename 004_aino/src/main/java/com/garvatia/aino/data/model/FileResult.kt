/*
 * Pairs a stored file with any files extracted from it, and forwards the main file's fields.
 */
package com.garvatia.aino.data.model

import kotlinx.io.files.Path

data class FileResult(
    val file: StoredFile,
    val extractedFiles: List<StoredFile> = emptyList()
) {
    constructor(tempFile: Path, fileName: String, byteArray: List<Byte>) : this(
        StoredFile(
            tempFile = tempFile,
            fileName = fileName,
            byteArray = byteArray
        )
    )

    val tempFile: Path get() = file.tempFile
    val fileName: String get() = file.fileName
    val byteArray: List<Byte> get() = file.byteArray

    /**
     * Extracted files replace the original when present; otherwise only the original is saved.
     */
    val filesToSave: List<StoredFile>
        get() = extractedFiles.ifEmpty { listOf(file) }

    /**
     * True if anything was extracted or the extension is zip in any case: "A.ZIP" qualifies, while
     * a bare "zip" has no dot and does not.
     */
    val isArchive: Boolean
        get() = extractedFiles.isNotEmpty() || fileName.substringAfterLast('.', "").lowercase() == "zip"
}
