/*
 * Defines three fixed backup kinds, each a plain constant with no data.
 */
package com.garvatia.aino.data.model

enum class BackupType {
    DAILY,  //daily backup
    USER,
    FINANCIAL
}
