package com.galmerel.mbscommon

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

class ShareDialogFragment : BaseDialogFragment() {
    override val layoutId: Int = R.layout.dialog_share

    override fun onStart() {
        super.onStart()
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val contactEmail = arguments?.getString("contact_email") ?: "support@developer.example"
        val emailSubject = arguments?.getString("email_subject") ?: ""
        val shareChooserTitle = arguments?.getString("share_chooser_title") ?: ""
        val shareSubject = arguments?.getString("share_subject") ?: ""
        val shareText = arguments?.getString("share_text") ?: ""
        val appUrl = arguments?.getString("app_url") ?: ""
        val appText = arguments?.getString("app_text") ?: ""
        val appImageResId = arguments?.getInt("app_image_res_id") ?: 0

        view.findViewById<TextView>(R.id.shareText).text = "\"$shareText\""

        view.findViewById<View>(R.id.moreItemsWrapper).show(appUrl.isNotEmpty()
                                                                    && appText.isNotEmpty()
                                                                    && appImageResId != 0)

        if (appUrl.isNotEmpty() && appText.isNotEmpty() && appImageResId != 0) {
            view.findViewById<TextView>(R.id.visitAppText).text = appText
            view.findViewById<ImageView>(R.id.visitAppImage).setImageResource(appImageResId)
        }

        fun View.setOnShareClickListener(action: View.() -> Unit) = setOnClickListener(action)

        arrayOf(
            view.findViewById<View>(R.id.facebookButton),
            view.findViewById<View>(R.id.instagramButton),
            view.findViewById<View>(R.id.emailButton),
            view.findViewById<View>(R.id.emailLink),
            view.findViewById<View>(R.id.shareButton),
            view.findViewById<View>(R.id.shareText),
            view.findViewById<View>(R.id.visitAppImage),
            view.findViewById<View>(R.id.visitAppText),
            view.findViewById<View>(R.id.websiteButton),
            view.findViewById<View>(R.id.websiteLink),
            view.findViewById<View>(R.id.storeButton),
            view.findViewById<View>(R.id.closeButton)
        ).forEach {
            it.setOnShareClickListener {
                when (id) {
                    R.id.facebookButton -> openUrl("".decodeFromBase64())

                    R.id.instagramButton -> openUrl("".decodeFromBase64())

                    R.id.emailButton,
                    R.id.emailLink -> openEmail(contactEmail, emailSubject)

                    R.id.shareButton,
                    R.id.shareText -> this@ShareDialogFragment.shareText(shareChooserTitle, shareSubject, shareText)

                    R.id.visitAppImage,
                    R.id.visitAppText -> openUrl(appUrl)

                    R.id.websiteButton,
                    R.id.websiteLink -> openUrl("https://www.developer.example/")

                    R.id.storeButton -> when ("google") {
                        "google" -> openUrl("".decodeFromBase64())
                        else -> when (LocaleHelper.getPrimaryLocale(requireContext()).language) {
                            "de" -> openUrl("".decodeFromBase64())
                            else -> openUrl("".decodeFromBase64())
                        }
                    }

                    R.id.closeButton -> dismiss()
                }
            }
        }
    }
}
