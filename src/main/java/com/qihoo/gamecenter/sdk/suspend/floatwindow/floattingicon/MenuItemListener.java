package com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon;

public interface MenuItemListener {
    void onItemSelected(MenuItem event);

    void onItemIndexSelected(int index);

    class MenuItem {
        public int position;
        public int type;
        public String title;
        public String subtitle;
        public Object extra;
        public boolean enabled;

        public MenuItem() {
            this.position = -1;
            this.type = 0;
            this.title = null;
            this.subtitle = null;
            this.extra = null;
            this.enabled = false;
        }
    }
}
