// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart 3.1), which no registry here serves.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

public interface IDataSet<T extends Entry> {
}
