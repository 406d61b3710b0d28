package com.garvatia.aino.kmp.ui.screen.dashboard.projects

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.garvatia.aino.data.model.ProjectItemResponse
import sh.calvin.reorderable.ReorderableCollectionItemScope

// The key selector for the project list and the reorderable item content that the project chooser builds on.

@Composable
private fun ReorderableCollectionItemScope.ProjectChooseItem(item: ProjectItemResponse, onProjectSelected: (ProjectItemResponse) -> Unit) {
    // Selection callback is kept across recompositions until onProjectSelected changes
    val onClick = remember(onProjectSelected) { { project: ProjectItemResponse -> onProjectSelected(project) } }
    // Passing the remembered lambda gives the content the same onClick on each recomposition,
    // unless onProjectSelected changes.
    ProjectListItemContent(item = item, onClick = onClick, isSelectScreen = true)
}

/**
 * Keying by id keeps an item's identity through moves; two projects with the same id would produce
 * duplicate keys.
 */
private fun projectIdKey(it: ProjectItemResponse): Any = it.id
