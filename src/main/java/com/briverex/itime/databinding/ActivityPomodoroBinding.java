/*
 * Exposes the views of the pomodoro scene layout as typed fields and holds two variables, a view
 * model and a scene. The statistics section is an included layout, so it appears as its own
 * binding rather than as a view. The setters are left to the implementing class, which decides
 * whether a new value schedules a rebind. The getters return the last value set, or null if none
 * was set. Only a no-parent inflate is offered.
 */
package com.briverex.itime.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.briverex.itime.R;
import com.briverex.itime.bean.PomodoroScene;
import com.briverex.itime.ui.focus.PomodoroViewModel;
import com.briverex.itime.ui.focus.TodayChartView;

import net.lucode.hackware.magicindicator.MagicIndicator;

/** Typed holder for R.layout.activity_pomodoro; variables viewModel and scene (the title shows scene.name). */
public abstract class ActivityPomodoroBinding extends ViewDataBinding {
  @NonNull public final View btnBack;
  @NonNull public final View btnDelete;
  @NonNull public final View btnEdit;
  @NonNull public final View btnStart;
  @NonNull public final FrameLayout calendarContainer;
  @NonNull public final ViewPager2 chartPager;
  @NonNull public final MagicIndicator magicIndicator;
  /**
   * Binding of the included statistics layout; this screen's binding passes also run its pending
   * work.
   */
  @NonNull public final LayoutPomodoroStatisticsBinding statistics;
  @NonNull public final TodayChartView todayChart;
  @NonNull public final TextView todaySummary;

  /**
   * Null until setViewModel is called; the subclass writes these fields and the getters read them
   * back.
   */
  @Nullable protected PomodoroViewModel mViewModel;
  @Nullable protected PomodoroScene mScene;

  protected ActivityPomodoroBinding(Object _bindingComponent, View _root, int _localFieldCount, View btnBack,
      View btnDelete, View btnEdit, View btnStart, FrameLayout calendarContainer, ViewPager2 chartPager,
      MagicIndicator magicIndicator, LayoutPomodoroStatisticsBinding statistics, TodayChartView todayChart,
      TextView todaySummary) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnBack = btnBack;
    this.btnDelete = btnDelete;
    this.btnEdit = btnEdit;
    this.btnStart = btnStart;
    this.calendarContainer = calendarContainer;
    this.chartPager = chartPager;
    this.magicIndicator = magicIndicator;
    this.statistics = statistics;
    this.todayChart = todayChart;
    this.todaySummary = todaySummary;
  }

  public abstract void setViewModel(@Nullable PomodoroViewModel viewModel);

  @Nullable public PomodoroViewModel getViewModel() { return mViewModel; }

  /**
   * Implementations are expected to store the scene where getScene can read it.
   */
  public abstract void setScene(@Nullable PomodoroScene scene);

  @Nullable public PomodoroScene getScene() { return mScene; }

  @NonNull
  public static ActivityPomodoroBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent or attaching, so the caller places the returned root itself.
    return ViewDataBinding.<ActivityPomodoroBinding>inflateInternal(inflater, R.layout.activity_pomodoro, null, false, DataBindingUtil.getDefaultComponent());
  }
}
