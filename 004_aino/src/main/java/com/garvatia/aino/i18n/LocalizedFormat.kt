/*
 * Replaces positional placeholders in a localized template with the matching vararg argument,
 * using its toString result for both %s and %d.
 */
package com.garvatia.aino.i18n

/** Positional `%1$s`, `%2$d`, ... placeholders, numbered from 1. */
private val argumentPlaceholder = Regex("""%(\d+)\$[sd]""")

fun formatLocalizedString(
    template: String,
    vararg arguments: Any?
): String = argumentPlaceholder.replace(template) { match ->
    val index = match.groupValues[1].toIntOrNull()
    // An index that can't be parsed or is out of range throws. For example, %3$s with two
    // arguments fails.
    require(index != null && index in 1..arguments.size) {
        "Missing argument ${match.groupValues[1]} for localized string"
    }
    arguments[index - 1].toString()
}
