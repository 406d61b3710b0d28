/*
 * Shows a bottom sheet where the user picks a bank. BankScreen opens or closes
 * AinoModalBottomSheet according to the caller's state and puts BankContent inside it. BankContent
 * pairs each BankName with the details from getBankDetails, leaves out CASH and WALLET, sorts the
 * rest by display name and draws one BankListItem per bank. A tap sends the bank and its details
 * to the sheet's dismiss action, which gets onItemClick as a lambda.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.choose

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.garvatia.aino.data.model.BankName
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.AinoModalBottomSheet
import com.garvatia.aino.kmp.ui.component.AppBar
import com.garvatia.aino.kmp.ui.component.ClickBox
import com.garvatia.aino.kmp.ui.model.BankDetails
import com.garvatia.aino.kmp.ui.theme.AinoTheme
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.platform.MyLazyColumnScrollbar
import com.garvatia.aino.platform.getBankDetails

/**
 * Only visible.value is read here, so the caller shows or hides the sheet by changing that state;
 * this function never writes to it.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BankScreen(
    visible: MutableState<Boolean>,
    onDismiss: () -> Unit = {},
    onItemClick: (BankName, BankDetails) -> Unit = { _, _ -> }
) {
    AinoModalBottomSheet(
        visible = visible.value,
        onDismissed = onDismiss,
        containerColor = MaterialTheme.colorScheme.surface,
        content = { dismissAction ->
            BankContent(
                onBackClick = { dismissAction() },
                onClick = { bank, details -> dismissAction { onItemClick(bank, details) } }
            )
        }
    )
}

@Composable
fun BankContent(
    banks: List<BankName> = BankName.values().toList(),
    onBackClick: () -> Unit = {},
    onClick: (BankName, BankDetails) -> Unit = { _, _ -> }
) {
    // One list state is shared by the LazyColumn and MyLazyColumnScrollbar, so the scrollbar
    // follows the list's scroll position.
    val lazyListState = rememberLazyListState()
    // Keyed on banks, so the copy is made again only when a list that is not equal to the previous
    // one is passed.
    val bankList = remember(banks) { banks.toList() }

    Column(modifier = Modifier.fillMaxWidth()) {
        AppBar(
            title = stringResource(TextKey.select_bank),
            onBackClick = onBackClick
        )

        Spacer(Modifier.height(12.dp))

        // The pairing below is not remembered, so it runs again on each recomposition.
        // getBankDetails is also called for CASH and WALLET before the filter drops them. Sorting
        // uses details.name, so rows follow the displayed names and not the enum order.
        Box(modifier = Modifier.fillMaxSize()) {
            // Cash and wallet are not banks, so they are left out of the list
            val bankWithDetails = bankList.map { bank ->
                bank to getBankDetails(bank)
            }.filter { (bank, _) ->
                !listOf(BankName.CASH, BankName.WALLET).contains(bank)
            }.sortedBy { it.second.name }

            LazyColumn(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = 15.dp),
                state = lazyListState,
                contentPadding = PaddingValues(bottom = 24.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // Each row's key is the enum constant's name, so a row keeps its identity when the
                // sorted order changes.
                items(
                    items = bankWithDetails,
                    key = { it.first.name }
                ) { (bank, details) ->
                    BankListItem(
                        details = details,
                        onClick = { onClick(bank, details) }
                    )
                }
            }

            // Drawn after the list in the same Box, so the scrollbar sits on top of it.
            MyLazyColumnScrollbar(lazyListState)
        }
    }
}

/**
 * Draws one tappable row with a round icon badge followed by the bank name; the whole row width
 * takes clicks.
 */
@Composable
private fun BankListItem(
    details: BankDetails,
    onClick: () -> Unit
) {
    ClickBox(
        modifier = Modifier.fillMaxWidth(),
        onClick = onClick
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 14.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // Clip comes before background, so the colour fills only the 50dp circle; the 35dp
            // icon is centred inside it.
            Box(
                modifier = Modifier
                    .size(50.dp)
                    .clip(CircleShape)
                    .background(details.backgroundColor)
                    .align(Alignment.CenterVertically),
                contentAlignment = Alignment.Center
            ) {
                // tint recolours the painter with details.color, and the bank name is used as the
                // icon's accessibility label.
                Icon(
                    painter = details.image,
                    contentDescription = details.name,
                    modifier = Modifier.size(35.dp),
                    tint = details.color
                )
            }

            // weight(1f) gives the name all the row width left after the badge and the 16dp gap.
            Text(
                text = details.name,
                modifier = Modifier.weight(1f),
                color = MaterialTheme.colorScheme.onSurface,
                fontFamily = MaterialTheme.typography.titleMedium.fontFamily,
                fontSize = 15.sp
            )
        }
    }
}

@Preview
@Composable
private fun PreviewBankContent() {
    // Runs with the defaults: all banks, no-op callbacks.
    AinoTheme { BankContent() }
}
