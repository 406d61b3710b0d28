/*
 * Pairs a piece of text with the action its click runs.
 */
package com.garvatia.aino.kmp.ui.component

data class DetailSpecValueLink(
    val text: String,
    val onClick: () -> Unit,
)
