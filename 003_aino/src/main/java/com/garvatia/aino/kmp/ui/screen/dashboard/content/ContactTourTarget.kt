package com.garvatia.aino.kmp.ui.screen.dashboard.content

/**
 * Per-screen onboarding tour targets for `ContactScreen`.
 *
 * The grid columns + the Save button. `gridIndex` maps each case to a
 * column index in the grid; `null` means the target is not part of the grid.
 */
enum class ContactTourTarget(val gridIndex: Int?) {
    AccountingCode(0),
    Nickname(1),
    Group(2),
    Title(3),
    /**
     * Grid columns 4 and 5 have no tour step; Company points at column 6.
     */
    Company(6),
    Save(null);

    val key: String get() = "contact.$name"
}
