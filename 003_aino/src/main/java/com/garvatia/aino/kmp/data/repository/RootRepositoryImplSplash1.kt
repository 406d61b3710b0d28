package com.garvatia.aino.kmp.data.repository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/** Flow behind `RootRepositoryImpl.splash`; emits `true` once. */
fun rootRepositoryImplSplash1(): Flow<Boolean> = flow {
    // Emits a single value, then the flow completes; collectors never see false.
    emit(true)
}
