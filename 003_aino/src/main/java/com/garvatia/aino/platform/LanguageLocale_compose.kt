/*
 * Normalizes a Language's language, script and region parts into an AppLocale, joining the
 * non-blank parts into a hyphenated tag.
 */
package com.garvatia.aino.platform

import com.garvatia.aino.data.model.Language
import com.garvatia.aino.kmp.ui.utils.getLanguage

internal fun Language.toAppLocale(): AppLocale {
    val (sourceLanguage, sourceScript, sourceRegion) = getLanguage(this)
    val language = sourceLanguage.trim().lowercase()
    val script = sourceScript.trim().lowercase().replaceFirstChar { it.uppercase() }
    val region = sourceRegion.trim().uppercase()
    // For example, parts "en", "", "us" become the tag "en-US".
    val tag = listOf(language, script, region)
        .filter { it.isNotBlank() }
        .joinToString("-")
    return AppLocale(
        language = language,
        script = script,
        region = region,
        tag = tag,
        isRtl = this != Language.EN,
    )
}
