package com.garvatia.aino.kmp.ui.model.columns

/** Print column ids to exclude: the last supplier column when the user cannot view suppliers. */
fun inventoryReportExcludedPrintColumnIds(canViewSupplier: Boolean): Set<Int> =
    if (canViewSupplier) {
        emptySet()
    } else {
        // requireNotNull throws if LastSupplier has no printId, so it must keep one.
        setOf(requireNotNull(InventoryReportColumn.LastSupplier.printId))
    }
