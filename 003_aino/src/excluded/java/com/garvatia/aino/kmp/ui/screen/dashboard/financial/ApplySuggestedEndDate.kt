/*
 * Bundles the calendar type, title prefix and four Compose state holders into a one-argument
 * function object. A caller that holds only a picked LocalDate can then run
 * CloseFinancialYearContent's applySuggestedEndDate with the rest already bound. The superclass
 * records the target's name and JVM signature.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.financial

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.TextFieldValue
import com.garvatia.aino.data.model.CalendarType
import kotlin.jvm.internal.FunctionReferenceImpl
import kotlin.jvm.internal.Intrinsics
import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalDateTime

// Function reference to the local applySuggestedEndDate function of CloseFinancialYearContent.
private class ApplySuggestedEndDate(
    private val calendarType: CalendarType,
    private val financialYearEndingPrefix: String,
    private val lastSuggestedTitle: MutableState<String>,
    private val endDate: MutableState<LocalDateTime>,
    private val endText: MutableState<TextFieldValue>,
    private val newYearTitle: MutableState<String>
) : FunctionReferenceImpl(
    1,
    Intrinsics.Kotlin::class.java,
    "applySuggestedEndDate",
    "CloseFinancialYearContent\$applySuggestedEndDate(Lcom/garvatia/aino/data/model/CalendarType;Ljava/lang/String;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableState;Lkotlinx/datetime/LocalDate;)V",
    0
), Function1<LocalDate, Unit> {
    /**
     * The superclass arity of 1 matches this single date parameter.
     */
    override fun invoke(date: LocalDate) {
        // The date goes last, after the six stored values, matching the order in the signature
        // string.
        `CloseFinancialYearContent$applySuggestedEndDate`(
            calendarType,
            financialYearEndingPrefix,
            lastSuggestedTitle,
            endDate,
            endText,
            newYearTitle,
            date
        )
    }
}
