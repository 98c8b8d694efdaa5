/*
 * Opens a series by selecting it in the view model and switching to the home tab, then hides the
 * dialog held by showMyListDialogState and toasts the title.
 */
package com.example.ui.screens

import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.example.data.MainTab
import com.example.data.Series
import com.example.data.StreamingViewModel

class PlaySeriesAction(
    private val viewModel: StreamingViewModel,
    private val series: Series,
    private val context: android.content.Context,
    private val isBn: Boolean,
    private val showMyListDialogState: MutableState<Boolean>
) : Function0<Unit> {

    override fun invoke() {
        viewModel.selectSeries(series);
        viewModel.selectTab(MainTab.HOME);
        showMyListDialogState.value = false;
        // With isBn false and title Night Train, the toast reads Opening Series: Night Train.
        val prefix = if (isBn) "সিরিজ খোলা হচ্ছে: " else "Opening Series: ";
        Toast.makeText(context, "$prefix${series.title}", Toast.LENGTH_SHORT).show()
    }
}
