/*
 * Every field has a default, so an empty instance reads as not owned, zero amount, all strings
 * null.
 */
package ru.torrinex.store

data class CheckoutResponse(
    val alreadyOwned: Boolean = false,
    val paymentUrl: String? = null,
    val amountRub: Int = 0,
    val appId: String? = null,
    val slug: String? = null,
    val message: String? = null
)
