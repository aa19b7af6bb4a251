/*
 * Shows a Compose screen for picking contact birthdays to import. The activity sets the UI first,
 * then asks for the contacts permission and calls the view model's load only from that request's
 * callback. BirthdayImportUI wraps the screen in the app theme and a scaffold whose back action
 * finishes the hosting activity. Contact rows and action buttons are small reusable pieces that
 * take their click handlers from the caller.
 */
package com.briverex.itime.activity

import android.app.Activity
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.briverex.itime.composable.AppTheme
import com.briverex.itime.composable.Clickable
import com.briverex.itime.composable.ClickableSurface
import com.briverex.itime.composable.TextCaption
import com.briverex.itime.composable.textSubTitle
import com.briverex.itime.composable.textTitle
import com.briverex.itime.util.ContactEventsLoader
import com.briverex.itime.util.ContactEventsLoader.SimpleContact

@Composable
fun BirthdayImportUI(vm: BirthdayImportModel) {
    // The cast requires the composable to be hosted directly by an Activity; any other context
    // type would throw ClassCastException.
    val activity = LocalContext.current as Activity
    AppTheme {
        // BirthdayImportContent(vm, activity) returns a function that is then invoked with the
        // scaffold padding, so the content can inset itself below the top bar.
        Scaffold(
            topBar = { BirthdayImportTopBar(onBack = { activity.finish() }) },
            content = { padding -> BirthdayImportContent(vm, activity)(padding) })
    }
}

@Composable
fun ContactBirthdayItem(contact: SimpleContact, onClick: () -> Unit) {
    ClickableSurface(onClick = onClick) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(
                modifier = Modifier.weight(1f),
                horizontalAlignment = Alignment.Start
            ) {
                textTitle(contact.name)
                Spacer(modifier = Modifier.size(2.dp))
                textSubTitle(text = contact.formatDate(), weight = FontWeight.Normal)
            }
            // onCheckedChange is null, so the checkbox only displays state; toggling goes through
            // the surface's onClick, making the whole row one touch target.
            Checkbox(checked = contact.isChecked, onCheckedChange = null)
        }
    }
}

@Composable
fun ActionButton(iconRes: Int, title: String, onClick: () -> Unit) {
    Clickable(onClick = onClick) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Icon(
                painter = painterResource(id = iconRes),
                contentDescription = "",
                tint = MaterialTheme.colorScheme.onPrimary
            )
            TextCaption(text = title, color = MaterialTheme.colorScheme.onPrimary)
        }
    }
}

/** Lists the contacts' birthdays (after the contacts permission) to import them as birthday moments. */
class BirthdayImportActivity : BaseActivity() {
    /**
     * Obtained through viewModels(), so the same instance survives configuration changes and is
     * shared by the UI and the load callback.
     */
    private val vm: BirthdayImportModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { BirthdayImportUI(vm) }
        // This comes after setContent, so the UI already exists when the permission flow starts.
        ContactEventsLoader.requestContactsPermission { vm.load(this) }
    }
}
