/*
 * Holds a locale's language, script, region, full tag and text direction.
 */
package com.garvatia.aino.platform

data class AppLocale(
    val language: String,
    val script: String,
    val region: String,
    val tag: String,
    val isRtl: Boolean
)
