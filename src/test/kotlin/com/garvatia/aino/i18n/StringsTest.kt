/*
 * Checks three things. Strings.text looks a key up in the table of the language asked for.
 * formatLocalizedString fills positional placeholders. localizedText renders a LocalizedException
 * even when it is wrapped as another exception's cause.
 */
package com.garvatia.aino.i18n

import com.garvatia.aino.data.model.Language
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith

class StringsTest {
    @Test
    fun looksUpEachLanguageInItsOwnTable() {
        assertEquals("A4", Strings.text(TextKey.a4, Language.EN))
        assertEquals(
            "Transactions for contact \"a\" were merged with contact \"b\".",
            Strings.text(TextKey.contact_merge_details, Language.EN, "a", "b"),
        )
        assertEquals(
            "تراکنش‌های طرف حساب «a» با طرف حساب «b» ادغام شد.",
            Strings.text(TextKey.contact_merge_details, Language.FA, "a", "b"),
        )
        // An unknown key raises IllegalArgumentException instead of returning a fallback text.
        assertFailsWith<IllegalArgumentException> { Strings.text("no_such_key", Language.EN) }
    }

    @Test
    fun formatsPositionalArgumentsAndRejectsMissingOnes() {
        // %2$s takes the second argument, so "a", "b" gives "b/a".
        assertEquals("b/a", formatLocalizedString("%2\$s/%1\$s", "a", "b"))
        // Arguments that no placeholder uses, here "unused", are ignored.
        assertEquals("7 of 9", formatLocalizedString("%1\$d of %2\$d", 7, 9, "unused"))
        // A placeholder naming an argument that was not passed raises IllegalArgumentException.
        assertFailsWith<IllegalArgumentException> { formatLocalizedString("%2\$s", "a") }
    }

    @Test
    fun localizedFailureRendersInTheAskedLanguage() {
        // The LocalizedException is only the cause, yet localizedText still renders its key and
        // arguments.
        val failure = RuntimeException(LocalizedException(TextKey.contact_merge_details, listOf("a", "b")))
        assertEquals(
            "Transactions for contact \"a\" were merged with contact \"b\".",
            failure.localizedText(Language.EN),
        )
    }
}
