package com.garvatia.aino.kmp.data.repository

import com.garvatia.aino.data.model.FileType

/**
 * Page size for the non-paged operation product list.
 */
private const val OPERATION_INVOICE_PRODUCT_PAGE_SIZE = 200

/**
 * This when is exhaustive, so adding a FileType will not compile until its extension is added
 * here.
 */
private fun FileType.fileExtension(): String = when (this) {
    FileType.PDF -> "pdf"
    FileType.IMAGE -> "jpg"
}
