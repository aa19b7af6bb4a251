// Stand-in for the version-check library's ALog (minified `i1.a_2`): its error log.
package i1

import android.util.Log

object a_2 {
    @JvmStatic fun a(msg: String) {
        Log.e("ALog", msg)
    }
}
