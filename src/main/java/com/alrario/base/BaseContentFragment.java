package com.alrario.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Inflates its layout once, keeps it when the fragment's view is recreated, and passes visibility
 * changes to onUserVisible.
 */
public abstract class BaseContentFragment extends BaseFragment {

  protected ViewGroup contentView;
  private boolean pendingVisible = false;
  public boolean firstVisibleDelivered = false;

  protected abstract void initViews();

  protected abstract int getLayoutId();

  @Nullable
  @Override
  public View onCreateView(
      LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    // The inflated view is reused when the view is recreated, so initViews runs once per instance.
    if (contentView == null) {
      contentView = (ViewGroup) inflater.inflate(getLayoutId(), container, false);
      initViews();
      firstVisibleDelivered = false;
    }

    // Delivers a visibility hint that arrived before the view existed. firstTime is true while
    // firstVisibleDelivered is false.
    if (pendingVisible && !firstVisibleDelivered) {
      onUserVisible(true);
      firstVisibleDelivered = true;
      pendingVisible = false;
    }
    return contentView;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    firstVisibleDelivered = false;
  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    if (isVisibleToUser) {
      pendingVisible = true;
    }
    if (contentView == null) {
      return;
    }
    // pendingVisible is cleared once the hint is delivered, so a hidden page gets no call.
    if (pendingVisible && !firstVisibleDelivered) {
      onUserVisible(true);
      firstVisibleDelivered = true;
      pendingVisible = false;
    } else if (pendingVisible) {
      onUserVisible(false);
      pendingVisible = false;
    }
  }

  protected void onUserVisible(boolean firstTime) {
    // hook for subclasses, called when the page becomes visible
  }
}
