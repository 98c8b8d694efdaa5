/*
 * Makes the fastest measured instance preferred by passing its URL on.
 */
package com.example.data

internal fun StreamingViewModel.applyFastestInstance(fastest: InvidiousInstanceStatus) {
    selectPreferredInstance(fastest.url)
}
