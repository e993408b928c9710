package com.rallerel.microstep.inteface;

import com.rallerel.microstep.model.WidgetInfo;

/**
 * Passes a widget, its index and whether it was selected before entering the pending state.
 */
public interface EventCallBackInterface {
    /**
     * 传递相关参数
     * @param isSelected    选中，再进入待选，还是未选中进入待选
     * @param model 组件对象
     * @param index
     */
    void callback(boolean isSelected, WidgetInfo model, int index);
}
