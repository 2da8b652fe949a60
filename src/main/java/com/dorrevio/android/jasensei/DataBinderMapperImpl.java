/*
 * Maps a layout resource id to its generated data binding class for this module, and lists the
 * library mappers that handle layouts it does not know. Only the radicals frequency layout is
 * registered: getDataBinder turns the resource id into a small index through layoutIds, checks the
 * root view's tag, then builds the binding. The multi-root overload only checks tags and never
 * builds anything.
 */
package com.dorrevio.android.jasensei;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;

import com.dorrevio.android.jasensei.databinding.RadicalsLearningFrequencyBinding;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Holds resource id to index pairs; SparseIntArray.get returns 0 for an id that was never put,
   * and the checks below read 0 as "not handled here".
   */
  private static final SparseIntArray layoutIds = new SparseIntArray(1);

  static {
    layoutIds.put(R.layout.fragment_radicals_learning_frequency, 1);
  }

  @Override
  public final ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
    // The parameter is reused to hold the index: the radicals layout id becomes 1, and any other
    // id becomes 0 and falls through to return null.
    layoutId = layoutIds.get(layoutId);
    if (layoutId > 0) {
      Object tag = view.getTag();
      if (tag == null) {
        // Data binding inflation tags the root view, so a view without a tag was not inflated by
        // data binding.
        throw new RuntimeException("view must have a tag");
      }
      if (layoutId == 1) {
        // The tag must name this layout's "_0" variant exactly; any other string is rejected
        // rather than bound to the wrong class.
        if (!"layout/fragment_radicals_learning_frequency_0".equals(tag)) {
          throw new IllegalArgumentException("The tag for fragment_radicals_learning_frequency is invalid. Received: " + tag);
        }
        return new RadicalsLearningFrequencyBinding(bindingComponent, view);
      }
    }
    // A null result tells the caller this mapper does not know the layout.
    return null;
  }

  @Override
  public final ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
    if (views != null && views.length != 0 && layoutIds.get(layoutId) > 0 && views[0].getTag() == null) {
      throw new RuntimeException("view must have a tag");
    }
    return null;
  }

  @Override
  public final List<DataBinderMapper> collectDependencies() {
    // These mappers are returned to the caller, which looks up the layouts of those libraries in
    // them.
    ArrayList<DataBinderMapper> mappers = new ArrayList<>(2);
    mappers.add(new com.android.databinding.library.baseAdapters.DataBinderMapperImpl());
    mappers.add(new eu.davidea.flexibleadapter.databinding.DataBinderMapperImpl());
    return mappers;
  }
}
