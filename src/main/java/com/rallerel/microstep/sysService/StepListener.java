package com.rallerel.microstep.sysService;

/**
 * 计步回调接口
 */
public interface StepListener {

    /**
     * 计步
     */
    void onStep();

}
