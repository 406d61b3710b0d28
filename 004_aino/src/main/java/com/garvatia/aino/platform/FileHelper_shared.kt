/*
 * Turns paths and raw names into file names with directory parts, control characters and reserved
 * characters removed. It maps file extensions to MIME types, and picks a combined type when
 * several files are shared at once. It also gives print page sizes in PDF points.
 */
package com.garvatia.aino.platform

import com.garvatia.aino.data.model.PageType
import kotlinx.io.files.Path

internal const val APP_FILES_DIRECTORY_NAME = "Aino"

/**
 * Takes the text after the last '/' or '\\', so "C:\\docs\\a.pdf" gives "a.pdf" before sanitizing.
 */
fun Path.fileNameOr(fallback: String): String =
    sanitizeFileName(toString().substringAfterLast('/').substringAfterLast('\\').trim(), fallback)

fun sanitizeFileName(
    fileName: String,
    fallback: String = "file"
): String {
    val sanitized = fileName.toSafeFileNamePart()
    // A name that sanitizes to blank, such as "...", falls back to the sanitized fallback, and to
    // "file" if that is blank too.
    return sanitized.ifBlank { fallback.toSafeFileNamePart().ifBlank { "file" } }
}

private fun String.toSafeFileNamePart(): String = substringAfterLast('/')
    .substringAfterLast('\\')
    .trim()
    .map { char ->
        when {
            // Control characters and reserved characters both become '_', so "a:b?.txt" becomes
            // "a_b_.txt".
            char.code < 32 -> '_'
            char in INVALID_FILE_NAME_CHARS -> '_'
            else -> char
        }
    }
    .joinToString("")
    .trim('.', ' ')

fun resolveMimeType(fileName: String): String =
    when (fileName.substringAfterLast('.', "").lowercase()) {
        "csv" -> "text/csv"
        "json" -> "application/json"
        "txt" -> "text/plain"
        "pdf" -> "application/pdf"
        "png" -> "image/png"
        "jpg", "jpeg" -> "image/jpeg"
        "webp" -> "image/webp"
        "xlsx" -> "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
        "xls" -> "application/vnd.ms-excel"
        "zip" -> "application/zip"
        else -> "application/octet-stream"
    }

fun resolveShareMimeType(fileNames: List<String>): String {
    val mimeTypes = fileNames.map { fileName -> resolveMimeType(fileName) }.distinct()
    if (mimeTypes.size == 1) return mimeTypes.first()
    if (mimeTypes.all { it.startsWith("image/") }) return "image/*"
    if (mimeTypes.all { it.startsWith("text/") }) return "text/*"
    return "*/*"
}

fun isImageFileName(fileName: String): Boolean =
    fileName.substringAfterLast('.', "").lowercase() in IMAGE_FILE_EXTENSIONS


val IMAGE_FILE_EXTENSIONS = setOf("jpg", "jpeg", "png", "webp")

fun PageType.printPageSizePoints(): Pair<Int, Int> =
    when (this) {
        PageType.A4 -> 595 to 842
        PageType.A4_LANDSCAPE -> 842 to 595
        PageType.A5 -> 420 to 595
        PageType.A5_LANDSCAPE -> 595 to 420
        PageType.EIGHT_CM -> 227 to 567
    }

// 72 points per inch, 1000 mils per inch; rounded to the nearest mil.
fun pdfPointsToMils(points: Int): Int = ((points.toLong() * 1000 + 36) / 72).toInt().coerceAtLeast(1)

private val INVALID_FILE_NAME_CHARS = setOf('<', '>', ':', '"', '/', '\\', '|', '?', '*')
