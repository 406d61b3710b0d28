/*
 * Reads the JVM default locale as a BCP 47 language tag.
 */
package com.garvatia.aino.utils

import java.util.Locale

fun systemLocaleTag(): String? = Locale.getDefault().toLanguageTag()
