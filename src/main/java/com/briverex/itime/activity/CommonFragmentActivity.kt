/*
 * Shows one of three fragments under a single styled toolbar, picking it from an integer extra
 * that start sets. onCreate styles the system bar and toolbar, then adds the chosen fragment
 * unless the saved state already lists that fragment's class name. onSaveInstanceState writes
 * those names so that a recreated activity does not add a second copy.
 */
package com.briverex.itime.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.lifecycleScope
import com.briverex.itime.R
import com.briverex.itime.databinding.ActivityBaseFragmentBinding
import com.briverex.itime.ui.fragment.AboutFragment
import com.briverex.itime.ui.fragment.FontFragment
import com.briverex.itime.ui.fragment.PreferencesFragment
import com.briverex.itime.util.ShareHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import theme.AppColors

open class CommonFragmentActivity : BaseActivity() {


    private lateinit var mBinding: ActivityBaseFragmentBinding

    private val aboutFragment: AboutFragment by lazy {
        AboutFragment()
    }

    private val preferencesFragment: PreferencesFragment by lazy {
        PreferencesFragment()
    }

    private val fontFragment: FontFragment by lazy {
        FontFragment()
    }

    companion object {
        const val EXTRA_TYPE = "EXTRA_TYPE"

        /**
         * The type picks the page: 2 is about, 3 is preferences, 4 is font.
         */
        fun start(context: Context, type: Int) {
            val intent = Intent(context, CommonFragmentActivity::class.java)
            intent.putExtra(EXTRA_TYPE, type)
            context.startActivity(intent)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * When exactly one fragment is attached, back closes the activity instead of going through
     * default handling.
     */
    override fun onBackPressed() {
        if (mFragmentManager.fragments.size == 1)
            finish()
        else
            super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding = DataBindingUtil.setContentView(this, R.layout.activity_base_fragment)
        // Referencing the ShareHelper object runs its initialization on the IO dispatcher, not the
        // main thread.
        lifecycleScope.launch(Dispatchers.IO) {
            ShareHelper
        }
        initSystemBar(this, AppColors.PRIMARY)
        mBinding.toolbar.setBackgroundColor(AppColors.PRIMARY)
        mBinding.toolbar.setTitleTextColor(Color.WHITE)
        mBinding.toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp)
        setSupportActionBar(mBinding.toolbar)

        // On first launch the bundle is null, so the empty array makes every contains check false
        // and the fragment is added. After recreation, the names saved below skip re-adding a
        // fragment the framework already restored.
        val fragments = savedInstanceState?.getStringArray("fragments") ?: Array(0) { "" }
        // A missing extra defaults to 2, the about page; any value other than 2, 3 or 4 adds no
        // fragment.
        when (intent.getIntExtra(EXTRA_TYPE, 2)) {
            2 -> {
                if (!fragments.contains(aboutFragment::class.java.name))
                    replaceFragment(aboutFragment)
            }
            3 -> {
                if (!fragments.contains(preferencesFragment::class.java.name))
                    replaceFragment(preferencesFragment)
            }
            4 -> {
                // Only the font page sets its own title.
                title = getString(R.string.change_numerals_typeface)
                if (!fragments.contains(fontFragment::class.java.name))
                    replaceFragment(fontFragment)
            }
        }

    }


    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        val fragments = supportFragmentManager.fragments
        // Each entry is a fully qualified class name, the same form that onCreate compares
        // against.
        val fragmentNames = fragments.map {
            it::class.java.name
        }.toTypedArray()
        outState.putStringArray("fragments", fragmentNames)
    }
}
