package com.garvatia.aino.kmp.ui.screen.dashboard.setting

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.TextFieldValue

import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.ArticleNyTimes
import com.adamglin.phosphoricons.duotone.Signature
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.CheckableCard
import com.garvatia.aino.kmp.ui.component.CustomTextField
import com.garvatia.aino.kmp.ui.utils.stringResource

/**
 * The field shows only what titleField holds. Both callbacks write back to it, and its error text
 * comes from titleField.error.
 */
@Composable
private fun LazyGridItemScope.PrintSettingTitleItem(
  state: PrintSectionState,
) {
  CustomTextField(
    modifier = Modifier.fillMaxWidth(),
    title = stringResource(TextKey.title),
    value = state.titleField.textField.value,
    leadingIcon = PhosphorIcons.Duotone.ArticleNyTimes,
    focusRequester = state.titleField.focusRequester,
    imeAction = ImeAction.Next,
    error = state.titleField.error.value,
    onClear = {
      state.titleField.textField.value = it.copy(text = "")
    },
    onValueChange = {
      state.titleField.textField.value = it
    },
  )
}

/**
 * Spans gridColumns cells so the item fills a whole row. Compose requires a span between 1 and the
 * grid's line span, so gridColumns must not exceed it.
 */
private fun LazyGridItemSpanScope.columnSpan(
  gridColumns: Int,
): GridItemSpan = GridItemSpan(gridColumns)

@Composable
private fun LazyGridItemScope.PrintSettingSignatureItem(
  state: PrintSectionState,
) {
  // The card writes straight to showSignature on each toggle.
  CheckableCard(
    title = stringResource(TextKey.show_signature_area),
    icon = PhosphorIcons.Duotone.Signature,
    checked = state.showSignature.value,
    onCheckedChange = { state.showSignature.value = it },
  )
}

private fun LazyGridItemSpanScope.signatureSpan(
  gridColumns: Int,
): GridItemSpan = GridItemSpan(gridColumns)

private fun LazyGridItemSpanScope.subtitleSpan(
  gridColumns: Int,
): GridItemSpan = GridItemSpan(gridColumns)

// Empties the subtitle text while keeping the rest of the field value.
private fun PrintSectionState.clearSubtitle(
  it: TextFieldValue,
) {
  subtitleField.textField.value = it.copy(text = "")
}

/**
 * Stores the whole value, selection and composition included, so the cursor stays where the user
 * left it.
 */
private fun PrintSectionState.updateSubtitle(
  value: TextFieldValue,
) {
  subtitleField.textField.value = value
}
