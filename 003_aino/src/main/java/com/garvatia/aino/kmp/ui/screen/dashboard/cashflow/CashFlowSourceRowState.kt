/*
 * Holds the editable state of one cash-flow source row, with each field its own Compose state so
 * that edits recompose only what reads them.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.cashflow

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.garvatia.aino.data.model.DetailType
import com.garvatia.aino.kmp.ui.component.FieldStates

/**
 * The fixed id tells rows apart, while persistedId starts null; account and contact ids start
 * null, names and errors start empty, and amount starts at "0".
 */
internal data class CashFlowSourceRowState(
    val id: Long,
    val persistedId: MutableState<Long?> = mutableStateOf(null),
    val accountId: MutableState<Long?> = mutableStateOf(null),
    val accountName: MutableState<String> = mutableStateOf(""),
    val accountDetailType: MutableState<DetailType?> = mutableStateOf(null),
    val accountError: MutableState<String> = mutableStateOf(""),
    val contactId: MutableState<Long?> = mutableStateOf(null),
    val contactName: MutableState<String> = mutableStateOf(""),
    val contactError: MutableState<String> = mutableStateOf(""),
    val amount: FieldStates = operationField("0"),
    val description: FieldStates = operationField(),
)
