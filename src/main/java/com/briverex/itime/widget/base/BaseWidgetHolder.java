/*
 * Base of every widget style holder. A subclass supplies its size type, its style config and
 * buildRemoteView. update and partiallyUpdate build that view and push it to the home screen under
 * the widget's id.
 */
package com.briverex.itime.widget.base;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.widget.RemoteViews;

import com.briverex.itime.bean.Widget;
import com.briverex.itime.bean.enumeration.WidgetType;

/** Draws one widget style; Java so that holders may override getConfig()/getType() and callers read .config/.type. */
public abstract class BaseWidgetHolder {
    protected final Context context;
    protected final AppWidgetManager manager;

    public BaseWidgetHolder(Context context) {
        this.context = context;
        this.manager = AppWidgetManager.getInstance(context);
    }

    public Context getContext() { return context; }

    public AppWidgetManager getManager() { return manager; }

    public abstract WidgetLayoutStyleConfig getConfig();

    public abstract WidgetType getType();

    public abstract RemoteViews buildRemoteView(Widget widget);

    public void update(Widget widget) {
        manager.updateAppWidget(widget.id.intValue(), buildRemoteView(widget));
    }

    public void partiallyUpdate(Widget widget) {
        // partiallyUpdateAppWidget merges the new view into the one already shown instead of
        // replacing it.
        manager.partiallyUpdateAppWidget(widget.id.intValue(), buildRemoteView(widget));
    }
}
