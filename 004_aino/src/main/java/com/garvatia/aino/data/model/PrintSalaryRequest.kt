/*
 * Serializable request listing the salary ids to print; when decoding, page type, print kind,
 * title and description flag take their defaults if absent.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.Serializable

@Serializable
data class PrintSalaryRequest(
    val salaryIds: List<Long>,
    val pageType: PageType = PageType.A4,
    val kind: SalaryPrintKind = SalaryPrintKind.LIST,
    val title: String? = null,
    val showDescription: Boolean = true
)
