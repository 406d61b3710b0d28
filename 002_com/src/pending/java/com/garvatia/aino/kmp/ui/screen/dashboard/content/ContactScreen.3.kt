package com.garvatia.aino.kmp.ui.screen.dashboard.content

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import com.garvatia.aino.data.model.ContactItemResponse
import com.garvatia.aino.kmp.ui.component.AinoModalBottomSheet
import com.garvatia.aino.kmp.ui.model.SimpleListItem

@Composable
private fun MergeContactTransactionsBottomSheet(
    visible: Boolean,
    selectedContacts: List<ContactItemResponse>,
    isSubmitLoading: Boolean,
    onDismiss: () -> Unit,
    onSubmit: (fromContactIds: List<Long>, toContactId: Long) -> Unit
) {
    val dropdownItems = remember { mutableStateListOf<SimpleListItem>() }
    var selectedItemId by remember { mutableStateOf<Long?>(null) }
    var selectedItemName by remember { mutableStateOf("") }
    // Rebuilds the dropdown and preselects the contact with the highest accounting code
    LaunchedEffect(visible, selectedContacts) {
        // While hidden, the previous list and choice are kept. The effect reruns when the sheet
        // opens or the selection changes.
        if (!visible) return@LaunchedEffect
        dropdownItems.clear()
        // With no contacts selected there is nothing to merge, so the choice is reset and the
        // sheet closes.
        if (selectedContacts.isEmpty()) {
            selectedItemId = null
            selectedItemName = ""
            onDismiss()
            return@LaunchedEffect
        }

        // The highest accounting code is listed first. Labels are zero-padded to six digits, so
        // code 42 gives "000042 - " followed by the nickname. Longer codes are not cut.
        val sortedContacts = selectedContacts.sortedByDescending { it.accountingCode }
        val items = sortedContacts.map { contact ->
            SimpleListItem(
                contact.id,
                contact.accountingCode.toString(),
                contact.accountingCode.toString().padStart(length = 6, padChar = '0') + " - " + contact.nickName,
            )
        }
        dropdownItems.addAll(items)
        // The default target is the contact with the highest code. On ties, maxByOrNull keeps the
        // first one in the original selection order.
        val highest = selectedContacts.maxByOrNull { it.accountingCode }
        val selectedItem = items.firstOrNull { it.id == highest?.id && highest != null }
        selectedItemId = selectedItem?.id
        selectedItemName = selectedItem?.name.orEmpty()
    }

    AinoModalBottomSheet(
        isVisible = visible,
        onDismissRequest = onDismiss,
        containerColor = MaterialTheme.colorScheme.surface,
    ) { _, _ ->
        Text(text = "۱", modifier = Modifier.padding(vertical = AinoSpacing.S))
        Text(
            text = "ادغام تراکنش ها",
            style = MaterialTheme.typography.titleSmall,
            color = MaterialTheme.colorScheme.onSurface,
            fontWeight = FontWeight.ExtraBold,
        )
        RadioItemsPickerCard(
            itemName = selectedItemName,
            items = dropdownItems,
            onItemChanged = {
                selectedItemId = it.id
                selectedItemName = it.name
            },
            rightLabel="به کد حسابداری"
        )
        Row(
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier.fillMaxWidth(),
        ) {
            AinoPrimaryButton(
                title = "ثبت",
                isLoading = isSubmitLoading,
                modifier = Modifier.weight(1F),
                onClick = {
                    selectedItemId?.let { id ->
                        onSubmit(
                            selectedContacts.mapNotNull { it.id }.filter { it != id },
                            id
                        )
                    }
                },
            )
            Gap(AinoSpacing.XL)
            AinoOutlinedButton(
                title = "لغو",
                modifier = Modifier.weight(1F),
                onClick = onDismiss,
            )
        }
    }
}
