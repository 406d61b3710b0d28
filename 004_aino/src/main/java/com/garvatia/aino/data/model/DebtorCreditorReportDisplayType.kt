/*
 * Serializable set of four display choices for the debtor-creditor report.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.Serializable

@Serializable
enum class DebtorCreditorReportDisplayType { ALL, DEBTORS, CREDITORS, ZERO }
