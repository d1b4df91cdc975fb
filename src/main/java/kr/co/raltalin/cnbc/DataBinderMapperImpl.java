/*
 * Data binding mapper that reports the base-adapters library mapper as its one dependency; the
 * static block fills a one-entry array keyed by the finish-app dialog layout.
 */
package kr.co.raltalin.cnbc;

import android.util.SparseIntArray;

import androidx.databinding.DataBinderMapper;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  @Override
  public final List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }
  static {
    new SparseIntArray(1).put(kr.co.raltalin.cnbc.R.layout.fragment_dialog_finish_app, 1);
  }
}
