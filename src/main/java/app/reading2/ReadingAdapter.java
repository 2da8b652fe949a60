/*
 * Adapter for reading rows; it passes the optional item list straight to the shared item adapter
 * superclass.
 */
package app.reading2;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;
import eu.davidea.flexibleadapter.FlexibleAdapter;

public class ReadingAdapter extends app.common.ItemAdapter
{
  public ReadingAdapter(@Nullable List items, @NonNull Context context)
  {
    super(items);
  }
}
