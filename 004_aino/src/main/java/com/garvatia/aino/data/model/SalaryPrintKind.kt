/*
 * Two print kinds; kotlinx serialization encodes each by its constant name.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.Serializable

@Serializable
enum class SalaryPrintKind {
    LIST,
    SLIP,
}
