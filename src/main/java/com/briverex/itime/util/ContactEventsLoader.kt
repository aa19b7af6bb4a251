/*
 * Reads contact event rows from the contacts provider, turns each date into a SimpleContact
 * holding a solar LocalDate and a solar or lunar flag, and asks for contacts permission.
 * loadContactEvents takes the cursor from queryEventCursor and parses each date first with
 * dateFormatter. If that fails and the text contains yearMarker, it tries
 * TimeUtils.parseLunarDate. Rows that neither parser can read are logged through UMCrash and
 * dropped. requestContactsPermission calls back only when the permission is granted.
 */
package com.briverex.itime.util

import android.app.Activity
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.provider.ContactsContract
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.ScreenUtils
import com.umeng.umcrash.UMCrash
import com.briverex.itime.util.ext.solarToLocalDate
import com.briverex.itime.util.ext.toLunar
import org.joda.time.LocalDate
import org.joda.time.format.DateTimeFormat
import org.joda.time.format.DateTimeFormatter
import org.joda.time.format.DateTimeFormatterBuilder

/**
 * 通讯录联系人事件读取工具：读取联系人事件日期、申请通讯录权限
 */
object ContactEventsLoader {

    const val CONTACT_TYPE_LUNAR = 4
    val yearMarker = "年"
    /**
     * The three patterns are optional and tried in order. A year-less value such as --03-15 gets
     * the year that was current when the formatter was first used, and lazy keeps that year for
     * the life of the process.
     */
    val dateFormatter: DateTimeFormatter by lazy {
        val now = LocalDate.now()
        DateTimeFormatterBuilder().appendOptional(DateTimeFormat.forPattern("yyyyMMdd").parser)
            .appendOptional(DateTimeFormat.forPattern("yyyy-MM-dd").parser)
            .appendOptional(DateTimeFormat.forPattern("--MM-dd").parser).toFormatter().withDefaultYear(now.year)
    }

    /**
     * Equality covers all four fields, so the set in loadContactEvents keeps one entry for
     * repeated rows with the same name, date and flags.
     */
    data class SimpleContact(
        var name: String,
        var solarDate: LocalDate,
        var dateType: Int = 0, //0阳历;1阴历
        var isChecked: Boolean = true
    ) {
        /**
         * For lunar entries, the stored solar date is converted back with toLunar for display.
         */
        fun formatDate(): String {
            return if (dateType == 1) solarDate.toLunar().toString() else solarDate.toString()
        }
    }

    private fun queryEventCursor(context: Context): Cursor? {
        val contentUri: Uri = ContactsContract.Data.CONTENT_URI
        val projection = arrayOf(
            ContactsContract.CommonDataKinds.Event.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Event.CONTACT_ID,
            ContactsContract.CommonDataKinds.Event.START_DATE,
            ContactsContract.CommonDataKinds.Event.TYPE
        )
        // The Data table holds every kind of contact data, so rows are limited to the event MIME
        // type.
        val selection = ContactsContract.Data.MIMETYPE + "= ?  "
        val args = arrayOf(ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE)
        return context.contentResolver.query(contentUri, projection, selection, args, null)
    }

    fun loadContactEvents(context: Context): HashSet<SimpleContact> {
        val events = HashSet<SimpleContact>()
        val cursor = queryEventCursor(context) ?: return events
        val indexDate = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Event.START_DATE)
        val indexName = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Event.DISPLAY_NAME)
        val indexType = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Event.TYPE)
        cursor.use { while (cursor.moveToNext()) {
            val name = cursor.getString(indexName)
            val date = cursor.getString(indexDate)
            val type = cursor.getInt(indexType)
            LogUtils.i("$date  $type")
            // Rows lacking a name or a date are skipped, which also keeps the later !! calls from
            // throwing.
            if (name.isNullOrEmpty() || date.isNullOrEmpty()) continue
            try {
                val localDate = dateFormatter.parseLocalDate(date)
                val contact = SimpleContact(name!!, localDate)
                // Here the TYPE column alone sets the lunar flag, and the parsed date is stored
                // unchanged.
                if (type == CONTACT_TYPE_LUNAR) {
                    contact.dateType = 1
                }
                events.add(contact)
            } catch (e: Exception) {
                // Dates the formatter cannot read are tried as lunar dates
                if (date!!.indexOf(yearMarker) != -1) {
                    try {
                        val solar = TimeUtils.parseLunarDate(date).solar
                        // The lunar result is stored as its solar day, so solarDate is solar
                        // whatever dateType says.
                        val localDate = solar.solarToLocalDate()
                        val contact = SimpleContact(name!!, localDate)
                        contact.dateType = 1
                        events.add(contact)
                    } catch (e: Exception) {
                        UMCrash.generateCustomLog("date:$date type:$type", "LUNAR_DATE_FORMAT")
                    }
                } else {
                    UMCrash.generateCustomLog("date:$date type:$type", "LUNAR_DATE_FORMAT")
                }
            }
        } }
        return events
    }

    class ContactPermissionListener(
        private val onGranted: () -> Unit
    ) : PermissionUtils.FullCallback {
        /**
         * Only a grant reaches the caller. A denial is just logged, and onGranted never runs.
         */
        override fun onGranted(permissionsGranted: List<String>) {
            onGranted()
        }

        override fun onDenied(permissionsDeniedForever: List<String>, permissionsDenied: List<String>) {
            LogUtils.d(permissionsDeniedForever, permissionsDenied)
        }
    }

    fun requestContactsPermission(
        onGranted: () -> Unit
    ) {
        // The theme hook puts the library's permission activity into full screen.
        PermissionUtils.permission("CONTACTS")
            .callback(ContactPermissionListener(onGranted))
            .theme { setUpPermissionActivity(it) }
            .request()
    }

    private fun setUpPermissionActivity(activity: Activity) {
        ScreenUtils.setFullScreen(activity)
    }
}
