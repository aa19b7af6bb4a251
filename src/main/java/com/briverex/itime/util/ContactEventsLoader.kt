package com.briverex.itime.util

import android.app.Activity
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.provider.ContactsContract
import com.blankj.utilcode.util.c1_2
import com.blankj.utilcode.util.k0_2
import com.blankj.utilcode.util.s0_2
import com.umeng.umcrash.UMCrash
import com.briverex.itime.util.ext.solarToLocalDate
import com.briverex.itime.util.ext.toLunar
import org.joda.time.t_2
import org.joda.time.format.a_2
import org.joda.time.format.b_2
import org.joda.time.format.c

/**
 * 通讯录联系人事件读取工具：读取联系人事件日期、申请通讯录权限
 */
object ContactEventsLoader {

    /**
     * Event TYPE value treated as lunar: such rows get dateType 1 even when their date text parses
     * directly.
     */
    const val CONTACT_TYPE_LUNAR = 4
    /**
     * Only unparsable dates containing this character are retried as lunar text.
     */
    val yearMarker = "年"
    /**
     * Built lazily, so now.year is read once on first use and not again for each parse. Accepted
     * patterns: yyyyMMdd, yyyy-MM-dd and the year-less --MM-dd.
     */
    val dateFormatter: b_2 by lazy {
        val now = t_2.J0()
        c().K(a_2.f("yyyyMMdd").e())
            .K(a_2.f("yyyy-MM-dd").e())
            .K(a_2.f("--MM-dd").e()).u0().O(now.year)
    }

    /**
     * As a data class, equality covers all four fields, so the HashSet drops a row only when name,
     * date, type and isChecked all match.
     */
    data class SimpleContact(
        var name: String,
        var solarDate: t_2,
        var dateType: Int = 0, //0阳历;1阴历
        var isChecked: Boolean = true
    ) {
        /**
         * dateType 1 renders through toLunar; any other value uses the solar date's own text.
         */
        fun formatDate(): String {
            return if (dateType == 1) toLunar(solarDate).toString() else solarDate.toString()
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
        val selection = ContactsContract.Data.MIMETYPE + "= ?  "
        val args = arrayOf(ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE)
        return context.contentResolver.query(contentUri, projection, selection, args, null)
    }

    fun loadContactEvents(context: Context): HashSet<SimpleContact> {
        val events = HashSet<SimpleContact>()
        // A null cursor yields an empty set, not an error.
        val cursor = queryEventCursor(context) ?: return events
        val indexDate = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Event.START_DATE)
        val indexName = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Event.DISPLAY_NAME)
        val indexTyPe = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Event.TYPE)
        while (cursor.moveToNext()) {
            val name = cursor.getString(indexName)
            val date = cursor.getString(indexDate)
            val type = cursor.getInt(indexTyPe)
            k0_2.F("$date  $type")
            // Rows lacking a name or a date are skipped silently.
            if (name.isNullOrEmpty() || date.isNullOrEmpty()) continue
            try {
                val localDate = dateFormatter.p(date)
                val contact = SimpleContact(name!!, localDate)
                // dateType is set before add because it takes part in the hash; changing it after
                // insertion would strand the entry.
                if (type == CONTACT_TYPE_LUNAR) {
                    contact.dateType = 1
                }
                events.add(contact)
            } catch (e: Exception) {
                // Dates the formatter cannot read are tried as lunar dates
                if (date!!.indexOf(yearMarker) != -1) {
                    // The lunar text is converted to a solar date, and dateType 1 keeps it
                    // displayed as lunar.
                    try {
                        val solar = LunarDateUtils.parseLunarDate(date).g2()
                        val localDate = solarToLocalDate(solar)
                        val contact = SimpleContact(name!!, localDate)
                        contact.dateType = 1
                        events.add(contact)
                    } catch (e: Exception) {
                        // An unreadable lunar text is logged with its raw date and type, and the
                        // row is dropped.
                        UMCrash.generateCustomLog("date:$date type:$type", "LUNAR_DATE_FORMAT")
                    }
                } else {
                    // Dates without the year marker are logged and dropped as well.
                    UMCrash.generateCustomLog("date:$date type:$type", "LUNAR_DATE_FORMAT")
                }
            }
        }
        return events
    }

    class ContactPermissionListener(
        private val onGranted: () -> Unit
    ) : s0_2.b_2 {
        override fun a(permissionsGranted: List<String>) {
            onGranted()
        }

        override fun b(permissionsDeniedForever: List<String>, permissionsDenied: List<String>) {
            k0_2.l(permissionsDeniedForever, permissionsDenied)
        }
    }

    fun requestContactsPermission(
        onGranted: () -> Unit
    ) {
        s0_2.E("CONTACTS")
            .q(ContactPermissionListener(onGranted))
            .Q { setUpPermissionActivity(it) }
            .I()
    }

    private fun setUpPermissionActivity(activity: Activity) {
        c1_2.u(activity)
    }
}
