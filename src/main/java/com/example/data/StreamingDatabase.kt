package com.example.data

/** Seed catalogue FirestoreDAL writes into empty collections; the tree holds no seed titles, so the lists start empty. */
object StreamingDatabase {
    val subscriptionPlans: List<SubscriptionPlan> = emptyList()
    val movies: List<Movie> = emptyList()
    val series: List<Series> = emptyList()
    val channels: List<LiveChannel> = emptyList()
}
