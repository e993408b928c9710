/*
 * Single-method callback that hands one MyPK model to whoever implements it.
 */
package com.rallerel.microstep.inteface;

import com.rallerel.microstep.main.mine.model.MyPK;

public interface PKItemClickInterface {
	void callback(MyPK model);
}
