/*
 * Works out which source types the access profile may save, edit or delete, and which type comes
 * first. Each type and action maps to a fixed permission key string. The allowed-type functions
 * check those keys against `accessProfile.hasPermission` in the BANK, CASH, WALLET order.
 * `firstAllowedSourceType` then takes the first allowed type from that same order.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.source

import com.garvatia.aino.data.model.BusinessAccessProfileResponse
import com.garvatia.aino.data.model.SourceType

/**
 * This order controls the edit and delete filters as well as the save filter, and also the
 * first-type choice. A type missing from this list is never returned.
 */
val sourceTypeSaveOrder = listOf(
    SourceType.BANK,
    SourceType.CASH,
    SourceType.WALLET,
)

fun SourceType.savePermissionKey(): String =
    when (this) {
        SourceType.BANK -> "bank.save"
        SourceType.CASH -> "cash.save"
        // Wallet keys use the `petty_cash` prefix, not `wallet`, so renaming the enum does not
        // change the key strings.
        SourceType.WALLET -> "petty_cash.save"
    }

fun SourceType.editPermissionKey(): String =
    when (this) {
        SourceType.BANK -> "bank.edit"
        SourceType.CASH -> "cash.edit"
        SourceType.WALLET -> "petty_cash.edit"
    }

fun SourceType.deletePermissionKey(): String =
    when (this) {
        SourceType.BANK -> "bank.delete"
        SourceType.CASH -> "cash.delete"
        SourceType.WALLET -> "petty_cash.delete"
    }

fun SourceType.printPermissionKey(): String =
    when (this) {
        SourceType.BANK -> "bank.print"
        SourceType.CASH -> "cash.print"
        SourceType.WALLET -> "petty_cash.print"
    }

fun SourceType.excelPermissionKey(): String =
    when (this) {
        SourceType.BANK -> "bank.excel"
        SourceType.CASH -> "cash.excel"
        SourceType.WALLET -> "petty_cash.excel"
    }

/**
 * `filterTo(linkedSetOf())` keeps the list order. For example, a profile with only `cash.save` and
 * `petty_cash.save` yields {CASH, WALLET}.
 */
fun allowedSourceSaveTypes(accessProfile: BusinessAccessProfileResponse): Set<SourceType> =
    sourceTypeSaveOrder
        .filterTo(linkedSetOf()) { accessProfile.hasPermission(it.savePermissionKey()) }

fun allowedSourceEditTypes(accessProfile: BusinessAccessProfileResponse): Set<SourceType> =
    sourceTypeSaveOrder
        .filterTo(linkedSetOf()) { accessProfile.hasPermission(it.editPermissionKey()) }

fun allowedSourceDeleteTypes(accessProfile: BusinessAccessProfileResponse): Set<SourceType> =
    sourceTypeSaveOrder
        .filterTo(linkedSetOf()) { accessProfile.hasPermission(it.deletePermissionKey()) }

/**
 * Scans the fixed order, not the set, so {WALLET, CASH} gives CASH. An empty set gives null.
 */
fun firstAllowedSourceType(allowedSourceTypes: Set<SourceType>): SourceType? =
    sourceTypeSaveOrder.firstOrNull { it in allowedSourceTypes }
