/*
 * Hosts a section's paged view as a fragment. In onCreate, the section is looked up by the id in
 * the arguments and a presenter is built for it. That presenter is attached to a new FlipView when
 * the view is created and detached when the view is destroyed. The fragment also handles the
 * result returned from the section picker.
 */
package flipboard.gui.section

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import flipboard.activities.FlipboardPageFragment
import flipboard.app.R
import flipboard.flip.FlipView
import flipboard.service.FlipboardManager
import flipboard.util.ActivityUtil

class SectionViewFragment : FlipboardPageFragment() {

    /**
     * This stays null if the section id is not found in the store; every presenter call below is
     * then skipped and the FlipView stays empty.
     */
    var presenter: SectionViewPresenter? = null

    init {
        initialize()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
        // The arguments are read without a null check, so the fragment must be created through
        // newInstance.
        val section = FlipboardManager.instance.sectionStore().findSection(args.getString(sectionIdArg()))
        if (section != null) {
            presenter = SectionViewPresenter(
                    args.getString(navFromArg()),
                    args.getBoolean(fromDeepLinkArg()),
                    section,
                    this,
                    activityProvider = { getFlipboardActivity() }
            )
            presenter!!.isActive = true
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = FlipView(inflater.context)
        view.id = R.id.flip_view
        presenter?.attachView(view)
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        presenter?.detachView()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        presenter?.let {
            val activity = it.activityProvider.invoke()
            // Only section picker results are handled, and only while an activity is available;
            // every result still reaches super afterwards.
            if (activity != null && requestCode == sectionPickerRequestCode()) {
                val pickedSourceView = it.selectedView
                if (pickedSourceView != null) {
                    val pickerTag = sectionPickerTag()
                    val tag = it.selectedView?.tag
                    // The background shows whether the selected view's tag equals the picker tag,
                    // and the selection is cleared whether or not a view was selected.
                    pickedSourceView.setBackgroundResource(if (pickerTag == tag) R.drawable.normal_section_repeated_on_background else R.drawable.normal_section_repeated_off_background)
                }
                it.selectedView = null

                if (resultCode == Activity.RESULT_OK && data != null) {
                    val sectionId = data.getStringExtra("sid")
                    // On success, the picked section id is opened only if the current section does
                    // not already contain it.
                    if (!it.section.hasSection(sectionId)) {
                        ActivityUtil.openSection(activity, sectionId, "Title", "Service", "image", "masthead")
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    companion object {
        /**
         * Stores the section id, the navigation source and the deep-link flag under the same keys
         * that onCreate reads back.
         */
        fun newInstance(sectionId: String, navFrom: String, fromDeepLink: Boolean): SectionViewFragment {
            val args = Bundle(2)
            args.putString(sectionIdArg(), sectionId)
            args.putString(navFromArg(), navFrom)
            args.putBoolean(fromDeepLinkArg(), fromDeepLink)
            val fragment = SectionViewFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
