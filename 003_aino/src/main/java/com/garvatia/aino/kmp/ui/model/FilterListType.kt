/*
 * One list entry of a Filter, exposing only a title resolved during composition.
 */
package com.garvatia.aino.kmp.ui.model

import androidx.compose.runtime.Composable

interface FilterListType {
    val titleKey: @Composable () -> String
}
