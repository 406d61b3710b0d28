package com.garvatia.aino.kmp.ui.screen.dashboard.transfer

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.Hash
import com.garvatia.aino.data.model.CalendarType
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.CustomTextField
import com.garvatia.aino.kmp.ui.component.FieldStates
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.utils.toDateSlashString
import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalTime
import androidx.compose.runtime.MutableState

 @Composable
private fun LazyGridItemScope.TransferNumberItem(numberField: FieldStates) {
    Box(modifier = Modifier.fillMaxSize()) {
        val onValueChange = { it: TextFieldValue -> numberField.textField.value = it }
        // Unlike the date field, editing the number leaves any existing error message in place.
        val onFocus = { it: TextFieldValue ->
            if (it.text.isBlank())
                numberField.textField.value = it.copy("2-")
        }
        CustomTextField(
            modifier = Modifier.fillMaxWidth(),
            iconRight = PhosphorIcons.Duotone.Hash,
            focusRequester = numberField.focusRequester,
            keyboardType = KeyboardType.Number,
            imeAction = ImeAction.Next,
            textFieldValue = numberField.textField.value,
            label = stringResource(TextKey.Number),
            errorText = numberField.error.value,
            onValueChanged = onValueChange,
            onFocusChange = onFocus
        )

        // Badge shown while the number is empty, meaning it will be assigned automatically
        if (numberField.textField.value.text.isBlank())
            // The badge overlays the text field at its end edge, shifted 18dp inward.
            Text(
                text = stringResource(TextKey.Automatic),
                modifier = Modifier
                    .offset(x = (-18).dp)
                    .background(
                        color = MaterialTheme.colorScheme.tertiaryContainer,
                        shape = CircleShape
                    )
                    .align(Alignment.CenterEnd)
                    .padding(horizontal = 10.dp, vertical = 1.dp),
                color = MaterialTheme.colorScheme.onTertiaryContainer,
                fontSize = 12.sp,
                textAlign = TextAlign.Center
            )
    }
}

 @Composable
private fun LazyGridItemScope.TransferDateItem(dateField: FieldStates, calendarType: CalendarType, transferHour: MutableState<Int>, transferMinute: MutableState<Int>) {
    val onChange = { it: TextFieldValue ->
        dateField.textField.value = it
        dateField.error.value = ""
    }
    val onFocus = { it: TextFieldValue ->
        dateField.textField.value = it.copy("")
        dateField.error.value = ""
    }
    val onSelectDate = { date: LocalDate ->
        val dateTimeString =
            date.toDateSlashString(calendarType)
        dateField.textField.value = dateField.textField.value.copy(
            text = dateTimeString,
            selection = TextRange(dateTimeString.length)
        )
        dateField.error.value = ""
    }
    val onSelectTime = { time: LocalTime ->
        transferHour.value = time.hour
        transferMinute.value = time.minute
        dateField.error.value = ""
    }
    CalendarPickerTextField(
        modifier = Modifier.fillMaxWidth(),
        focusRequester = dateField.focusRequester,
        textFieldValue = dateField.textField.value,
        label = stringResource(TextKey.Date),
        errorText = dateField.error.value,
        onValueChanged = onChange,
        onFocusChange = onFocus,
        onSelectDate = onSelectDate,
        onSelectTime = onSelectTime,
        imeAction = ImeAction.Done
    )
}
