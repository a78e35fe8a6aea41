/*
 * Shows the list entries that follow the first five as a second row of up to five icons. It uses
 * the same show, layout and step-animation cycle as the main menu, but has no more icon. setup
 * binds entries 5 to 9 to the five slot views, measureMenuWidth stores sizes, alignToEdge pins the
 * main icon and raises expanded, and a layout method consumes that flag. beginAnimation then sets
 * animating, and expandItems or collapseItems are called repeatedly until they return true.
 * hideMenu also clears animating, so a hidden menu can start a new animation later.
 */
package com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.qihoo.gamecenter.sdk.suspend.base.utils.CollectionUtils;
import com.qihoo.gamecenter.sdk.suspend.res.ViewIds;

import java.util.ArrayList;
import java.util.List;

public class MoreMenuIconManager extends FrameLayout {
    /**
     * MoreMenuIconItem wrappers created lazily in bindMenuItem for entries 5 onward; null entries
     * are skipped.
     */
    private List menuItems;
    /**
     * Zero until measureMenuWidth fills it from getSmallIconSize.
     */
    private int itemSize;
    private int containerHeight;
    private int containerWidth;
    /**
     * Raised by alignToEdge and cleared by the next layout call; beginAnimation has no effect
     * until it is cleared.
     */
    private boolean expanded;
    /**
     * Cleared by animateItems once every item is done, or by hideMenu.
     */
    private boolean animating;
    private Context context;
    private MenuItemListener itemListener;
    private View mainIcon;
    private IconClickListener clickListener;

    /**
     * Each constructor sets the same defaults, and a null context is not stored.
     */
    public MoreMenuIconManager(Context context) {
        super(context);
        this.menuItems = null;
        this.itemSize = 0;
        this.containerHeight = 0;
        this.containerWidth = 0;
        this.expanded = false;
        this.animating = false;
        this.clickListener = null;
        this.setContext(context);
    }

