/*
 * Contact sort orders, with each column offered ascending and then descending.
 */
package com.garvatia.aino.data.model

enum class ContactOrderColumn : OrderColumn {
    /**
     * Ordinals match the trailing comments: ascending entries are even and each descending entry
     * is the next odd number, so inserting or reordering entries shifts every later ordinal.
     */
    ID_ASC, //0
    ID_DESC, //1
    ACCOUNTING_CODE_ASC, //2
    ACCOUNTING_CODE_DESC, //3
    GROUP_ASC, //4
    GROUP_DESC, //5
    NICKNAME_ASC, //6
    NICKNAME_DESC, //7
    COMPANY_ASC, //8
    COMPANY_DESC, //9
    BALANCE_ASC, //10
    BALANCE_DESC, //11
    PROVINCE_ASC, //12
    PROVINCE_DESC, //13
    CITY_ASC, //14
    CITY_DESC, //15
    MOBILE_ASC, //16
    MOBILE_DESC, //17
    PHONE_ASC, //18
    PHONE_DESC, //19
    NATIONAL_ID_ASC, //20
    NATIONAL_ID_DESC, //21
    ECONOMIC_CODE_ASC, //22
    ECONOMIC_CODE_DESC, //23
    REGISTRATION_NUMBER_ASC, //24
    REGISTRATION_NUMBER_DESC //25
}
