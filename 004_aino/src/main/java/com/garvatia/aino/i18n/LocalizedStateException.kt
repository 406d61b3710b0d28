/*
 * A state failure that keeps its text key and arguments so it can be translated later. Its default
 * message is the English text.
 */
package com.garvatia.aino.i18n

import com.garvatia.aino.data.model.Language

class LocalizedStateException(
    override val textKey: TextKey,
    arguments: List<Any> = emptyList(),
    message: String = Strings.text(textKey, Language.EN, *arguments.toTypedArray())
) : IllegalStateException(message), LocalizedFailure {

    /**
     * toList copies the caller's list, so later changes to that list don't affect the stored
     * arguments.
     */
    override val textArguments: List<Any> = arguments.toList()
}
