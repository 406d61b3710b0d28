/*
 * Turns text or a resolved TextKey into a label ending in a colon, optionally followed by a value.
 */
package com.garvatia.aino.kmp.ui.utils

import androidx.compose.runtime.Composable
import com.garvatia.aino.i18n.TextKey

fun String.asLabel(spacedColon: Boolean = false): String =
    this + if (spacedColon) " : " else ": "

/**
 * String concatenation renders a null value as "null", e.g. "Total" with null gives "Total: null".
 */
fun String.asLabelValue(value: Any?, spacedColon: Boolean = false): String =
    asLabel(spacedColon) + value

@Composable
fun stringResourceLabel(
    resource: TextKey,
    spacedColon: Boolean = false
): String = stringResource(resource).asLabel(spacedColon)

@Composable
fun stringResourceValue(
    resource: TextKey,
    value: Any?,
    spacedColon: Boolean = false
): String = stringResource(resource).asLabelValue(value, spacedColon)
