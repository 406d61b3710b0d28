/*
 * Checks that Decimal amounts in AccountReviewAmountFilter travel as bare JSON numbers with every
 * digit kept, that quoted numbers also decode, and that a malformed one is rejected.
 */
package com.garvatia.aino.data.model

import io.github.kormium.decimal.Decimal
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith

class MoneySerializationTest {
    private val json = Json { ignoreUnknownKeys = true }

    @Test
    fun amountsCrossTheWireExactlyAsBareNumbers() {
        val filter = AccountReviewAmountFilter(
            column = AccountReviewAmountColumn.BALANCE_DEBIT,
            value = Decimal.parse("12345678901234567.89"),
            filterType = FilterType.BETWEEN,
        )
        val text = json.encodeToString(AccountReviewAmountFilter.serializer(), filter)
        // Nineteen significant digits, more than a double holds exactly, appear unrounded and
        // unquoted.
        assertEquals("""{"column":"BALANCE_DEBIT","value":12345678901234567.89,"filter_type":"BETWEEN"}""", text)
        assertEquals(filter, json.decodeFromString(AccountReviewAmountFilter.serializer(), text))
        val quoted = """{"column":"TURNOVER_CREDIT","value":"0.10","second_value":7}"""
        val decoded = json.decodeFromString(AccountReviewAmountFilter.serializer(), quoted)
        // The quoted "0.10" is expected to equal Decimal.parse("0.1"), and the missing filter_type
        // is accepted.
        assertEquals(Decimal.parse("0.1"), decoded.value)
        assertEquals(Decimal.of(7), decoded.secondValue)
    }

    @Test
    fun aMalformedAmountIsAFormatError() {
        assertFailsWith<SerializationException> {
            // A comma as the decimal separator makes the decode fail with SerializationException.
            json.decodeFromString(AccountReviewAmountFilter.serializer(), """{"column":"BALANCE_DEBIT","value":"12,5"}""")
        }
    }
}
