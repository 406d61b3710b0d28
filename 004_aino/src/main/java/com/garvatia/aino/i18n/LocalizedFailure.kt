package com.garvatia.aino.i18n

/** Failure carrying enough information to render user-facing text in every supported language. */
interface LocalizedFailure {
    /**
     * The key and arguments are kept, not rendered text, so the message can be rendered later in
     * any supported language.
     */
    val textKey: TextKey
    val textArguments: List<Any>
}
