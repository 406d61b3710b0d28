package com.garvatia.aino.kmp.ui.screen.dashboard.source

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garvatia.aino.kmp.ui.component.FieldStates

// Lays out the source form's detail fields in a flow row whose field width depends on the available space.
@Composable
private fun BoxWithConstraintsScope.OperationSourceDetailsRow(
    columnCount: Int,
    branchField: FieldStates,
    accountNumberField: FieldStates,
    cardNumberField: FieldStates,
    shebaField: FieldStates,
    accountHolderField: FieldStates,
    posNumberField: FieldStates,
    normalizeCardNumber: (String) -> String
) {
    // With two columns, each field gets half of the width left after the 20.dp gap
    val detailsFieldWidth = if (columnCount == 2) {
        (maxWidth - 20.dp) / 2
    } else {
        // Any other column count gives each field the full width, so each field sits on its own
        // row.
        maxWidth
    }

    // This 20.dp gap must match the one subtracted above: at 600.dp, two 290.dp fields plus the
    // gap fill the row exactly, and a wider gap wraps the second field.
    FlowRow(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(20.dp),
        verticalArrangement = Arrangement.spacedBy(20.dp),
        maxItemsInEachRow = columnCount
    ) {
        // The FlowRow scope is passed so the fields are placed as items of this row.
        OperationSourceDetailsFields(
            detailsFieldWidth,
            branchField,
            accountNumberField,
            cardNumberField,
            shebaField,
            accountHolderField,
            posNumberField,
            normalizeCardNumber,
            this
        )
    }
}
