/*
 * Gates app start behind a one-time consent. showDialog checks a saved flag and either runs the
 * given action at once or shows a dialog whose text embeds two tappable titles that open the
 * agreement and policy pages. Accepting saves the flag, dismisses the dialog and runs the action.
 * Declining dismisses it and finishes the host activity, so the action never runs.
 */
package com.elmemex.base

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import com.elmemex.base.util.SPUtil

//用户协议
class AgreementDialog private constructor(context: Context) : Dialog(context) {

    /**
     * The layout is set in init, not in onCreate, because showDialog wires the button listeners
     * before show() triggers onCreate; without it, findViewById would find no buttons.
     */
    init {
        setContentView(R.layout.dialog_agreement)
    }

    /**
     * The Dialog receiver lets callers call dismiss() directly inside the handler.
     */
    private fun setOnPositiveClick(unit: Dialog.() -> Unit) {
        findViewById<View>(R.id.yes).setOnClickListener { unit() }
    }

    private fun setOnNegativeClick(unit: Dialog.() -> Unit) {
        findViewById<View>(R.id.no).setOnClickListener { unit() }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val appName = context.applicationInfo.loadLabel(context.packageManager)
        //设置内容
        val userAgreement = SpannableString("《用户服务协议》")
        val privacyPolicy = SpannableString("《隐私政策》")
        // Each span runs from 0 to the title's length, so a tap anywhere on the bracketed title
        // opens its page.
        userAgreement.setSpan(object : ClickableSpan() {

            override fun onClick(widget: View) {
                WebViewActivity.goToUserAgreement(context)
            }
        }, 0, userAgreement.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        privacyPolicy.setSpan(object : ClickableSpan() {

            override fun onClick(widget: View) {
                WebViewActivity.goToPrivacyPolicy(context)
            }
        }, 0, privacyPolicy.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        val ssb = SpannableStringBuilder()
                .append("尊敬的用户欢迎使用“$appName“\n在您使用前请仔细阅读")
                .append(userAgreement)
                .append("和")
                .append(privacyPolicy)
                .append("其中定位权限需要定期使用以更新您当前的位置和海拔高度信息；我们将严格遵守您同意的各项条款使用您的信息,以便为您提供更好的服务。\n点击“同意”意味着您以阅读并同意。")
        findViewById<TextView>(R.id.agreementContent).apply {
            text = ssb
            // Without LinkMovementMethod, taps on the ClickableSpans would not reach onClick.
            movementMethod = LinkMovementMethod.getInstance()
        }
    }

    companion object {
        private const val AGREEMENT_KEY = AgreementActivity.key
        fun showDialog(activity: Activity, agreementAction: () -> Unit) {
            if (SPUtil.getInstance().getBoolean(AGREEMENT_KEY)) {
                agreementAction()
            } else {
                AgreementDialog(activity).apply {
                    // Because the dialog cannot be cancelled, the back key and outside taps cannot
                    // close it; the user must press one of the two buttons.
                    setCancelable(false)
                    setOnPositiveClick {
                        SPUtil.getInstance().putBoolean(AGREEMENT_KEY, true)
                        dismiss()
                        agreementAction()
                    }
                    setOnNegativeClick {
                        dismiss()
                        activity.finish()
                    }
                }.show()
            }
        }
    }
}
