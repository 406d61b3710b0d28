package com.garvatia.aino.kmp.ui.screen.dashboard.projects

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.paging.compose.LazyPagingItems
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.MagnifyingGlass
import com.garvatia.aino.data.model.Platform
import com.garvatia.aino.data.model.ProjectItemResponse
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.CustomTextField
import com.garvatia.aino.kmp.ui.component.FieldStates
import com.garvatia.aino.kmp.ui.component.Table
import com.garvatia.aino.kmp.ui.component.isLessThanOrEqualTo
import com.garvatia.aino.kmp.ui.model.ListViewType
import com.garvatia.aino.kmp.ui.model.WindowType
import com.garvatia.aino.kmp.ui.theme.LocalWindowSize
import com.garvatia.aino.kmp.ui.utils.stringResource

/**
 * Shows a search field above a paged grid of projects. The edit and delete permission flags are
 * passed on to every row's actions.
 */
@Composable
private fun projectContentBody(
    projectLazyGridState: LazyGridState,
    projectList: LazyPagingItems<ProjectItemResponse>,
    platform: Platform?,
    searchTextField: FieldStates,
    onDeleteClick: (ProjectItemResponse) -> Unit,
    onEditClick: (ProjectItemResponse) -> Unit,
    canEditProject: Boolean,
    canDeleteProject: Boolean,
    paddingValue: PaddingValues
) {
    // The caller's padding is applied once here, so both the search row and the grid sit inside
    // it.
    Column(
        modifier = Modifier.fillMaxSize().padding(paddingValue)
    ) {
        // The side and bottom padding keep the search field off the screen edges and away from the
        // first grid row.
        Row(
            modifier = Modifier.fillMaxWidth()
                .padding(start = 15.dp, bottom = 10.dp, end = 15.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight with fill = false lets the field shrink to fit next to nothing else but never
            // grow past 500dp, so on wide windows it stays centred instead of stretching across
            // the row.
            CustomTextField(
                modifier = Modifier
                    .weight(1f, fill = false)
                    .widthIn(max = 500.dp),
                textFieldModifier = Modifier.heightIn(min = 55.dp),
                value = searchTextField.textField.value,
                onValueChange = {
                    projectContentSearchChange(searchTextField, it)
                },
                placeholder = stringResource(TextKey.search),
                shape = RoundedCornerShape(16.dp),
                focusRequester = searchTextField.focusRequester,
                containerColor = MaterialTheme.colorScheme.surfaceContainer,
                leadingIcon = PhosphorIcons.Duotone.MagnifyingGlass,
                error = searchTextField.error.value,
                isBordered = false,
                readOnly = false,
                singleLine = true,
                maxLength = 100,
                onClearClick = {
                    projectContentSearchChangeSecond(searchTextField, it)
                }
            )
        }

        // Grid column count depends on the window width
        val columns = if (
            LocalWindowSize.current.width.isLessThanOrEqualTo(WindowType.MD)
        ) 1
        else if (
            LocalWindowSize.current.width.isLessThanOrEqualTo(WindowType.XL)
        ) 2
        else 3
        // Columns run 1 up to MD width, 2 up to XL, 3 above. Refresh and retry are bound to this
        // projectList instance, so a new paging flow needs a new Table call.
        Table(
            lazyGridState = projectLazyGridState,
            items = projectList,
            columns = columns,
            key = {
                projectContentItemClick(it)
            },
            listViewType = ListViewType.GRID,
            onRefresh = projectList::refresh,
            onRetry = projectList::retry,
            platform = platform,
            placeholder = stringResource(TextKey.no_project_found),
            rowContent = { item ->
                projectContentRowActions(
                    onDeleteClick,
                    onEditClick,
                    canEditProject,
                    canDeleteProject,
                    item
                )
            }
        )
    }
}
