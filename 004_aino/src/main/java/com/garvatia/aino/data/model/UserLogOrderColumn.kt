/*
 * Lists the user-log sort choices as OrderColumn values, giving each field an ascending and a
 * descending variant.
 */
package com.garvatia.aino.data.model

enum class UserLogOrderColumn : OrderColumn {
    ID_ASC,
    ID_DESC,
    DATE_ASC,
    DATE_DESC,
    USER_ASC,
    USER_DESC,
    OPERATION_ASC,
    OPERATION_DESC,
    TITLE_ASC,
    TITLE_DESC,
    DESCRIPTION_ASC,
    DESCRIPTION_DESC
}
