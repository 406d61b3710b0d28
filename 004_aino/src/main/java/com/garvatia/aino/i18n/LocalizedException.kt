package com.garvatia.aino.i18n

import com.garvatia.aino.data.model.Language
import kotlin.contracts.ExperimentalContracts
import kotlin.contracts.contract

/**
 * Checked argument failure whose message is translated by the UI that finally
 * presents it.
 */
class LocalizedException(
    override val textKey: TextKey,
    arguments: List<Any> = emptyList(),
    message: String = Strings.text(textKey, Language.EN, *arguments.toTypedArray()),
    cause: Throwable? = null
) : IllegalArgumentException(message, cause), LocalizedFailure {

    /**
     * The arguments are copied, so later changes to the caller's list do not change the rendered
     * text.
     */
    override val textArguments: List<Any> = arguments.toList()
}

/** Throws a key-backed exception instead of storing only one language's string in [Throwable.message]. */
@OptIn(ExperimentalContracts::class)
fun requireLocalized(
    value: Boolean,
    key: TextKey,
    vararg arguments: Any,
    diagnosticMessage: () -> String = { Strings.text(key, Language.EN, *arguments) }
) {
    // The contract lets the compiler treat value as true after a normal return, e.g. for smart
    // casts.
    contract { returns() implies value }
    if (!value) throw LocalizedException(key, arguments.toList(), diagnosticMessage())
}

/** Throws a key-backed [LocalizedStateException]. */
@OptIn(ExperimentalContracts::class)
fun checkLocalized(
    value: Boolean,
    key: TextKey,
    vararg arguments: Any,
    diagnosticMessage: () -> String = { Strings.text(key, Language.EN, *arguments) }
) {
    contract { returns() implies value }
    if (!value) throw LocalizedStateException(key, arguments.toList(), diagnosticMessage())
}

/** Throws a typed localized state failure without relying on Kotlin's untyped [error]. */
@OptIn(ExperimentalContracts::class)
fun errorLocalized(
    key: TextKey,
    vararg arguments: Any,
    diagnosticMessage: () -> String = { Strings.text(key, Language.EN, *arguments) }
): Nothing {
    contract { returns() implies false }
    throw LocalizedStateException(key, arguments.toList(), diagnosticMessage())
}

/**
 * Finds the nearest key-backed failure in the cause chain, looking at most 16 levels deep.
 */
fun Throwable.localizedText(language: Language): String {
    var current: Throwable? = this
    var depth = 0
    // Stops after 16 levels, so a very long or cyclic cause chain cannot loop forever.
    while (current != null && depth++ < 16) {
        if (current is LocalizedFailure) {
            return Strings.text(
                current.textKey,
                language,
                *current.textArguments.toTypedArray()
            )
        }
        // Treats an exception that lists itself as its own cause as the end of the chain.
        current = current.cause.takeIf { cause -> cause !== current }
    }
    // Falls back to the outermost throwable's message, not the last one visited.
    return message ?: toString()
}
