/*
 * Pairs an update type with a flag for showing a loading indicator.
 */
package com.rallerel.microstep.model;

import com.rallerel.microstep.enums.UpdateType;

public class UpdateTypeModel {
    public boolean showLoading;
    public UpdateType updateType;

    public UpdateTypeModel(boolean showLoading,UpdateType updateType) {
        this.showLoading = showLoading;
        this.updateType = updateType;
    }
}
