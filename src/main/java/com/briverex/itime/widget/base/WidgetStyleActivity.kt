/*
 * Lets the user pick a layout style for one widget size and returns the choice to the activity
 * that launched it. onCreate reads the widget type from the launching intent, then picks the
 * matching style list and a grid or single-column layout, and shows the styles through
 * StylePreviewAdapter. Tapping a style either opens the premium screen or returns the config as
 * JSON plus its position with RESULT_OK. Cancel returns RESULT_CANCELED.
 */
package com.briverex.itime.widget.base

import account.AccountManager
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.briverex.itime.activity.PremiumActivity
import com.briverex.itime.api.utils.GsonUtil
import com.briverex.itime.bean.enumeration.WidgetType
import com.briverex.itime.databinding.ActivityWidgetStyleBinding
import com.briverex.itime.widget.banner.BannerWidgetConfigActivity
import com.briverex.itime.widget.medium.MediumWidgetConfigActivity
import com.briverex.itime.widget.mini.MiniWidgetConfigActivity
import com.briverex.itime.widget.small.SmallWidgetConfigActivity
import com.briverex.itime.widget.widget1x2.Widget1x2ConfigActivity
import com.briverex.itime.widget.widget2x1.Widget2x1ConfigActivity

class WidgetStyleActivity : AppCompatActivity() {

    /**
     * Keys shared with callers: EXTRA_TYPE is read from the launching intent, while EXTRA_CONFIG
     * and EXTRA_CONFIG_INDEX are written into the result intent.
     */
    companion object {
        const val EXTRA_CONFIG = "config"
        const val EXTRA_CONFIG_INDEX = "index"
        const val EXTRA_TYPE = "type"
    }

    /**
     * Each style list is built from its config activity's holders only on first access, so one
     * onCreate builds just the list for the requested type.
     */
    private val mSmallStyles: List<WidgetLayoutStyleConfig> by lazy {
        SmallWidgetConfigActivity.getHolders(this).map {
            it.config
        }
    }

    private val mMiniStyles: List<WidgetLayoutStyleConfig> by lazy {
        MiniWidgetConfigActivity.getHolders(this).map {
            it.config
        }
    }

    private val mMediumStyles: List<WidgetLayoutStyleConfig> by lazy {
        MediumWidgetConfigActivity.getHolders(this).map {
            it.config
        }
    }

    private val mBannerStyles: List<WidgetLayoutStyleConfig> by lazy {
        BannerWidgetConfigActivity.getHolders(this).map {
            it.config
        }
    }

    private val mStyles1x2: List<WidgetLayoutStyleConfig> by lazy {
        Widget1x2ConfigActivity.getHolders(this).map {
            it.config
        }
    }

    private val mStyles2x1: List<WidgetLayoutStyleConfig> by lazy {
        Widget2x1ConfigActivity.getHolders(this).map {
            it.config
        }
    }

    /**
     * Assigned at the start of onCreate, before any listener or adapter touches it.
     */
    private lateinit var binding: ActivityWidgetStyleBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityWidgetStyleBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // A missing extra defaults to T2x2. A string that matches no WidgetType constant makes
        // valueOf throw IllegalArgumentException.
        val type = WidgetType.valueOf(intent.getStringExtra(EXTRA_TYPE) ?: "T2x2")

        // The square types T2x2 and T1x1 use a two-column grid. T4x2, T4x1, T1x2 and T2x1 use a
        // single-column list.
        val styleAdapter = when (type) {
            WidgetType.T2x2 -> {
                binding.recyclerView.layoutManager = GridLayoutManager(this, 2)
                StylePreviewAdapter(mSmallStyles)
            }
            WidgetType.T1x1 -> {
                binding.recyclerView.layoutManager = GridLayoutManager(this, 2)
                StylePreviewAdapter(mMiniStyles)
            }
            WidgetType.T4x2 -> {
                binding.recyclerView.layoutManager = LinearLayoutManager(this)
                StylePreviewAdapter(mMediumStyles)
            }
            WidgetType.T4x1 -> {
                binding.recyclerView.layoutManager = LinearLayoutManager(this)
                StylePreviewAdapter(mBannerStyles)
            }
            WidgetType.T1x2 -> {
                binding.recyclerView.layoutManager = LinearLayoutManager(this)
                StylePreviewAdapter(mStyles1x2)
            }
            WidgetType.T2x1 -> {
                binding.recyclerView.layoutManager = LinearLayoutManager(this)
                StylePreviewAdapter(mStyles2x1)
            }
            else -> {
                binding.recyclerView.layoutManager = GridLayoutManager(this, 2)
                StylePreviewAdapter(mSmallStyles)
            }
        }

        binding.recyclerView.adapter = styleAdapter

        // The position returned is the index within this type's style list, so the caller must
        // read it against the same list order.
        styleAdapter.setOnItemClickListener { adapter, view, position ->
            val config = (adapter.data[position] as WidgetLayoutStyleConfig)
            // Premium styles send non-premium users to the upgrade screen instead
            if (config.premiumRequired && !AccountManager.getInstance().isPremium()){
                // No result is set and the activity stays open, so the user can pick again after
                // returning from the upgrade screen.
                startActivity(Intent(this, PremiumActivity::class.java))
                return@setOnItemClickListener
            }
            val result = Intent()
            // The config is serialized with Gson, so the caller must parse it back as a
            // WidgetLayoutStyleConfig.
            result.putExtra(EXTRA_CONFIG, GsonUtil.getGson().toJson(config))
            result.putExtra(EXTRA_CONFIG_INDEX, position)
            setResult(Activity.RESULT_OK, result)
            finish()
        }

        // Cancel closes without a config, and the caller receives RESULT_CANCELED with no extras.
        binding.cancel.setOnClickListener {
            setResult(Activity.RESULT_CANCELED)
            finish()
        }

    }
}
