package com.garvatia.aino.printing

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.ExpandableSection
import com.garvatia.aino.kmp.ui.component.FieldStates
import com.garvatia.aino.kmp.ui.component.MyButton
import com.garvatia.aino.kmp.ui.component.OperationLoadingOverlay
import com.garvatia.aino.kmp.ui.component.ScrollLazyVerticalGrid
import com.garvatia.aino.kmp.ui.model.ScreenOrientation
import com.garvatia.aino.kmp.ui.model.WindowsSize
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.platform.MyVerticalScrollbar

/*
 * Scrollable form body of the printer operation screen: retry button on load error,
 * the main settings grid, one expandable section per drawer and the job feedback.
 */
@Composable
private fun ColumnScope.PrinterOperationContentBody(
    windowSize: WindowsSize,
    columnScrollState: ScrollState,
    columns: Int,
    isEdit: Boolean,
    isDetailLoading: Boolean,
    loadError: String?,
    onRetry: () -> Unit,
    sectionMaxHeight: Dp,
    mainGridState: LazyGridState,
    name: FieldStates,
    locked: Boolean,
    state: ThermalPrinterState,
    drawers: List<PrinterDrawer>
) {
    Box(modifier = Modifier.fillMaxWidth().testTag("operation-printer-form")) {
        val layoutModifier =
            when (windowSize.screenOrientation) {
                // In landscape the column is centred rather than filling the Box.
                ScreenOrientation.LANDSCAPE -> Modifier.align(Alignment.Center)
                else -> Modifier.fillMaxSize()
            }
        Column(
            layoutModifier
                .testTag("printer-form-scroll")
                .verticalScroll(columnScrollState)
                .padding(
                    horizontal = when (columns) {
                        2 -> 40.dp
                        else -> 20.dp
                    },
                    vertical = 0.dp
                )
                .padding(bottom = 10.dp),
            verticalArrangement = Arrangement.spacedBy(15.dp)
        ) {
            // Any non-null error, even an empty string, shows the retry button above the form.
            if (loadError != null) {
                MyButton(
                    modifier = Modifier.fillMaxWidth(),
                    textValue = stringResource(TextKey.Retry),
                    onButtonClick = onRetry
                )
            }

            // The grid sits inside a vertically scrolling column, so its height must be capped; an
            // unbounded lazy grid in a same-direction scroll container throws at measure time.
            ScrollLazyVerticalGrid(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(max = sectionMaxHeight),
                state = mainGridState,
                columns = GridCells.Fixed(columns),
                contentPadding = PaddingValues(bottom = 10.dp),
                verticalArrangement = Arrangement.spacedBy(15.dp),
                horizontalArrangement = Arrangement.spacedBy(15.dp),
                showScrollbar = false
            ) {
                printerGroupsSection(state, columns, locked, name)
            }

            // Keying by group ties each section's composition state to its drawer group, so
            // reordering or removing drawers does not shift state onto another section.
            drawers.forEach { drawer ->
                key(drawer.group) {
                    ExpandableSection(
                        title = drawer.group.title(),
                        type = drawer.type,
                        columns = columns,
                        maxHeight = sectionMaxHeight,
                        isExpanded = drawer.expanded,
                        expandableState = drawer.gridState,
                        isGrid = drawer.group == PrinterSettingsGroup.TRANSFER ||
                            drawer.group == PrinterSettingsGroup.TEST,
                        modifier = Modifier.testTag("printer-section-${drawer.group.name}")
                    ) {
                        printerDrawerSection(drawer, state, columns, locked)
                    }
                }
            }

            PrinterJobFeedback(state)
        }
        // Placed in the Box after the Column so it overlays the form, driven by the same scroll
        // state.
        MyVerticalScrollbar(columnScrollState)
        // Drawn last in the Box so it covers the form and scrollbar; it only appears while an
        // existing record's details load, never for a new one.
        OperationLoadingOverlay(visible = isEdit && isDetailLoading)
    }
}
