/*
 * Holds composable lambdas: a backspace icon, a button label, and a calculator screen that keeps
 * its own popup visibility and text field state. The calculator recomputes its result from the
 * current text, and each callback writes back into the same state, so the view and its result stay
 * in step.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.choose

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue

import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.regular.Backspace
import com.garvatia.aino.data.model.Platform
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.utils.stringResource

import io.github.kormium.decimal.Decimal

internal object `ComposableSingletons$CalculatorScreenKt` {
  /**
   * The icon takes its tint from the theme's onSurface colour and has no content description.
   */
  internal val `lambda$355957746` :
      @Composable
      (() -> Unit) =
      {
          Icon(
              PhosphorIcons.Regular.Backspace,
              contentDescription = null,
              tint = MaterialTheme.colorScheme.onSurface
          )
      }

  /**
   * The RowScope receiver lets this lambda be passed directly as a Button's content.
   */
  internal val `lambda$1401436388` :
      @Composable
      ((RowScope.() -> Unit)) = {
      Text(stringResource(key = TextKey.Display))
  }

  // Calculator content with a preset expression, opened from a button
  internal val `lambda$-1783391250`: @Composable () -> Unit = {
      val popupShow = remember { mutableStateOf(true) }
      val input = remember { mutableStateOf(TextFieldValue("1200+350", TextRange(8))) }
      val result = remember(input.value.text) {
          // Keyed on the text alone, so moving the cursor or selection does not recompute; the
          // starting text "1200+350" has its cursor at 8, the end of the string.
          input.value.text.toPositiveCalculatorResult(4)
      }
      Box(contentAlignment = Alignment.TopStart) {
          // The popup starts shown; this button only reopens it after onDismissRequest has hidden
          // it.
          Button(
              onClick = { popupShow.value = true },
              modifier = Modifier.pointerHoverIcon(PointerIcon.Hand),
              content = `lambda$1401436388`
          )
          // Each callback is wrapped in remember so the same lambda instance is passed on every
          // recomposition; onClear replaces the text with the field value built from Decimal.ZERO.
          CalculatorContent(
              show = popupShow.value,
              input = input.value,
              displayValue = result,
              displayMaxLines = 4,
              isPastApril2025 = false,
              isPlatformAndroid = false,
              platform = Platform.UNKNOW,
              onDismissRequest = remember { { popupShow.value = false } },
              onInputChange = remember { { input.value = it } },
              onInput = remember { { token -> input.value = input.value.withInsertedToken(token, 16, 4) } },
              onBackspace = remember { { input.value = input.value.withBackspace(16, 4) } },
              onClear = remember { { input.value = Decimal.ZERO.toCalculatorTextFieldValue() } },
              onNoop = remember { { } }
          )
      }
  }
}
