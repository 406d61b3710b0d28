package com.garvatia.aino.kmp.ui.screen.dashboard.salary

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.mapSaver
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.CurrencyCircleDollar
import com.garvatia.aino.data.model.SalaryFieldKind
import com.garvatia.aino.data.model.SalaryRowRequest
import com.garvatia.aino.data.model.SalarySettingsResponse
import com.garvatia.aino.kmp.ui.component.DetailSpecItem
import com.garvatia.aino.kmp.ui.component.OperationSummaryRowItem
import com.garvatia.aino.kmp.ui.component.ScrollColumn
import com.garvatia.aino.kmp.ui.component.formatCurrency
import com.garvatia.aino.kmp.ui.utils.stringResource
import io.github.kormium.decimal.Decimal

/**
 * Only amounts whose fieldKey matches an EARNING field count, so entries with unknown or removed
 * keys are ignored.
 */
fun SalaryRowRequest.gross(settings: SalarySettingsResponse): Decimal = amounts.filter { entry ->
    settings.fields.any { it.key == entry.fieldKey && it.kind == SalaryFieldKind.EARNING }
}.fold(Decimal.ZERO) { total, entry -> total + entry.amount }

// Employee insurance, loan and tax are always deducted, on top of the deduction fields.
fun SalaryRowRequest.deductions(settings: SalarySettingsResponse): Decimal = amounts.filter { entry ->
    settings.fields.any { it.key == entry.fieldKey && it.kind == SalaryFieldKind.DEDUCTION }
}.fold(employeeInsurance + loan + tax) { total, entry -> total + entry.amount }

/**
 * Net can be negative when deductions exceed gross, for example gross 1000 against insurance 700,
 * loan 200 and tax 300 gives -200.
 */
fun SalaryRowRequest.net(settings: SalarySettingsResponse): Decimal = gross(settings) - deductions(settings)

/**
 * An empty list sums to zero.
 */
fun List<SalaryRowRequest>.sumSalary(value: (SalaryRowRequest) -> Decimal): Decimal =
    fold(Decimal.ZERO) { total, row -> total + value(row) }

@Composable
fun SalarySummary(
    rows: List<SalaryRowRequest>,
    settings: SalarySettingsResponse,
    modifier: Modifier = Modifier,
    horizontalPadding: Dp = 20.dp,
) {
    val summaryRows = salaryAccountSpecs(rows, settings).map {
        OperationSummaryRowItem(it.label, it.value, it.icon, it.valueColor)
    }
    // The total is asked for with includeZero = true, unlike the rows above, which use the default
    // false.
    val total = salaryTotalSpec(rows, settings, includeZero = true)

    ScrollColumn(
        modifier = modifier.testTag("salary-summary").fillMaxSize()
            .padding(horizontal = horizontalPadding)
            .padding(top = 10.dp, bottom = 20.dp),
        state = rememberScrollState(),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        salarySummaryContent(summaryRows, total)
    }
}

@Composable
fun salaryAccountSpecs(
    rows: List<SalaryRowRequest>,
    settings: SalarySettingsResponse,
    kind: SalaryFieldKind? = null,
    includeZero: Boolean = false,
): List<DetailSpecItem> =
    settings.fields.filter { kind == null || it.kind == kind }.mapNotNull { field ->
        val value = rows.sumSalary { fieldAmount(field, it) }
        // Totals of zero or below are hidden unless includeZero is set, so an all-zero field does
        // not appear.
        if (!includeZero && value <= Decimal.ZERO) return@mapNotNull null
        DetailSpecItem(
            field.name,
            value.formatCurrency(trimTrailingZero = true), PhosphorIcons.Duotone.CurrencyCircleDollar
        )
    } + when (kind) {
        // With no kind, only extras marked money are listed; a given kind lists its fixed extras
        // instead.
        null -> SalaryExtra.entries.filter { it.money }
        SalaryFieldKind.EARNING -> listOf(SalaryExtra.EMPLOYER, SalaryExtra.UNEMPLOYMENT)
        SalaryFieldKind.DEDUCTION -> listOf(SalaryExtra.EMPLOYEE, SalaryExtra.LOAN, SalaryExtra.TAX)
    }.mapNotNull { extra ->
        val value = rows.sumSalary { extraAmount(extra, it) }
        if (!includeZero && value <= Decimal.ZERO) return@mapNotNull null
        DetailSpecItem(
            stringResource(extra.title),
            value.formatCurrency(trimTrailingZero = true), PhosphorIcons.Duotone.CurrencyCircleDollar
        )
    }

// Each field is stored as [text, selectionStart, selectionEnd, compositionStart, compositionEnd];
// a negative composition start means there was no composition.
private val salaryAmountFieldsSaver: Saver<SnapshotStateMap<String, TextFieldValue>, Any> = mapSaver(
    save = { fields ->
        fields.mapValues { (_, value) ->
            val composition = value.composition
            // The order is fixed because restore reads the values back by index, so any change
            // here must be matched there.
            listOf(
                value.text, value.selection.start,
                value.selection.end,
                composition?.start ?: -1,
                composition?.end ?: -1
            )
        }
    }, restore = { saved ->
        mutableStateMapOf<String, TextFieldValue>().apply {
            saved.forEach { (key, value) ->
                val parts = value as List<*>
                put(
                    key, TextFieldValue(
                    parts[0] as? String ?: "",
                    TextRange(parts[1] as Int, parts[2] as Int),
                    (parts[3] as Int).takeIf { it >= 0 }?.let {
                        // A composition is restored only when its saved start is not negative, so
                        // a value saved with none comes back with composition null.
                        TextRange(it, parts[4] as Int)
                    }
                )
                )
            }
        }
    })