    public MoreMenuIconManager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.menuItems = null;
        this.itemSize = 0;
        this.containerHeight = 0;
        this.containerWidth = 0;
        this.expanded = false;
        this.animating = false;
        this.clickListener = null;
        this.setContext(context);
    }

    public MoreMenuIconManager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.menuItems = null;
        this.itemSize = 0;
        this.containerHeight = 0;
        this.containerWidth = 0;
        this.expanded = false;
        this.animating = false;
        this.clickListener = null;
        this.setContext(context);
    }

    protected void setContext(Context context) {
        if (context != null) {
            this.context = context;
        }

    }

    /**
     * Binds nothing unless the list has more than five entries. A list of 7 yields items for
     * entries 5 and 6 in the first two slots, and the third to fifth slots stay hidden. mainIcon
     * is looked up only in the binding case, so with five or fewer entries alignToEdge hides the
     * menu on a fresh view.
     */
    public void setup(IconClickListener listener, List list, MenuItemListener itemListener) {
        this.itemListener = itemListener;
        this.clickListener = listener;
        if (!CollectionUtils.isEmpty(list) && list.size() > 5) {
            this.bindMenuItem(this, 0, ViewIds.firstItem, list);
            this.bindMenuItem(this, 1, ViewIds.secondItem, list);
            this.bindMenuItem(this, 2, ViewIds.thirdItem, list);
            this.bindMenuItem(this, 3, ViewIds.fourthItem, list);
            this.bindMenuItem(this, 4, ViewIds.fifthItem, list);
            // The main icon view must already be a child of this layout; a null lookup would make
            // the next call throw.
            this.mainIcon = this.findViewById(ViewIds.mainIcon);
            this.mainIcon.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    if (MoreMenuIconManager.this.clickListener != null) {
                        MoreMenuIconManager.this.clickListener.onIconClick();
                    }

                }
            });
        }

    }

    public boolean expandItems() {
        return this.animateItems(true);
    }

    public boolean collapseItems() {
        return this.animateItems(false);
    }

    /**
     * Uses the same stepping rules as the main menu. It returns true when the menu is empty, when
     * not animating, or when every item reports done, which also clears animating. Otherwise
     * visible items are stepped and false is returned.
     */
    private boolean animateItems(boolean forward) {
        boolean isComplete = true;
        if (CollectionUtils.isEmpty(this.menuItems)) {
            this.setVisibility(View.GONE);
        } else if (this.animating) {
            int finishedCount = 0;

            MoreMenuIconItem item;
            for (int i = 0; i < this.menuItems.size(); ++i) {
                item = (MoreMenuIconItem) this.menuItems.get(i);
                if (item != null && item.isAnimationDone()) {
                    ++finishedCount;
                }
            }

            // The check runs before stepping, so the call that finds all items done steps nothing.
            if (finishedCount >= this.menuItems.size()) {
                this.animating = false;
            } else {
                for (int i = 0; i < this.menuItems.size(); ++i) {
                    item = (MoreMenuIconItem) this.menuItems.get(i);
                    if (item != null) {
                        if (this.menuItems != null) {
                            if (item.getVisibility() == View.VISIBLE && i == 4) {
                                if (forward) {
                                    item.stepForward();
                                } else {
                                    item.stepBackward();
                                }
                            }
                        }

                        if (item.getVisibility() == View.VISIBLE) {
                            if (forward) {
                                item.stepForward();
                            } else {
                                item.stepBackward();
                            }
                        }
                    }
                }
            }

            if (this.animating) {
                isComplete = false;
            }

        }
        return isComplete;
    }

    /**
     * Places items from the container's right edge outward, one itemSize apart, all aimed at
     * containerWidth/2 - itemSize/2. For example, containerWidth 70 and itemSize 50 give item 2
     * the span 170..220 and the target 10. It runs once per alignToEdge.
     */
    public void layoutItemsLeft() {
        if (CollectionUtils.isEmpty(this.menuItems)) {
            this.setVisibility(View.GONE);
        } else if (this.expanded) {
            int bottom = this.containerHeight;
            int startLeft = this.containerWidth;

            for (int index = 0; index < this.menuItems.size(); ++index) {
                MoreMenuIconItem item = (MoreMenuIconItem) this.menuItems.get(index);
                if (item != null) {
                    Rect rect = item.getRect();
                    rect.top = 0;
                    rect.bottom = bottom;
                    rect.left = startLeft + this.itemSize * index;
                    rect.right = rect.left + this.itemSize;
                    item.layoutLeft(rect, this.containerWidth / 2 - this.itemSize / 2);
                }
            }

            this.expanded = false;
        }
    }

    /**
     * Counts positions from the far end. With two items and itemSize 50, item 0 spans 100..150 and
     * item 1 spans 50..100. With containerWidth 70 their targets are 10 + 50 = 60 and 10 + 100 =
     * 110.
     */
    public void layoutItemsRight() {
        if (CollectionUtils.isEmpty(this.menuItems)) {
            this.setVisibility(View.GONE);
        } else {
            if (this.expanded) {
                int bottom = this.containerHeight;
                int width = this.containerWidth;

                for (int i = 0; i < this.menuItems.size(); ++i) {
                    MoreMenuIconItem item = (MoreMenuIconItem) this.menuItems.get(i);
                    if (item != null) {
                        Rect rect = item.getRect();
                        rect.top = 0;
                        rect.bottom = bottom;
                        rect.left = this.itemSize * (this.menuItems.size() - i);
                        rect.right = rect.left + this.itemSize;
                        int destX = width / 2 - this.itemSize / 2 + this.itemSize * (i + 1);
                        item.layoutRight(rect, destX);
                    }
                }

                this.expanded = false;
                this.invalidate();
            }
        }
    }

    /**
     * Clearing animating lets the next beginAnimation start; expanded is left as it is.
     */
    public void hideMenu() {
        this.setVisibility(View.GONE);
        this.animating = false;
    }

    public void prepareItems() {
        if (this.menuItems != null) {
            for (int i = 0; i < this.menuItems.size(); ++i) {
                MoreMenuIconItem item = (MoreMenuIconItem) this.menuItems.get(i);
                if (item != null) {
                    item.prepare();
                }
            }
        }

    }

    /**
     * Has an effect only after a layout call has cleared expanded and while no animation runs.
     */
    public void beginAnimation() {
        if (CollectionUtils.isEmpty(this.menuItems)) {
            this.setVisibility(View.GONE);
        } else {
            if (!this.expanded && !this.animating) {
                this.animating = true;
            }
        }
    }

    /**
     * Reserves one slot per bound item plus one, so itemSize 50 with two items gives 150. With
     * nothing bound it returns 0 and leaves the stored container size unchanged.
     */
    public int measureMenuWidth(int containerHeight, int containerWidth) {
        int menuWidth = 0;
        if (CollectionUtils.isEmpty(this.menuItems)) {
            menuWidth = 0;
        } else {
            if (this.itemSize == 0) {
                this.itemSize = IconSizeUtils.getSmallIconSize(this.context);
            }

            this.containerHeight = containerHeight;
            this.containerWidth = containerWidth;
            menuWidth = this.itemSize * (this.menuItems.size() + 1);
        }

        return menuWidth;
    }

    /**
     * Any edge other than exactly TOP|LEFT pins the main icon to the right. Items get onShow and
     * the view becomes visible only when neither expanded nor animating is set.
     */
    public void alignToEdge(int edge) {
        if (!CollectionUtils.isEmpty(this.menuItems) && this.mainIcon != null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(this.containerWidth, this.containerHeight);
            if (edge == (Gravity.TOP | Gravity.LEFT)) {
                params.gravity = Gravity.TOP | Gravity.LEFT;
                params.leftMargin = 0;
            } else {
                params.gravity = Gravity.TOP | Gravity.RIGHT;
                params.rightMargin = 0;
            }

            this.mainIcon.setLayoutParams(params);
            if (!this.expanded && !this.animating) {
                this.expanded = true;

                for (int i = 0; i < this.menuItems.size(); ++i) {
                    MoreMenuIconItem item = (MoreMenuIconItem) this.menuItems.get(i);
                    if (item != null) {
                        item.onShow();
                    }
                }

                this.setVisibility(View.VISIBLE);
            }
        } else {
            this.setVisibility(View.GONE);
        }

    }

    public void resetItems() {
        if (this.menuItems != null) {
            for (int i = 0; i < this.menuItems.size(); ++i) {
                MoreMenuIconItem item = (MoreMenuIconItem) this.menuItems.get(i);
                if (item != null) {
                    item.reset();
                }
            }
        }

    }

    // binds the entries after the first five of the list
    private void bindMenuItem(View root, int index, int viewId, List list) {
        // The slot index plus five selects the list entry, so slot 0 shows entry 5 and slot 4
        // shows entry 9; entries from 10 on have no slot.
        if (index >= 0 && index < 5) {
            if (root != null) {
                View view = root.findViewById(viewId);
                if (view != null) {
                    // Hiding comes before the range check, so slots without a matching non-null
                    // entry stay hidden.
                    view.setVisibility(View.GONE);
                    if (!CollectionUtils.isEmpty(list) && index + 5 < list.size()) {
                        if (this.menuItems == null) {
                            this.menuItems = new ArrayList();
                        }

                        MenuItemListener.MenuItem data = (MenuItemListener.MenuItem) list.get(index + 5);
                        if (data != null) {
                            MoreMenuIconItem item = new MoreMenuIconItem();
                            item.bind(this.context, view, data, this.itemListener);
                            this.menuItems.add(item);
                        }
                    }
                }
            }

        }
    }
}
