@file:JvmName("UserLogColumnKt")

package com.garvatia.aino.kmp.ui.model.columns

import com.garvatia.aino.data.model.UserLogOperation
import com.garvatia.aino.kmp.ui.model.FilterListType

/**
 * Operations listed here are left out of the operation filter choices.
 */
private val legacyInformationUpdateOperations = setOf(
    UserLogOperation.INVOICE_DOCUMENTS_REGENERATED,
    UserLogOperation.CASH_FLOW_DOCUMENTS_REGENERATED,
)

/**
 * Choices keep the declaration order of UserLogOperation entries, minus the excluded operations.
 */
internal fun userLogOperationFilterList(): List<FilterListType> =
    UserLogOperation.entries
        .filterNot { it in legacyInformationUpdateOperations }
        .map(::UserLogOperationFilterListType)
        .toMutableList()
