/*
 * Lays out and animates a row of up to five menu icons that slide out beside a main icon. An
 * optional "more" icon takes the fifth slot when the list holds more than five entries. setup
 * binds list entries to child views found by id, measureMenuWidth fixes the item and container
 * sizes, alignToEdge pins the main icon and raises the expanded flag, and layoutItemsLeft or
 * layoutItemsRight consumes that flag to place the items. beginAnimation then sets the animating
 * flag, and expandItems or collapseItems are called repeatedly, one step per call, until they
 * report completion.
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

public class MenuIconManager extends FrameLayout {
    /**
     * MenuIconItem wrappers for the bound slots, created lazily in bindMenuItem. Null entries are
     * skipped, so the size can be below the list's.
     */
    private List menuItems;
    /**
     * Pixel size of one slot, taken from IconSizeUtils.getSmallIconSize on the first
     * measureMenuWidth that finds items, and kept afterwards; zero until then.
     */
    private int itemSize;
    /**
     * Container size recorded by measureMenuWidth; alignToEdge uses it for the main icon's layout
     * params and the layout methods use it for item rectangles.
     */
    private int containerHeight;
    private int containerWidth;
    /**
     * Set by alignToEdge when the menu is shown and cleared by the next layoutItemsLeft or
     * layoutItemsRight, so layout runs once per showing.
     */
    private boolean expanded;
    /**
     * True from beginAnimation until animateItems finds every item done. While it is set,
     * alignToEdge and beginAnimation leave the state unchanged.
     */
    private boolean animating;
    private Context context;
    private MenuItemListener itemListener;
    /**
     * Receives the events passed on by forwardingListener, whereas itemListener is handed straight
     * to the five regular items.
     */
    private MenuItemListener externalListener;
    private View mainIcon;
    private IconClickListener clickListener;
    /**
     * True when setup saw more than five entries; for example, six entries give true and five give
     * false.
     */
    private boolean hasMoreIcon;
    private MenuItemListener.MenuItem moreItem;
    private MenuIconItem moreIcon;
    /**
     * Bound to the more icon so that picking it first hides that icon and shows the fifth item,
     * then passes the item on. onItemIndexSelected is passed on unchanged.
     */
    private final MenuItemListener forwardingListener;

    /**
     * All three constructors set the same defaults and build the same forwarding listener. The
     * context is stored only when it is not null.
     */
    public MenuIconManager(Context context) {
        super(context);
        this.menuItems = null;
        this.itemSize = 0;
        this.containerHeight = 0;
        this.containerWidth = 0;
        this.expanded = false;
        this.animating = false;
        this.clickListener = null;
        this.hasMoreIcon = false;
        this.moreItem = null;
        this.moreIcon = null;
        this.forwardingListener = new MenuItemListener() {
            public void onItemSelected(MenuItemListener.MenuItem item) {
                MenuIconManager.this.updateMoreIcon();
                if (MenuIconManager.this.externalListener != null) {
                    MenuIconManager.this.externalListener.onItemSelected(item);
                }
            }

            public void onItemIndexSelected(int position) {
                if (MenuIconManager.this.externalListener != null) {
                    MenuIconManager.this.externalListener.onItemIndexSelected(position);
                }
            }
        };
        this.setContext(context);
    }

    public MenuIconManager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.menuItems = null;
        this.itemSize = 0;
        this.containerHeight = 0;
        this.containerWidth = 0;
        this.expanded = false;
        this.animating = false;
        this.clickListener = null;
        this.hasMoreIcon = false;
        this.moreItem = null;
        this.moreIcon = null;
        this.forwardingListener = new MenuItemListener() {
            public void onItemSelected(MenuItemListener.MenuItem item) {
                MenuIconManager.this.updateMoreIcon();
                if (MenuIconManager.this.externalListener != null) {
                    MenuIconManager.this.externalListener.onItemSelected(item);
                }
            }

            public void onItemIndexSelected(int position) {
                if (MenuIconManager.this.externalListener != null) {
                    MenuIconManager.this.externalListener.onItemIndexSelected(position);
                }
            }
        };
        this.setContext(context);
    }

    public MenuIconManager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.menuItems = null;
        this.itemSize = 0;
        this.containerHeight = 0;
        this.containerWidth = 0;
        this.expanded = false;
        this.animating = false;
        this.clickListener = null;
        this.hasMoreIcon = false;
        this.moreItem = null;
        this.moreIcon = null;
        this.forwardingListener = new MenuItemListener() {
            public void onItemSelected(MenuItemListener.MenuItem item) {
                MenuIconManager.this.updateMoreIcon();
                if (MenuIconManager.this.externalListener != null) {
                    MenuIconManager.this.externalListener.onItemSelected(item);
                }
            }

            public void onItemIndexSelected(int position) {
                if (MenuIconManager.this.externalListener != null) {
                    MenuIconManager.this.externalListener.onItemIndexSelected(position);
                }
            }
        };
        this.setContext(context);
    }

    /**
     * A null context keeps the previous value. On a fresh view that value is null, and
     * getSmallIconSize then returns the halved design value without pixel conversion.
     */
    protected void setContext(Context context) {
        if (context != null) {
            this.context = context;
        }

    }

    /**
     * The listeners are stored before binding because bindMenuItem and bindMoreItem read them. A
     * null or empty list binds nothing and leaves mainIcon as it was, which on a fresh view makes
     * alignToEdge hide the menu.
     */
    public void setup(IconClickListener listener, List list, MenuItemListener.MenuItem more, MenuItemListener itemListener, MenuItemListener externalListener) {
        this.itemListener = itemListener;
        this.externalListener = externalListener;
        this.clickListener = listener;
        if (!CollectionUtils.isEmpty(list)) {
            this.hasMoreIcon = list.size() > 5;
            this.moreItem = more;
            // Slots map to list positions 0 to 4, and entries past the fifth get no slot here.
            this.bindMenuItem(this, 0, ViewIds.firstItem, list);
            this.bindMenuItem(this, 1, ViewIds.secondItem, list);
            this.bindMenuItem(this, 2, ViewIds.thirdItem, list);
            this.bindMenuItem(this, 3, ViewIds.fourthItem, list);
            this.bindMenuItem(this, 4, ViewIds.fifthItem, list);
            this.bindMoreItem(this, list);
            // findViewById searches this layout's own children, so the main icon view must already
            // be inside it. A null result would make the next call throw.
            this.mainIcon = this.findViewById(ViewIds.mainIcon);
            this.mainIcon.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    if (MenuIconManager.this.clickListener != null) {
                        MenuIconManager.this.clickListener.onIconClick();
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
     * Advances the animation by one step per call and returns whether it is complete. An empty
     * menu hides the view and returns true, and so does a call made while not animating.
     * Otherwise, if every item reports isAnimationDone, the flag is cleared and true is returned;
     * if not, each visible item is stepped once and false is returned, so callers repeat the call
     * until it returns true.
     */
    private boolean animateItems(boolean forward) {
        boolean isComplete = true;
        if (CollectionUtils.isEmpty(this.menuItems)) {
            this.setVisibility(View.GONE);
        } else if (this.animating) {
            int finishedCount = 0;

            for (int i = 0; i < this.menuItems.size(); ++i) {
                MenuIconItem item = (MenuIconItem) this.menuItems.get(i);
                if (item != null && item.isAnimationDone()) {
                    ++finishedCount;
                }
            }

            // The completion check runs before any stepping: with three items all done,
            // finishedCount is 3, the flag clears and nothing is stepped on that call.
            if (finishedCount >= this.menuItems.size()) {
                this.animating = false;
            } else {
                for (int i = 0; i < this.menuItems.size(); ++i) {
                    MenuIconItem item = (MenuIconItem) this.menuItems.get(i);
                    if (item != null) {
                        // The more icon moves in step with the slot at index 4. The fifth item
                        // itself is GONE while the more icon shows, so the visibility check below
                        // skips it.
                        if (this.moreIcon != null) {
                            if (this.moreIcon.getVisibility() == View.VISIBLE && i == 4) {
                                if (forward) {
                                    this.moreIcon.stepForward();
                                } else {
                                    this.moreIcon.stepBackward();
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
     * Runs only after alignToEdge has set expanded, and clears it again. Items start just past the
     * container width and are spaced one itemSize apart. With containerWidth 70 and itemSize 50,
     * item 0 spans 70..120 and item 1 spans 120..170, and each item gets the target 70/2 - 50/2 =
     * 10.
     */
    public void layoutItemsLeft() {
        if (CollectionUtils.isEmpty(this.menuItems)) {
            this.setVisibility(View.GONE);
        } else if (this.expanded) {
            int index = 0;
            int bottom = this.containerHeight;

            for (int startLeft = this.containerWidth; index < this.menuItems.size(); ++index) {
                MenuIconItem item = (MenuIconItem) this.menuItems.get(index);
                if (item != null) {
                    Rect rect = item.getRect();
                    rect.top = 0;
                    rect.bottom = bottom;
                    rect.left = startLeft + this.itemSize * index;
                    rect.right = rect.left + this.itemSize;
                    // the last slot hands its place over to the "more" icon
                    if (this.moreIcon != null && index + 1 == this.menuItems.size()) {
                        item.setVisibility(View.GONE);
                        // The hidden fifth item is still given its rectangle and target, so it
                        // already has a position when updateMoreIcon shows it again.
                        item.layoutLeftHidden(rect, this.containerWidth / 2 - this.itemSize / 2);
                        // The more icon receives the fifth slot's rectangle and the same target.
                        this.moreIcon.setRect(rect);
                        this.moreIcon.setVisibility(View.VISIBLE);
                        this.moreIcon.layoutLeft(rect, this.containerWidth / 2 - this.itemSize / 2);
                    } else {
                        item.layoutLeft(rect, this.containerWidth / 2 - this.itemSize / 2);
                    }
                }
            }

            this.expanded = false;
        }
    }

    /**
     * Mirrors layoutItemsLeft with positions counted from the far end. With five items and
     * itemSize 50, item 0 spans 250..300 and item 4 spans 50..100. The target grows by one
     * itemSize per index: with containerWidth 70 it is 10 + 50 = 60 for item 0 and 10 + 250 = 260
     * for item 4. This variant also calls invalidate.
     */
    public void layoutItemsRight() {
        if (CollectionUtils.isEmpty(this.menuItems)) {
            this.setVisibility(View.GONE);
        } else {
            if (this.expanded) {
                int index = 0;
                int bottom = this.containerHeight;

                for (int width = this.containerWidth; index < this.menuItems.size(); ++index) {
                    MenuIconItem item = (MenuIconItem) this.menuItems.get(index);
                    if (item != null) {
                        Rect rect = item.getRect();
                        rect.top = 0;
                        rect.bottom = bottom;
                        rect.left = this.itemSize * (this.menuItems.size() - index);
                        rect.right = rect.left + this.itemSize;
                        int destX = width / 2 - this.itemSize / 2 + this.itemSize * (index + 1);
                        if (this.moreIcon != null && index + 1 == this.menuItems.size()) {
                            item.setVisibility(View.GONE);
                            item.layoutRightHidden(rect, destX);
                            this.moreIcon.setRect(rect);
                            this.moreIcon.setVisibility(View.VISIBLE);
                            this.moreIcon.layoutRight(rect, destX);
                        } else {
                            item.layoutRight(rect, destX);
                        }
                    }
                }

                this.expanded = false;
                this.invalidate();
            }
        }
    }

    /**
     * Only hides the view; the expanded and animating flags keep their values.
     */
    public void hideMenu() {
        this.setVisibility(View.GONE);
    }

    /**
     * A menu that was never set up has a null list and is skipped.
     */
    public void prepareItems() {
        if (this.menuItems != null) {
            for (int i = 0; i < this.menuItems.size(); ++i) {
                MenuIconItem item = (MenuIconItem) this.menuItems.get(i);
                if (item != null) {
                    item.prepare();
                }
            }
        }

    }

    /**
     * Starts the animation only when no layout is pending and none is running, so a layout call
     * must consume expanded first; otherwise the call has no effect. An empty menu is hidden
     * instead.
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
     * Returns 0 and leaves the stored container size unchanged when nothing is bound. Otherwise it
     * reserves one slot per item plus one more, so itemSize 50 with five items gives 300.
     * alignToEdge and the layout methods read the size stored here, so this must run before them.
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
     * Only the exact value TOP|LEFT pins the main icon to the left; any other value, including TOP
     * alone, pins it to the right. onShow and the expanded flag are applied only when neither flag
     * is set, so a repeated call before layout just updates the main icon's params. Without bound
     * items or a main icon the menu is hidden.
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
                    MenuIconItem item = (MenuIconItem) this.menuItems.get(i);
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

    /**
     * Calls reset on each bound item and leaves visibility and both flags unchanged.
     */
    public void resetItems() {
        if (this.menuItems != null) {
            for (int i = 0; i < this.menuItems.size(); ++i) {
                MenuIconItem item = (MenuIconItem) this.menuItems.get(i);
                if (item != null) {
                    item.reset();
                }
            }
        }

    }

    /**
     * Hides the slot view first, so a slot with no entry or a null entry stays hidden. Items are
     * appended in call order, so the index in menuItems equals the slot index only while no
     * earlier entry was null.
     */
    private void bindMenuItem(View root, int index, int viewId, List list) {
        if (index >= 0 && index < 5) {
            if (root != null) {
                View view = root.findViewById(viewId);
                if (view != null) {
                    view.setVisibility(View.GONE);
                    if (!CollectionUtils.isEmpty(list) && index < list.size()) {
                        if (this.menuItems == null) {
                            this.menuItems = new ArrayList();
                        }

                        MenuItemListener.MenuItem data = (MenuItemListener.MenuItem) list.get(index);
                        if (data != null) {
                            MenuIconItem item = new MenuIconItem();
                            item.bind(this.context, view, data, this.itemListener);
                            this.menuItems.add(item);
                        }
                    }
                }
            }

        }
    }

    /**
     * The more view is always hidden here. It is bound only when more than five entries came in
     * and a more item was given; otherwise no more icon is created.
     */
    private void bindMoreItem(View root, List list) {
        if (root != null) {
            View view = root.findViewById(ViewIds.moreIcon);
            if (view != null) {
                view.setVisibility(View.GONE);
                if (this.moreItem != null && this.hasMoreIcon) {
                    this.moreIcon = new MenuIconItem();
                    this.moreIcon.bind(this.context, view, this.moreItem, this.forwardingListener);
                }

            }
        }
    }

    // hides the "more" icon and shows the fifth item again
    private void updateMoreIcon() {
        // Requires a bound more icon and more than five entries. The item at index 4 is the one
        // the more icon covered during layout.
        if (!CollectionUtils.isEmpty(this.menuItems) && this.hasMoreIcon && this.moreIcon != null) {
            MenuIconItem item = (MenuIconItem) this.menuItems.get(4);
            if (item != null) {
                this.moreIcon.setVisibility(View.GONE);
                item.setVisibility(View.VISIBLE);
            }
        }

    }
}
