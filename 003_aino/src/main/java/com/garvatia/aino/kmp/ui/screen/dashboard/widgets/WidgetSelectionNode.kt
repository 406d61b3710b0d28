/*
 * Holds one tree entry, linked to its parent by id.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.widgets

data class WidgetSelectionNode(val id: String, val title: String, val parentId: String? = null, val selectable: Boolean = true)
