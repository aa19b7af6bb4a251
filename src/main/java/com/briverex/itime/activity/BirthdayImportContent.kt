/*
 * Draws a birthday import screen: the model's birthday list, or an empty-state image and subtitle,
 * above a bottom bar. The bar holds three pill-styled action buttons and a confirm button. Each
 * composition reads model.getBirthdays() to choose between the list and the empty state. Every
 * click handler is built by a helper from the model, and the confirm handler also receives the
 * activity. The class is called like a function with padding from the enclosing layout, such as a
 * scaffold's inner padding.
 */
package com.briverex.itime.activity

import android.app.Activity
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.briverex.itime.R
import com.briverex.itime.composable.textSubTitle

/**
 * Keeps the model and activity as fields so invoke can be used like a composable function, e.g.
 * content(innerPadding).
 */
class BirthdayImportContent(
    private val model: BirthdayImportModel,
    private val activity: Activity
) {

    @Composable
    operator fun invoke(innerPadding: PaddingValues) {

        // innerPadding is applied first and the 16dp after it, so content is inset by both
        // amounts.
        Column(
            modifier = Modifier
                .padding(innerPadding)
                .padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Both branches use weight(1f), so the list or the empty state takes all the height
            // left after the bottom row, keeping that row pinned to the bottom.
            if (model.getBirthdays().isNotEmpty()) {
                LazyColumn(
                    Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(16.dp),
                ) {
                    // The model is passed into the lazy list scope, which builds the list items.
                    birthdayListContent(model)
                }
            } else {
                Column(
                    Modifier
                        .weight(1f)
                        .fillMaxWidth(),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Image(
                        painter = painterResource(id = R.drawable.box),
                        contentDescription = "",
                        modifier = Modifier.size(150.dp)
                    )
                    // Keeps a small gap between the image and the subtitle.
                    Spacer(Modifier.size(4.dp))
                    textSubTitle(text = "没找到联系人生日数据")
                }
            }
            // Separates the list or empty state from the bottom row by 8dp.
            Spacer(Modifier.size(8.dp))
            // bottom buttons
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {

                // weight(1f) gives this bar the row width left after the spacer and the FAB.
                // RoundedCornerShape(50) means 50 percent, so at 56dp height each end is a full
                // half circle.
                Row(
                    modifier = Modifier
                        .weight(1f)
                        .height(56.dp)
                        .background(
                            MaterialTheme.colorScheme.primary,
                            RoundedCornerShape(50)
                        ),
                    horizontalArrangement = Arrangement.SpaceEvenly,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Each ActionButton takes an icon resource, a localized label and a handler
                    // built from the model.
                    ActionButton(
                        R.drawable.ic_order_bool_ascending_variant,
                        stringResource(id = R.string.check_all),
                        checkAllAction(model)
                    )
                    ActionButton(
                        R.drawable.ic_calendar_text_outline,
                        stringResource(id = R.string.convert_lunar),
                        convertLunarAction(model)
                    )
                    ActionButton(
                        R.drawable.ic_delete_outline,
                        stringResource(id = R.string.remove_duplicate),
                        removeDuplicateAction(model)
                    )
                }
                Spacer(Modifier.size(16.dp))

                // onClick expects a function with no arguments, so fabAction returns that handler;
                // unlike the other handlers, it is also given the activity.
                FloatingActionButton(onClick = fabAction(model, activity)) {
                    Icon(Icons.Filled.Check, contentDescription = null)
                }
            }
        }

    }
}
