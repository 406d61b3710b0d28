/*
 * Turns an HTTP response body into a State<FileResult>. The whole body is read into memory, given
 * a unique name and an extension, and zip is preferred whenever the server's file name or
 * Content-Type says zip. When caching is off or the platform is web, the bytes come back without
 * being written. Otherwise the data is written under cacheDirectory/directory, either as one file
 * or extracted from a ZIP archive into a folder named by the seed, and a failed extraction falls
 * back to a single file. Each success carries the response's status.
 */
package com.garvatia.aino.kmp.extentions

import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.FileResult
import com.garvatia.aino.data.model.Platform
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.data.model.StoredFile
import com.garvatia.aino.data.model.toThrowable
import com.garvatia.aino.extetion.div
import com.garvatia.aino.platform.cacheDirectory
import com.garvatia.aino.platform.extractZipArchiveOrNull
import com.garvatia.aino.platform.platform
import com.garvatia.aino.utils.millisecond
import io.ktor.client.call.body
import io.ktor.client.statement.HttpResponse
import io.ktor.http.HttpHeaders
import kotlinx.io.buffered
import kotlinx.io.files.Path
import kotlinx.io.files.SystemFileSystem

/**
 * ZIP record signatures as little-endian ints, compared against the first four bytes in
 * isZipArchive.
 */
private const val ZIP_LOCAL_FILE_HEADER = 0x04034b50
private const val ZIP_CENTRAL_DIRECTORY_HEADER = 0x02014b50
private const val ZIP_END_OF_CENTRAL_DIRECTORY = 0x06054b50
private const val ZIP64_END_OF_CENTRAL_DIRECTORY = 0x06064b50
private const val ZIP64_END_OF_CENTRAL_DIRECTORY_LOCATOR = 0x07064b50
private const val ZIP_DATA_DESCRIPTOR = 0x08074b50

/**
 * Lowercase image extensions; normalizeExtractedFilesForSaving prefixes extracted names with the
 * seed when these match.
 */
private val IMAGE_EXTENSIONS = setOf("jpg", "jpeg", "png", "webp")

suspend fun HttpResponse.saveFile(
    filePrefix: String,
    fileExtension: String,
    directory: String,
    extractArchive: Boolean = true,
    cacheOnDisk: Boolean = true,
): State<FileResult> {
    // The whole body is held in memory before anything is written.
    val data = body<ByteArray>()
    // The seed is the prefix, an underscore, the millisecond value and a six-digit random number
    // with no separator; e.g. "report" with a millisecond of 42 and 123456 gives
    // "report_42123456".
    val fileSeed = "${filePrefix}_$millisecond${
        (100000..999999).random()
    }"
    // ".PDF" gives "pdf", and a blank extension gives "bin".
    val requestedExtension = fileExtension.normalizeExtension().ifBlank { "bin" }
    val serverFileName = headers[HttpHeaders.ContentDisposition]
        ?.extractFileNameFromContentDisposition()
    val serverExtension = serverFileName?.normalizeExtension().orEmpty()
    val serverContentType = headers[HttpHeaders.ContentType]
    // A server-side zip overrides the caller's extension, e.g. a request for pdf with Content-Type
    // application/zip becomes zip. A non-zip server extension never overrides the caller's.
    val effectiveExtension = when {
        serverExtension == "zip" -> "zip"
        isZipContentType(serverContentType) -> "zip"
        else -> requestedExtension
    }
    // Extraction needs the flag, a zip extension and bytes that begin with a ZIP record. A
    // zip-labelled body that fails the byte check is still saved with the .zip extension.
    val shouldExtractArchive = extractArchive && shouldExtractAsArchive(
        data = data,
        expectedExtension = effectiveExtension,
    )
    val fileName = "$fileSeed.${if (shouldExtractArchive) "zip" else effectiveExtension}"
    // Nothing is written in this case, and the Path is only the bare file name.
    if (!cacheOnDisk || platform == Platform.WEB) {
        return State.Success(
            FileResult(
                Path(fileName),
                fileName,
                data.toList(),
            ),
            status,
        )
    }
    val printDir = cacheDirectory / directory
    // With mustCreate set to false, an existing folder is not an error.
    SystemFileSystem.createDirectories(printDir, false)
    if (!shouldExtractArchive) {
        return saveAsSingleFile(
            printDir = printDir,
            data = data,
            response = this,
            targetFileName = fileName,
        )
    }
    // Each download extracts into its own seed-named folder, so archives with the same entry names
    // do not overwrite each other.
    val extractedDir = printDir / fileSeed
    val extractedFiles = extractZipArchiveOrNull(
        data,
        extractedDir,
    )
    // Fall back to storing the raw archive when nothing could be extracted
    if (extractedFiles.isNullOrEmpty()) {
        return saveAsSingleFile(
            printDir = printDir,
            data = data,
            response = this,
            targetFileName = fileName,
        )
    }
    // The mapping keeps the list's size, so the non-empty list checked above makes first()
    // succeed.
    val normalizedExtractedFiles = normalizeExtractedFilesForSaving(
        extractedFiles = extractedFiles,
        requestedExtension = requestedExtension,
        fileSeed = fileSeed,
    )
    return State.Success(
        FileResult(
            normalizedExtractedFiles.first(),
            normalizedExtractedFiles,
        ),
        status,
    )
}

