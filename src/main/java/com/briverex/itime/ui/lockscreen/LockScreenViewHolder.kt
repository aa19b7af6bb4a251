/*
 * Looks up the four child views of a lock screen list item once, when the holder is created, so
 * binding code can reuse them. The !! makes construction fail at once if the layout lacks any of
 * these ids.
 */
package com.briverex.itime.ui.lockscreen

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.compose.runtime.internal.StabilityInferred
import androidx.recyclerview.widget.RecyclerView
import com.briverex.itime.R
import com.briverex.itime.ui.text.CountdownView

@StabilityInferred(parameters = 0)
class LockScreenViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

  val countdownView = itemView.findViewById<CountdownView>(R.id.countdown_view)!!
  val albumView = itemView.findViewById<ImageView>(R.id.iv_album)!!
  val nameView = itemView.findViewById<TextView>(R.id.tv_name)!!
  val dateView = itemView.findViewById<TextView>(R.id.tv_date)!!
}
