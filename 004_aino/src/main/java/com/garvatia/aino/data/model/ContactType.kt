/*
 * Lists the four contact categories: customers, suppliers, employees and shareholders.
 */
package com.garvatia.aino.data.model

enum class ContactType {
    CUSTOMERS, SUPPLIERS, EMPLOYEES, SHAREHOLDERS;
}
