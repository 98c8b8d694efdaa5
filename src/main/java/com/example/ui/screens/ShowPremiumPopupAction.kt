/*
 * Action that first asks the view model to show the premium popup, then calls the upgrade callback
 * only when one was given.
 */
package com.example.ui.screens

import com.example.data.StreamingViewModel

internal class ShowPremiumPopupAction(
    private val viewModel: StreamingViewModel,
    private val onUpgradeVip: (() -> Unit)?,
) : () -> Unit {
    override fun invoke() {
        viewModel.showPremiumPopup()
        onUpgradeVip?.invoke()
    }
}
