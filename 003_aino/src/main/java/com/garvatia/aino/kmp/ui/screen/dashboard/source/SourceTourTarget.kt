package com.garvatia.aino.kmp.ui.screen.dashboard.source

enum class SourceTourTarget(val gridIndex: Int?) {
    AccountingCode(0),
    Details(1),
    Default(2),
    /**
     * Save has no grid index, so gridIndex(...) returns null for it either way.
     */
    Save(null);

    /**
     * Built from the enum name, e.g. "source.Details". Renaming a constant changes its key.
     */
    val key: String get() = "source.${name}"

    // Grid position, shifted by one when a type selector is shown.
    fun gridIndex(hasTypeSelector: Boolean): Int? = gridIndex?.plus(if (hasTypeSelector) 1 else 0)
}
