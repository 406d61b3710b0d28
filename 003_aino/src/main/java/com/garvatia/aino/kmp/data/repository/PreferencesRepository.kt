/*
 * Declares an empty class with no constructor parameters, members or behavior.
 */
package com.garvatia.aino.kmp.data.repository

class PreferencesRepository
