package com.garvatia.aino.kmp.data.repository

import com.garvatia.aino.data.model.FileType

private const val OPERATION_INVOICE_PRODUCT_PAGE_SIZE = 200

private fun FileType.fileExtension(): String =
    when (this) {
        FileType.PDF -> "pdf"
        FileType.IMAGE -> "jpg"
        FileType.TEXT -> "txt"
    }
