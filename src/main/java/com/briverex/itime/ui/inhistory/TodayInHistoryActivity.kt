/*
 * Reuses the label-config layout, setting its title and filling its Compose view with the moments
 * from TodayInHistoryViewModel. The composable observes viewModel.moments starting from an empty
 * list, so the empty message shows until load, called at the end of onCreate, publishes a
 * non-empty result.
 */
package com.briverex.itime.ui.inhistory

import android.os.Bundle
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.databinding.DataBindingUtil
import com.briverex.itime.R
import com.briverex.itime.activity.BaseActivity
import com.briverex.itime.databinding.ActivityLabelConfigBinding
import org.joda.time.LocalDate
import org.koin.androidx.viewmodel.ext.android.viewModel

/** "Today in history": the moments that fell on this day in earlier years. */
class TodayInHistoryActivity : BaseActivity() {
    private val viewModel: TodayInHistoryViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding: ActivityLabelConfigBinding = DataBindingUtil.setContentView(this, R.layout.activity_label_config)
        binding.viewModel = viewModel
        binding.titleText.setText(R.string.today_in_history)
        binding.backImage.setOnClickListener { finish() }
        binding.composeView.setContent {
            val moments = viewModel.moments.observeAsState(emptyList()).value
            // The empty message and the list are emitted together. With no moments the LazyColumn
            // has no rows, so only the message is visible.
            if (moments.isEmpty()) {
                Text(stringResource(R.string.today_in_history_empty), Modifier.padding(16.dp))
            }
            LazyColumn {
                items(moments) { moment ->
                    Column(Modifier.padding(16.dp)) {
                        Text(moment.name)
                        // The year count is the current year minus the moment's year, so a moment
                        // from nine years back shows 9. The moment's date string is passed as the
                        // second format argument.
                        Text(stringResource(R.string.years_ago, LocalDate.now().year - moment.sourceSolarDate.year, moment.sourceSolarDate.toString()))
                    }
                }
            }
        }
        viewModel.load()
    }
}
