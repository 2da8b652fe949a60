/*
 * Maps layout ids to data bindings, but both overloads end by returning null. The only possible
 * outcome besides null is an exception, thrown when a layout id maps to a positive value in the
 * array and the view has no tag.
 */
package eu.davidea.flexibleadapter.databinding;

import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import android.util.SparseIntArray;
import android.view.View;

public class DataBinderMapperImpl extends DataBinderMapper {

  private static final SparseIntArray a = new SparseIntArray(0);

  @Override public final ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view,
      int layoutId) {
    if (a.get(layoutId) > 0 && view.getTag() == null) {
      throw new RuntimeException("view must have a tag");
    }
    return null;
  }

  @Override public final ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views,
      int layoutId) {
    // A null or empty view array returns early, so views[0] is read only when it exists.
    if (views == null || views.length == 0) {
      return null;
    }
    if (a.get(layoutId) > 0 && views[0].getTag() == null) {
      throw new RuntimeException("view must have a tag");
    }
    return null;
  }
}
