/*
 * Callback that receives a list together with one chosen ItemData.
 */
package com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon;

import com.qihoo.gamecenter.sdk.suspend.model.ItemData;

import java.util.List;

public interface ItemSelectListener {
    void onItemsSelected(List list, ItemData data);
}
