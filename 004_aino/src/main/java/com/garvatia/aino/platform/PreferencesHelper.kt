/*
 * Stores and reads string and long values by key in a Preferences DataStore, as flows and suspend
 * calls or as blocking wrappers built on runBlocking. Reads map the data flow to the stored value,
 * or to the given default when the key is absent. Blocking reads take only the first emitted
 * snapshot. Writes go through edit, so the values set in one call are saved together.
 */
package com.garvatia.aino.platform

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.edit
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.runBlocking

class PreferencesHelper(private val preferences: DataStore<Preferences>) {

    internal var isSharedWithOtherTabs: Boolean = false
        private set

    /**
     * Blocks the calling thread until one snapshot is read; with the key absent and default "x",
     * this returns "x".
     */
    fun getBlockingString(key: String, default: String = ""): String = runBlocking {
        getString(key, default).first()
    }

    fun getString(key: String, default: String = ""): Flow<String> =
        preferences.data.map { it[stringPreferencesKey(key)] ?: default }

    suspend fun setString(key: String, value: String) {
        preferences.edit { it[stringPreferencesKey(key)] = value }
    }

    fun setBlockingString(
        key: String,
        value: String
    ) = runBlocking {
        setString(key, value)
    }

    fun getLong(key: String, default: Long = 0L): Flow<Long> =
        preferences.data.map { it[longPreferencesKey(key)] ?: default }

    fun getBlockingLong(key: String, default: Long = 0L): Long = runBlocking {
        getLong(key, default).first()
    }

    suspend fun setLong(key: String, value: Long) {
        preferences.edit { it[longPreferencesKey(key)] = value }
    }

    fun setBlockingLong(
        key: String,
        value: Long
    ) = runBlocking {
        setLong(key, value)
    }

    /**
     * Both maps are applied in one edit transaction, so all of the values are saved or none are;
     * an edit still runs when both maps are empty.
     */
    suspend fun setValues(
        stringValues: Map<String, String>,
        longValues: Map<String, Long>
    ) {
        preferences.edit {
            stringValues.forEach { (key, value) ->
                it[stringPreferencesKey(key)] = value
            }
            longValues.forEach { (key, value) ->
                it[longPreferencesKey(key)] = value
            }
        }
    }

    fun setBlockingValues(
        stringValues: Map<String, String>,
        longValues: Map<String, Long>
    ) = runBlocking {
        setValues(stringValues, longValues)
    }

    /**
     * The flow is cold, so nothing is written until it is collected; it emits true once, only
     * after the edit finishes, and if the edit throws, the flow fails rather than emitting.
     */
    fun setString(vararg value: Pair<String, String>): Flow<Boolean> = flow {
        preferences.edit {
            value.forEach(action = { (key, value) ->
                it[stringPreferencesKey(key)] = value
            })
        }
        emit(true)
    }.flowOn(DIO)

    /**
     * Performs the same write as the vararg flow version, but blocks the caller and returns
     * nothing.
     */
    fun setBlockingString(vararg value: Pair<String, String>) {
        runBlocking {
            preferences.edit {
                value.forEach(action = { (key, value) ->
                    it[stringPreferencesKey(key)] = value
                })
            }
        }
    }

    /**
     * Clears every key in this DataStore, not just those written through this class, and blocks
     * until the clear finishes.
     */
    fun removeAll() {
        runBlocking {
            preferences.edit {
                it.clear()
            }
        }
    }
}