private fun invalidDataError(): State.Error = State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())

/**
 * Writes the bytes to printDir/targetFileName, replacing any file already there, and counts the
 * write as a success only if the file then exists.
 */
private suspend fun saveAsSingleFile(
    printDir: Path,
    data: ByteArray,
    response: HttpResponse,
    targetFileName: String,
): State<FileResult> {
    val tempPath = printDir / targetFileName
    // The use block closes the sink, which flushes the buffer before the existence check.
    SystemFileSystem.sink(tempPath).buffered().use { sink -> sink.write(data) }
    return if (SystemFileSystem.exists(tempPath)) {
        State.Success(FileResult(tempPath, targetFileName, data.toList()), response.status)
    } else {
        invalidDataError()
    }
}

private fun ByteArray.isZipArchive(): Boolean {
    // Fewer than four bytes cannot hold a signature.
    if (size < 4) {
        return false
    }

    // Little-endian signature of the first ZIP record
    val signature = (this[0].toInt() and 0xFF) or
        ((this[1].toInt() and 0xFF) shl 8) or
        ((this[2].toInt() and 0xFF) shl 16) or
        ((this[3].toInt() and 0xFF) shl 24)

    // Each record type also needs its fixed minimum length; e.g. a local-file signature in only 20
    // bytes is rejected because that header needs 30.
    return when (signature) {
        ZIP_CENTRAL_DIRECTORY_HEADER -> size >= 46
        ZIP_LOCAL_FILE_HEADER -> size >= 30
        ZIP_END_OF_CENTRAL_DIRECTORY -> size >= 22
        ZIP64_END_OF_CENTRAL_DIRECTORY -> size >= 56
        ZIP64_END_OF_CENTRAL_DIRECTORY_LOCATOR -> size >= 20
        ZIP_DATA_DESCRIPTOR -> size >= 16
        else -> false
    }
}

private fun shouldExtractAsArchive(data: ByteArray, expectedExtension: String): Boolean {
    val normalizedExtension = expectedExtension.normalizeExtension()
    val isZipByExtension = normalizedExtension == "zip"
    return isZipByExtension && data.isZipArchive()
}

private fun normalizeExtractedFilesForSaving(
    extractedFiles: List<StoredFile>,
    requestedExtension: String,
    fileSeed: String,
): List<StoredFile> {
    // Names get the prefix when the caller asked for an image type or when every extracted file is
    // an image.
    val shouldPrefix = requestedExtension.normalizeExtension() in IMAGE_EXTENSIONS ||
        extractedFiles.all { it.fileName.normalizeExtension() in IMAGE_EXTENSIONS }
    if (!shouldPrefix) {
        return extractedFiles
    }
    // Only the fileName changes: directory parts and spaces are stripped and the seed is added,
    // e.g. "photos/a.jpg" with seed S becomes "S_a.jpg". A name that already starts with "S_" is
    // kept as it is.
    return extractedFiles.map { storedFile ->
        val normalizedName = storedFile.fileName
            .substringAfterLast('/')
            .substringAfterLast('\\')
            .trim()
        val prefixedName = if (normalizedName.startsWith("${fileSeed}_")) {
            normalizedName
        } else {
            "${fileSeed}_$normalizedName"
        }
        storedFile.copy(fileName = prefixedName)
    }
}

/**
 * Lowercases the text after the last dot, e.g. " Photo.JPG " gives "jpg". Text with no dot is
 * returned whole.
 */
private fun String.normalizeExtension(): String =
    trim()
        .substringAfterLast('.')
        .lowercase()

private fun isZipContentType(contentType: String?): Boolean {
    // Parameters are dropped before comparing, so "Application/Zip; charset=binary" matches. A
    // null header gives false.
    val normalized = contentType
        ?.substringBefore(';')
        ?.trim()
        ?.lowercase()
        ?: return false
    return normalized == "application/zip" ||
        normalized == "application/x-zip-compressed" ||
        normalized == "multipart/x-zip"
}

private fun String.extractFileNameFromContentDisposition(): String? {
    if (isBlank()) {
        return null
    }
    val tokens = split(';')
        .map { it.trim() }
    // Both prefixes are matched regardless of case.
    val encoded = tokens.firstOrNull { it.startsWith("filename*=", ignoreCase = true) }
    val plain = tokens.firstOrNull { it.startsWith("filename=", ignoreCase = true) }
    // The extended "filename*=" form takes precedence over the plain one
    val fileNameToken = when {
        encoded != null -> {
            // For "filename*=UTF-8''report.zip" this yields "report.zip". When there is no ''
            // marker, the whole value after '=' is used.
            val encodedValue = encoded.substringAfter('=')
            encodedValue.substringAfter("''", encodedValue)
        }

        plain != null -> plain.substringAfter('=')

        else -> return null
    }

    // Spaces are trimmed first and then the quotes, so ` "a.pdf" ` gives a.pdf.
    val rawName = fileNameToken
        .trim()
        .trim('"')
    if (rawName.isBlank()) {
        return null
    }
    // Directory parts are dropped, e.g. "dir/x.zip" gives "x.zip", and "dir/" leaves a blank name,
    // which gives null.
    val name = rawName
        .substringAfterLast('/')
        .substringAfterLast('\\')
    return name.takeIf { it.isNotBlank() }
}
