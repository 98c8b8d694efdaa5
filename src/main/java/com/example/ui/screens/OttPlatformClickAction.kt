/*
 * Zero-argument click callback that passes its captured platform item to onPlatformClick when
 * invoked.
 */
package com.example.ui.screens

internal class OttPlatformClickAction(
    private val onPlatformClick: (OttPlatformItem) -> Unit,
    private val plat: OttPlatformItem
) : Function0<Unit> {
    override fun invoke() {
        onPlatformClick(plat)
    }
}
