package com.garvatia.aino.kmp.ui.screen.business

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import com.garvatia.aino.data.model.BackupItemResponse
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.utils.now

/**
 * Each lambda is a val in an object, so it is created once when the object initializes and the
 * same instance is reused on every call.
 */
object ComposableSingletons {

    /**
     * `now` sits inside the last lambda's body, so it is read each time that lambda composes, not
     * once at initialization, and the shown time follows the current clock.
     */
    object BackupScreenKt {

        // ── Lambda 1: empty content ───────────────────────────────────────
        // Emits nothing (Function2)
        val lambda1387310129: @Composable () -> Unit = {
        }

        // ── Lambda 2: drag handle in bottom sheet ─────────────────────────
        // Shown at the top of the bottom sheet (Function2)
        val lambda464773097: @Composable () -> Unit = {
            BottomSheetDefaults.DragHandle()

        }

        // ── Lambda 3: cancel text in bottom sheet dismiss button ──────────
        // Shown inside the RowScope of the TextButton (Function3)
        val lambda1140419779: @Composable RowScope.() -> Unit = {
            Text(
                text = stringResource(TextKey.Cancel),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 13.5.sp
            )
        }

        // ── Lambda 4: sample backup item ──────────────────────────────────
        // Renders a backup card with a fixed id and the current time (Function2)
        val lambda1539796479: @Composable () -> Unit = {
            BackupItem(
                item = BackupItemResponse(id = 1, createdAt = now)
            )
        }
    }
}
