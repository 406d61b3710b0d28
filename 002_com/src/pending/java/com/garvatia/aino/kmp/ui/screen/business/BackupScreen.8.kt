package com.garvatia.aino.kmp.ui.screen.business

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.ClockClockwise
import com.adamglin.phosphoricons.duotone.Trash
import com.garvatia.aino.data.model.BackupItemResponse
import com.garvatia.aino.data.model.BackupType
import com.garvatia.aino.data.model.RestoreBackupRequest
import com.garvatia.aino.kmp.ui.component.AinoBottomSheetDismissAction
import com.garvatia.aino.kmp.ui.component.FieldStates
import com.garvatia.aino.kmp.ui.component.SquareIconButton
import com.garvatia.aino.kmp.ui.theme.LocalColorScheme
import com.garvatia.aino.kmp.ui.viewmodel.BackupViewModel

// Row of one backup: its date, a restore button and, for user backups, a delete button.
@Composable
private fun BoxScope.BackupItemContent(
    item: BackupItemResponse,
    backupType: BackupType,
    getDateText: (String) -> String,
    onDeleteBackupClick: (backupId: Long) -> Unit,
    onRestoreBackupClick: (backupId: Long, backupDate: String) -> Unit
) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(15.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A minimum height of 35dp with centred wrapping keeps the date level with the buttons.
        Text(
            getDateText(item.date),
            modifier = Modifier
                .heightIn(min = 35.dp)
                .wrapContentHeight(Alignment.CenterVertically),
            color = MaterialTheme.colorScheme.onSurface,
            fontFamily = MaterialTheme.typography.titleSmall.fontFamily
        )
        // The weighted spacer takes all leftover width, pushing the buttons to the end of the row
        // whatever the date's length.
        Spacer(Modifier.weight(1f))
        // Restore passes both the id and the date, while delete needs only the id.
        SquareIconButton(
            icon = PhosphorIcons.Duotone.ClockClockwise,
            iconSize = 25.dp,
            iconColor = LocalColorScheme.current.green,
            onClick = { onRestoreBackupClick(item.id, item.date) }
        )
        Spacer(Modifier.width(6.dp))
        // Only user backups can be deleted; every other backup type gets just the restore button.
        if (backupType == BackupType.USER) {
            SquareIconButton(
                icon = PhosphorIcons.Duotone.Trash,
                iconSize = 22.dp,
                iconColor = MaterialTheme.colorScheme.error,
                onClick = { onDeleteBackupClick(item.id) }
            )
        }
    }
}

// Bottom sheet content of the restore dialog.
@Composable
private fun ColumnScope.RestoreBackupSheet(
    backupId: Long?,
    backupName: String,
    businessId: Long,
    viewModel: BackupViewModel,
    isRestoreButtonLoading: MutableState<Boolean>,
    dismiss: AinoBottomSheetDismissAction,
    passwordTextField: FieldStates,
) {
    // Reading isRestoreButtonLoading.value here makes the sheet recompose when the loading flag
    // changes.
    RestoreBackupContent(
        backupName,
        passwordTextField,
        isRestoreButtonLoading.value,
        { dismiss() },
        {
            // The password is trimmed, so leading or trailing spaces typed in the field are never
            // sent. A null backupId is passed through unchanged.
            viewModel.restoreBackup(
                businessId,
                RestoreBackupRequest(
                    backupId,
                    passwordTextField.textField.value.text.trim()
                )
            )
        },
    )
}
