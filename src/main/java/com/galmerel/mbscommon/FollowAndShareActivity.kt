/*
 * Host activity that copies contact and share details from its launching intent into a
 * ShareDialogFragment, adds that fragment to the container, and finishes when it is destroyed.
 * Absent string extras become empty strings, except the contact email, which has a built-in
 * fallback. A missing image id becomes 0.
 */
package com.galmerel.mbscommon

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

class FollowAndShareActivity : BaseActivity() {

    override val layoutId: Int = R.layout.activity_follow_and_share

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val contactEmail = intent.extras?.getString("contact_email") ?: "support@vendor.example"
        val emailSubject = intent.extras?.getString("email_subject") ?: ""
        val shareChooserTitle = intent.extras?.getString("share_chooser_title") ?: ""
        val shareSubject = intent.extras?.getString("share_subject") ?: ""
        val shareText = intent.extras?.getString("share_text") ?: ""
        val appUrl = intent.extras?.getString("app_url") ?: ""
        val appText = intent.extras?.getString("app_text") ?: ""
        val appImageResId = intent.extras?.getInt("app_image_res_id") ?: 0

        // The fragment is built on every onCreate, but only the first creation adds it. After a
        // recreation this instance goes unused.
        val fragment = ShareDialogFragment().apply {
            arguments = bundleOf(
                "contact_email" to contactEmail,
                "email_subject" to emailSubject,
                "share_chooser_title" to shareChooserTitle,
                "share_subject" to shareSubject,
                "share_text" to shareText,
                "app_url" to appUrl,
                "app_text" to appText,
                "app_image_res_id" to appImageResId,
            )
        }
        // After a recreation the fragment manager restores the share fragment itself
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.container, fragment, ShareDialogFragment::class.java.simpleName)
                .commit()
        }

        // Close this host activity once the share fragment goes away
        supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            // The callback is registered without recursion, so child fragments are not reported.
            // It unregisters itself on the first fragment destruction it sees, whatever that
            // fragment's type, so only that one event can finish the activity.
            override fun onFragmentDestroyed(fm: FragmentManager, f: Fragment) {
                super.onFragmentDestroyed(fm, f)
                supportFragmentManager.unregisterFragmentLifecycleCallbacks(this)
                if (f is ShareDialogFragment) {
                    finish()
                }
            }
        }, false)
    }
}
