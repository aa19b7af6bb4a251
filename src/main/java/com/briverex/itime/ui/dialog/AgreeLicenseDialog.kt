/*
 * Shows a license agreement dialog that the user cannot dismiss with the back key or by touching
 * outside it. The agree and disagree buttons pass the choice to the listener and close the dialog.
 * Two other buttons open WebActivity with a URL and title from string resources. The license text
 * is rebuilt so its links draw without underlines.
 */
package com.briverex.itime.ui.dialog

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.TextPaint
import android.text.style.URLSpan
import android.view.LayoutInflater
import android.widget.TextView
import com.briverex.itime.R
import com.briverex.itime.activity.WebActivity
import com.briverex.itime.databinding.DialogAgreeLicenseBinding

class AgreeLicenseDialog(context: Context, val listener: AgreeLicenseListener?) :
    Dialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = DialogAgreeLicenseBinding.inflate(LayoutInflater.from(context))
        setContentView(binding.root)
        // With back press and outside touches blocked, the two result buttons are the only places
        // where this class calls onResult.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        replaceUrlSpans(binding.txtViewLicense)
        binding.btnAgree.setOnClickListener {
            listener?.onResult(true)
            dismiss()
        }
        binding.btnDisagree.setOnClickListener {
            listener?.onResult(false)
            dismiss()
        }
        // The policy and privacy buttons leave the dialog open, so after returning from
        // WebActivity the user still has to agree or disagree.
        binding.btnUserPolicy.setOnClickListener {
            val intent = Intent(context, WebActivity::class.java).apply {
                putExtra(WebActivity.URL, context.getString(R.string.url_agreement))
                putExtra(WebActivity.TITLE, context.getString(R.string.user_policy))
            }
            context.startActivity(intent)
        }
        binding.btnPrivacy.setOnClickListener {
            val intent = Intent(context, WebActivity::class.java).apply {
                putExtra(WebActivity.URL, context.getString(R.string.url_privacy))
                putExtra(WebActivity.TITLE, context.getString(R.string.privacy))
            }
            context.startActivity(intent)
        }
    }

    /**
     * Copies the view's text into a SpannableString and replaces each URLSpan with one that has
     * the same URL and range. It then sets the copy back on the view; text without URLSpans is
     * only copied.
     */
    private fun replaceUrlSpans(view: TextView) {
        val text: CharSequence = view.text
        val string = SpannableString(text)
        val spans: Array<URLSpan> = string.getSpans(0, string.length, URLSpan::class.java)
        for (span in spans) {
            val start: Int = string.getSpanStart(span)
            val end: Int = string.getSpanEnd(span)
            string.removeSpan(span)
            // 包装一层 URLSpan 用来去掉下划线
            string.setSpan(URLSpanNoUnderline(span.url), start, end, 0)
        }
        view.text = string
    }

    private inner class URLSpanNoUnderline(url: String) : URLSpan(url) {
        /**
         * The super call applies the link colour and underline, and the underline is then turned
         * off; clicks still go through URLSpan's own onClick.
         */
        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.isUnderlineText = false
        }
    }


    /**
     * Receives true from the agree button and false from the disagree button, just before the
     * dialog is dismissed.
     */
    interface AgreeLicenseListener {
        fun onResult(agree: Boolean)
    }


}
