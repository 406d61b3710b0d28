/*
 * Serializable enum with two values, marking each salary field as an earning or a deduction.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.Serializable

@Serializable
enum class SalaryFieldKind {
    EARNING,
    DEDUCTION,
}
