/*
 * Plain holder for a plan's name, price, period and feature list.
 */
package com.example.data

data class SubscriptionPlan(
    val id: String,
    val name: String,
    val price: String,
    val period: String,
    val features: List<String>
)
