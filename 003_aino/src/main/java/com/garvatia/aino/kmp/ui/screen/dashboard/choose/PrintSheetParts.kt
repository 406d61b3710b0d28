package com.garvatia.aino.kmp.ui.screen.dashboard.choose

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garvatia.aino.data.model.Platform
import com.garvatia.aino.kmp.ui.model.PrintType
import com.garvatia.aino.kmp.ui.utils.stringResource

/**
 * One titled section of a print settings sheet.
 */
@Composable
fun InvoicePrintSectionCard(title: String, content: @Composable ColumnScope.() -> Unit) {
    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(title, style = MaterialTheme.typography.titleSmall)
        content()
    }
}

/**
 * One button per print type, as the other print sheets show them; the loading type shows a
 * progress mark and every button waits until it ends. Every platform is offered every type.
 */
@Composable
fun PrintActionRow(platform: Platform, isLoading: PrintType?, onAction: (PrintType) -> Unit) {
    FlowRow(Modifier.fillMaxWidth().padding(16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        PrintType.entries.forEach { type ->
            Button(enabled = isLoading == null, onClick = { onAction(type) }) {
                if (isLoading == type) CircularProgressIndicator(Modifier.padding(end = 6.dp).padding(2.dp), strokeWidth = 2.dp)
                Text(stringResource(type.titleKey()))
            }
        }
    }
}
