/*
 * A ListView that asks its listener for more rows when the user drags past the top or bottom edge
 * and the scroll then settles. onTouchEvent records whether a gesture began at the top and which
 * way the finger moved. While scrolling, onScrollStateChanged arms a Runnable for an edge and puts
 * that edge's button into its loading state. When the scroll goes idle it posts the armed Runnable
 * after one second, or resets the button. isInversion swaps which listener callback each edge
 * fires, and the caller ends a load with onLoadComplete.
 */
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
  /**
   * Each MOVE event adds its offset from the down point, so only the sign of this sum is used:
   * negative means the finger moved up, positive means down. It is reset on UP or CANCEL.
   */
  private float moveDeltaY = 0f;
  private boolean anyEarlierMore = true;
  private boolean isInversion = true;

  private boolean atTop = false;

  public AutoLoadListView(Context context)
  {
    super(context);

    this.context = context;
    initViews();

    // The public setOnScrollListener only stores the caller's listener, so the view registers
    // itself through super and forwards both callbacks.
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

  private void removeFooter(boolean loaded)  {
        footerButton.hideLoading();
        removeFooterView(footerButton);
  }

  private boolean isHeaderLoading()
  {
    return headerButton.showLoading();
  }

  /**
   * The header side is always allowed when the list is not inverted. Otherwise there must be an
   * adapter whose rows do not all fit, and the side must pass canLoadDirection. For example,
   * positions 0 to 9 shown (10 rows) with a count of 10 gives false.
   */
  private boolean canLoadMore(boolean atHeader)
  {
    if ((!isInversion) && (atHeader)) {
      return true;
    }
    ListAdapter adapter = getAdapter();
    if (adapter == null) {
      return false;
    }
    return (getLastVisiblePosition() - getFirstVisiblePosition() + 1 < adapter
      .getCount()) && (canLoadDirection(atHeader));
  }

  /**
   * True when exactly one of isInversion and atHeader holds, as for the inverted footer. The
   * inverted header and the non-inverted footer fall back to anyEarlierMore.
   */
  private boolean canLoadDirection(boolean atHeader)
  {
    if (isInversion ^ atHeader)
      return true;
    return anyEarlierMore;
  }

  /**
   * A footer count of 1 means only the placeholder is attached. The button is then added and set
   * loading once, and later calls return false until removeFooter detaches it.
   */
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

  /**
   * XOR picks the edge: inverted with latest false, or not inverted with latest true, hides and
   * detaches the footer. The other two cases reset the header.
   */
  public void onLoadComplete(boolean latest, boolean loaded)
  {
    if (isInversion ^ latest)
      removeFooter(loaded);
    else
      resetHeader();
  }

  public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
  {
    if (scrollListener != null)
      scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
  }

  public final void onScrollStateChanged(AbsListView view, int newState)
  {
    scrollState = newState;
    if (scrollState == SCROLL_STATE_IDLE)
    {
      // getCount includes header and footer views, so this tests for the very last row. Both tasks
      // are cleared afterwards so a later idle does not post them again.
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
      // Here and in the header check below, the call that changes a button comes last in the &&
      // chain. The button is touched only after the position, content-size and drag-direction
      // checks pass, and the header also needs atTop from the touch-down.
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
      scrollListener.onScrollStateChanged(view, newState);
  }

  public boolean onTouchEvent(MotionEvent event)
  {
    switch (event.getAction())
    {
    case MotionEvent.ACTION_DOWN:
        downY = event.getY();
        atTop = getFirstVisiblePosition() < 1;
        break;
      case MotionEvent.ACTION_CANCEL:
      case MotionEvent.ACTION_UP:
        moveDeltaY = 0f;
      case MotionEvent.ACTION_OUTSIDE:
        break;
      case MotionEvent.ACTION_MOVE:
        moveDeltaY += event.getY() - downY;
    }

    return super.onTouchEvent(event);
  }

  public void setAdapter(ListAdapter adapter) {
      super.setAdapter(adapter);
  }

  public void setAnyEarlierMore(boolean anyEarlierMore) {
      this.anyEarlierMore = anyEarlierMore;
      headerButton.refreshState();
  }

  public void setIsInversion(boolean isInversion)
  {
    this.isInversion = isInversion;
  }

  public void setOnLoadListener(OnLoadListener listener)
  {
    loadListener = listener;
  }

  public final void setOnScrollListener(AbsListView.OnScrollListener listener)
  {
    scrollListener = listener;
  }

  public static abstract interface OnLoadListener
  {
    public abstract void onLoadEarlier();

    public abstract void onLoadMore();
  }
}
