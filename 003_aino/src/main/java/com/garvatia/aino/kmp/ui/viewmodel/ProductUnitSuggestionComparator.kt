/*
 * Orders strings ignoring case by lowercasing both with Locale.ROOT. For example, "kg" and "KG"
 * compare as equal, returning 0.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import java.util.Locale

import kotlin.comparisons.compareValues

internal class ProductUnitSuggestionComparator : Comparator<String> {
    override fun compare(
        a: String,
        b: String
    ): Int {
        return compareValues(
            a.lowercase(Locale.ROOT),
            b.lowercase(Locale.ROOT)
        )
    }
}
