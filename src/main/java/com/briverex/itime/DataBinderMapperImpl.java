/*
 * Finds binding classes by reflection and names instead of a generated table. A view's "layout/"
 * tag gates getDataBinder, the layout's resource entry name is turned into a class name, and that
 * class is built through its (component, view) constructor. getLayoutId goes the other way: it
 * turns a tag into a layout id, resolved once per name and cached. convertBrIdToString answers
 * from the names collected from BR's fields when the class loads.
 */
package com.briverex.itime;

import android.util.SparseArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.lang.reflect.Field;
import java.util.HashMap;

/**
 * Maps each data-binding layout (root tagged "layout/NAME_0") to its binding class
 * com.briverex.itime.databinding.XxxBindingImpl, named after the layout as data binding names it.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Layout name to resource id, filled on the first lookup of each name. A name that is not found
   * is cached as 0.
   */
  private static final HashMap<String, Integer> LAYOUT_IDS = new HashMap<>();

  /**
   * BR id to field name, built once from BR's public static fields when the class loads.
   */
  private static final SparseArray<String> BR_NAMES = new SparseArray<>();

  static {
    for (Field field : BR.class.getFields()) {
      try {
        BR_NAMES.put(field.getInt(null), field.getName());
      } catch (IllegalAccessException ignored) {
      }
    }
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    Object tag = view.getTag();
    // Views without a "layout/…" string tag get no binding.
    if (!(tag instanceof String) || !((String) tag).startsWith("layout/")) {
      return null;
    }
    String name = view.getResources().getResourceEntryName(layoutId);
    StringBuilder cls = new StringBuilder("com.briverex.itime.databinding.");
    // For example, "activity_label_edit" becomes "ActivityLabelEdit", and then
    // "ActivityLabelEditBindingImpl".
    for (String part : name.split("_")) {
      cls.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
    }
    cls.append("BindingImpl");
    try {
      return (ViewDataBinding) Class.forName(cls.toString())
          .getConstructor(DataBindingComponent.class, View.class)
          .newInstance(component, view);
    } catch (ReflectiveOperationException e) {
      // A missing class or constructor surfaces as an IllegalArgumentException that names the tag.
      throw new IllegalArgumentException("No binding for " + tag, e);
    }
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // Layouts bound from several root views always get null here.
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null || !tag.startsWith("layout/")) {
      return 0;
    }
    // For example, "layout/activity_icalendar_0" loses the prefix and everything from the last
    // underscore, giving "activity_icalendar".
    String name = tag.substring("layout/".length(), tag.lastIndexOf('_'));
    Integer id = LAYOUT_IDS.get(name);
    if (id == null) {
      // Resolved through the application's resources, so MyApplication.instance must already be
      // set.
      id = MyApplication.Companion.getInstance().getResources().getIdentifier(name, "layout", MyApplication.Companion.getInstance().getPackageName());
      LAYOUT_IDS.put(name, id);
    }
    return id;
  }

  @Override
  public String convertBrIdToString(int id) {
    return BR_NAMES.get(id);
  }
}
