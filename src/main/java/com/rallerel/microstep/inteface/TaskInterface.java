/*
 * Callback that receives a chosen position together with its TaskModel.
 */
package com.rallerel.microstep.inteface;

import com.rallerel.microstep.model.TaskModel;

public interface TaskInterface {

	void select(int index, TaskModel model);
}
