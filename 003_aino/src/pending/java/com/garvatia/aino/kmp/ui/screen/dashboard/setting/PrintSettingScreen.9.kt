package com.garvatia.aino.kmp.ui.screen.dashboard.setting

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.Subtitles
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.CustomTextField
import com.garvatia.aino.kmp.ui.component.ImageTextField
import com.garvatia.aino.kmp.ui.component.ScrollLazyVerticalGrid
import com.garvatia.aino.kmp.ui.utils.stringResource

// Grid items of one print section page: header items, signature image blocks and the subtitle field.
private fun LazyGridScope.PrintSettingGridContent(
    state: PrintSectionState, gridColumns: Int,
    pickImage: (Any) -> Unit, showSignatureDrawDialog: MutableState<Any?>,
    onViewImage: (Any) -> Unit, activeSignatureImageState: MutableState<Any?>,
) {
    // Spans are computed from gridColumns because GridCells.Fixed makes the row width equal to
    // that column count.
    item(span = { PrintSettingTitleSpan(gridColumns) }) {
        PrintSettingTitleItem(state)
    }

    item(span = { PrintSettingSecondSpan(gridColumns) }) {
        PrintSettingSecondItem(state)
    }

    item(span = { PrintSettingThirdSpan(gridColumns) }) {
        PrintSettingThirdItem()
    }

    // Each signature field takes one cell, so they flow gridColumns per row between the header
    // items and the subtitle.
    items(
        items = state.signatureFields
    ) { imageField ->
        ImageTextField(
            modifier = Modifier
                .fillMaxWidth(),
            imageUrl = imageField.imageState,
            imageModel = imageField.image.value,
            label = imageField.slotLabel,
            onClick = { pickImage(imageField) },
            onDraw = {
                activeSignatureImageState.value = imageField
                showSignatureDrawDialog.value = true
            },
            onRemove = { imageField.deleteImage(image = true) },
            onViewImage = { onViewImage(imageField) }
        )
    }

    item(span = { PrintSettingSubtitleSpan(gridColumns) }) {
        PrintSettingSubtitleItem(state)
    }
}

/**
 * Renders one pager page as a fixed-column grid for the section at that page index.
 */
@Composable
private fun PagerScope.PrintSettingPage(
    sectionStates: List<PrintSectionState>, gridColumns: Int,
    pickImage: (Any) -> Unit, showSignatureDrawDialog: MutableState<Any?>,
    onViewImage: (Any) -> Unit, activeSignatureImageState: MutableState<Any?>, page: Int,
) {
    // page indexes sectionStates directly, so the pager's page count must not exceed the list size
    // or this throws IndexOutOfBoundsException.
    val state = sectionStates[page]
    // The content lambda is remembered so each recomposition does not hand the grid a new content
    // block; it is rebuilt when the page state, column count or callbacks change.
    ScrollLazyVerticalGrid(
        columns = GridCells.Fixed(gridColumns),
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 20.dp),
        contentPadding = PaddingValues(vertical = 10.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        content = remember(
            state, gridColumns, pickImage, showSignatureDrawDialog, onViewImage
        ) {
            {
                PrintSettingGridContent(state, gridColumns, pickImage, showSignatureDrawDialog, onViewImage, activeSignatureImageState)
            }
        }
    )
}

@Composable
private fun LazyGridItemScope.PrintSettingSubtitleItem(
    state: PrintSectionState,
) {
    // The field is shown disabled, capped at 1000 characters; its change handlers are remembered
    // per state so they keep their identity until the section changes.
    CustomTextField(
        modifier = Modifier
            .fillMaxWidth(),
        title = stringResource(TextKey.subtitle),
        textFiledValue = state.subtitleField.textField.value,
        leadingIcon = PhosphorIcons.Duotone.Subtitles,
        focusRequester = state.subtitleField.focusRequester,
        errorMessage = state.subtitleField.error.value,
        imeAction = ImeAction.Next,
        keyboardType = KeyboardType.Text,
        enabled = false,
        maxLength = 1000,
        onValueChange = remember(state) {
            { onSubtitleChanged(state, it) }
        },
        onValueChangeListener = remember(state) {
            { value -> onSubtitleValueChanged(state, value) }
        },
    )
}
