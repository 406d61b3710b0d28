package com.garvatia.aino.kmp.ui.screen.dashboard.transfer

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.garvatia.aino.data.model.Platform
import com.garvatia.aino.data.model.SourceType
import com.garvatia.aino.kmp.ui.component.FieldStates
import com.garvatia.aino.kmp.ui.theme.AinoTheme
import com.garvatia.aino.kmp.utils.CurrencyHelper
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel

/**
 * Card for one side of a transfer: a worker-type selector, the picker for the chosen type, an
 * error line, and the reference-number and wage inputs. The prefix keeps view models and input
 * keys apart, so sections with different prefixes do not share state.
 */
@Composable
private fun TransferSourceSection(
    title: String,
    icon: ImageVector,
    iconColor: Color,
    iconBackground: Color,
    chipTitles: Map<SourceType, String>,
    selectedType: MutableState<SourceType>,
    selectedId: MutableState<Long>,
    selectedName: MutableState<String>,
    referenceField: FieldStates,
    wageField: FieldStates,
    sourceViewModelKeyPrefix: String,
    platform: Platform? = Platform.UNKNOW,
    errorMessage: MutableState<String>,
    onTypeChanged: (SourceType) -> Unit,
    onAutoSelection: (() -> Unit)? = null,
    currencyHelper: CurrencyHelper = koinInject()
) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surfaceContainerLow
        ),
        shape = RoundedCornerShape(24.dp),
        border = BorderStroke(1.dp, MaterialTheme.colorScheme.surfaceContainerHighest)
    ) {
        val localFocusManager = LocalFocusManager.current
        // One host per section, remembered across recompositions; only the franchise and seasonal
        // pickers receive it.
        val snackbarHostState = remember { SnackbarHostState() }
        Column(
            modifier = Modifier.padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Box(
                    modifier = Modifier
                        .background(
                            color = iconBackground,
                            shape = RoundedCornerShape(12.dp)
                        )
                        .padding(8.dp)
                ) {
                    Icon(
                        imageVector = icon,
                        contentDescription = null,
                        tint = iconColor,
                        modifier = Modifier.size(18.dp)
                    )
                }
                Spacer(modifier = Modifier.width(10.dp))
                Text(
                    text = title,
                    style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.Bold),
                    color = MaterialTheme.colorScheme.onSurface
                )
            }

            TransferSourceTypeSelector(
                title = "نوع کارگر",
                selectedType = selectedType.value,
                chipTitles = chipTitles,
                onTypeChanged = onTypeChanged,
            )

            // Auto-select when the chosen source type offers exactly one option.
            selectedType.value.let { sourceType ->
                val count = when (sourceType) {
                    SourceType.Franchise -> {
                        // This key must match the viewModelKey given to
                        // FranchiseOptionSelectScreen below, so the count reads the same instance
                        // the picker loads; with the prefix "SRC" both resolve to "SRC_FRANCHISE".
                        val viewModel = koinViewModel<FranchiseOptionSelectScreenModel>(
                            key = "${sourceViewModelKeyPrefix}_FRANCHISE"
                        )
                        // A null list counts as zero items, so nothing is auto-selected until the
                        // list has loaded.
                        val items = viewModel.viewModelState.value.item ?: emptyList()
                        items.size
                    }

                    SourceType.Seasonal -> {
                        // The key must match the one passed to SeasonalOptionSelectScreen, or the
                        // count reads a separate, unloaded instance.
                        val viewModel = koinViewModel<SeasonalOptionSelectScreenModel>(
                            key = "${sourceViewModelKeyPrefix}_SEASONAL"
                        )
                        val items = viewModel.viewModelState.value.item ?: emptyList()
                        items.size
                    }

                    SourceType.Employee -> {
                        // The key must match the one passed to EmployeeOptionSelectScreen, or the
                        // count reads a separate, unloaded instance.
                        val viewModel = koinViewModel<EmployeeOptionSelectScreenModel>(
                            key = "${sourceViewModelKeyPrefix}_EMPLOYEE"
                        )
                        val items = viewModel.viewModelState.value.item ?: emptyList()
                        items.size
                    }
                }
                // This check runs on every recomposition, so onAutoSelection is called again each
                // time while the list holds exactly one item.
                if (count == 1 && onAutoSelection != null) {
                    onAutoSelection()
                }
            }

            referenceField.error = ""
            // All three pickers write to the same selectedId and selectedName, so the stored id
            // belongs to whichever picker was used last.
            when (selectedType.value) {
                SourceType.Franchise -> {
                    FranchiseOptionSelectScreen(
                        platform = platform,
                        selectedFranchiseId = selectedId.value,
                        paddingValues = PaddingValues(0.dp),
                        title="انتخاب کارگر",
                        showHeader = false,
                        viewModelKey = "${sourceViewModelKeyPrefix}_FRANCHISE",
                        snackbarHostState = snackbarHostState,
                        onSelect = { id, name ->
                            selectedId.value = id
                            selectedName.value = name
                            errorMessage.value = ""
                        }
                    )
                }

                SourceType.Employee -> {
                    EmployeeOptionSelectScreen(
                        platform = platform,
                        selectedEmployeeId = selectedId.value,
                        paddingValues = PaddingValues(0.dp),
                        title="انتخاب کارگر",
                        showHeader = false,
                        viewModelKey = "${sourceViewModelKeyPrefix}_EMPLOYEE",
                        onSelect = { id, name ->
                            selectedId.value = id
                            selectedName.value = name
                            errorMessage.value = ""
                        }
                    )
                }

                SourceType.Seasonal -> {
                    SeasonalOptionSelectScreen(
                        platform = platform,
                        selectedSeasonalWorkerId = selectedId.value,
                        paddingValues = PaddingValues(0.dp),
                        title="انتخاب کارگر",
                        showHeader = false,
                        viewModelKey = "${sourceViewModelKeyPrefix}_SEASONAL",
                        snackbarHostState = snackbarHostState,
                        onSelect = { id, name ->
                            selectedId.value = id
                            selectedName.value = name
                            errorMessage.value = ""
                        }
                    )
                }
            }

            // A blank message means no error, and no row is shown.
            if (errorMessage.value.isNotBlank()) {
                Text(
                    text = errorMessage.value,
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodySmall
                )
            }

            PersianNumberInput(
                state = referenceField,
                label = "شماره حواله",
                type = PersianNumberInputType.Number,
                key = "$sourceViewModelKeyPrefix-REF",
                platform = platform,
                keyboardActions = PersianNumberInputKeyboardActions(
                    next = {
                        localFocusManager.moveFocus(FocusDirection.Down)
                    },
                    done = { },
                    previous = {
                        localFocusManager.moveFocus(FocusDirection.Up)
                    },
                )
            )

            MoneyReadOnlyCalculatedInput(
                state = wageField,
                label = "دستمزد",
                platform = platform,
                key = "$sourceViewModelKeyPrefix-WAGE",
                helper = { isResult -> if (isResult) "دستمزد: ${currencyHelper.format(wageField.value)}" else "عدد فقط قابل اصلاح است" }
            )
        }
    }
}

@Preview
@Composable
private fun OperationTransferPreview() {
    AinoTheme {
        OperationTransferScreen()
    }
}
