package com.qihoo.gamecenter.sdk.support.cservice;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;

public final class AutoLoadListView extends ListView
  implements AbsListView.OnScrollListener
{
  private Context context;
  private LoadButton footerButton;
  private LoadButton headerButton;
  private Runnable loadEarlierTask;
  private Runnable loadMoreTask;
  private OnLoadListener loadListener;
  private AbsListView.OnScrollListener scrollListener;
  private int scrollState = 0;
  private float downY = 0f;
  private float moveDeltaY = 0f;
  private boolean anyEarlierMore = true;
  private boolean isInversion = true;

  private boolean atTop = false;

  public AutoLoadListView(Context paramContext)
  {
    super(paramContext);

    context = paramContext;
    initViews();

    super.setOnScrollListener(this);
  }

  private void initViews()
  {
    headerButton = new LoadButton(context, true);
    headerButton.setOnBtnClickListener(new LoadButton.OnBtnClickListener()
    {
        public void onClick(View v, String tag)
        {
            if ("load_btn_to_load".equals(tag) && loadListener != null) {
                loadListener.onLoadMore();
            }
        }
    });

    headerButton.setPadding(0, DisplayUtils.dipToPx(context, 10f), 0, 0);
    addHeaderView(headerButton);
    resetHeader();

    footerButton = new LoadButton(context, true);
    footerButton.setPadding(0, 0, 0, DisplayUtils.dipToPx(context, 10f));
    // placeholder footer; the load button is added on demand in restoreFooter()
    addFooterView(new View(context));
  }

  private void removeFooter(boolean paramBoolean)  {
        footerButton.hideLoading();
        removeFooterView(footerButton);
  }

  private boolean isHeaderLoading()
  {
    return headerButton.showLoading();
  }

  private boolean canLoadMore(boolean paramBoolean)
  {
    if ((!isInversion) && (paramBoolean)) {
      return true;
    }
    ListAdapter localListAdapter = getAdapter();
    if (localListAdapter == null) {
      return false;
    }
    return (getLastVisiblePosition() - getFirstVisiblePosition() + 1 < localListAdapter
      .getCount()) && (canLoadDirection(paramBoolean));
  }

  private boolean canLoadDirection(boolean paramBoolean)
  {
    if (isInversion ^ paramBoolean)
      return true;
    return anyEarlierMore;
  }

  private boolean restoreFooter() {
      if (getFooterViewsCount() == 1) {
          addFooterView(footerButton);
          footerButton.showLoading();
          return true;
      }
      return false;
  }

  private void resetHeader()
  {
    headerButton.hideLoading();
  }

  public void onLoadComplete(boolean paramBoolean1, boolean paramBoolean2)
  {
    if (isInversion ^ paramBoolean1)
      removeFooter(paramBoolean2);
    else
      resetHeader();
  }

  public final void onScroll(AbsListView paramAbsListView, int paramInt1, int paramInt2, int paramInt3)
  {
    if (scrollListener != null)
      scrollListener.onScroll(paramAbsListView, paramInt1, paramInt2, paramInt3);
  }

  public final void onScrollStateChanged(AbsListView paramAbsListView, int paramInt)
  {
    scrollState = paramInt;
    if (scrollState == 0)
    {
      if ((getLastVisiblePosition() >= -1 + getCount()) && (loadMoreTask != null))
        postDelayed(loadMoreTask, 1000L);
      else {
        removeFooter(false);
      }

      if ((getFirstVisiblePosition() < 1) && (loadEarlierTask != null) && (atTop))
        postDelayed(loadEarlierTask, 1000L);
      else {
        resetHeader();
      }

      loadMoreTask = null;
      loadEarlierTask = null;
    }
    else {
      if ((getLastVisiblePosition() == -1 + getCount()) && (canLoadMore(false)) && (moveDeltaY < 0.0f) && (restoreFooter()))
      {
        loadMoreTask = new Runnable()
        {
          public void run() {
            if (loadListener != null)
              if (isInversion)
                loadListener.onLoadEarlier();
              else
                loadListener.onLoadMore();
          }
        };
      }

      if ((getFirstVisiblePosition() < 1) && (canLoadMore(true)) && (moveDeltaY > 0.0f) && (atTop) && (isHeaderLoading()))
      {
        loadEarlierTask = new Runnable() {
          public void run() {
            if (loadListener != null)
              if (isInversion)
                loadListener.onLoadMore();
              else
                loadListener.onLoadEarlier();
          }
        };
      }
    }

    if (scrollListener != null)
      scrollListener.onScrollStateChanged(paramAbsListView, paramInt);
  }

  public boolean onTouchEvent(MotionEvent paramMotionEvent)
  {
    switch (paramMotionEvent.getAction())
    {
    case MotionEvent.ACTION_DOWN:
        downY = paramMotionEvent.getY();
        atTop = getFirstVisiblePosition() < 1;
        break;
      case MotionEvent.ACTION_CANCEL:
      case MotionEvent.ACTION_UP:
        moveDeltaY = 0f;
      case MotionEvent.ACTION_OUTSIDE:
        break;
      case MotionEvent.ACTION_MOVE:
        moveDeltaY += paramMotionEvent.getY() - downY;
    }

    return super.onTouchEvent(paramMotionEvent);
  }

  public void setAdapter(ListAdapter paramListAdapter) {
      super.setAdapter(paramListAdapter);
  }

  public void setAnyEarlierMore(boolean paramBoolean) {
      anyEarlierMore = paramBoolean;
      headerButton.refreshState();
  }

  public void setIsInversion(boolean paramBoolean)
  {
    isInversion = paramBoolean;
  }

  public void setOnLoadListener(OnLoadListener paramOnLoadListener)
  {
    loadListener = paramOnLoadListener;
  }

  public final void setOnScrollListener(AbsListView.OnScrollListener paramOnScrollListener)
  {
    scrollListener = paramOnScrollListener;
  }

  public static abstract interface OnLoadListener
  {
    public abstract void onLoadEarlier();

    public abstract void onLoadMore();
  }
}
