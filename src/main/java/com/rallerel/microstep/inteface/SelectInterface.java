/*
 * Callback that receives a chosen position together with its text.
 */
package com.rallerel.microstep.inteface;

public interface SelectInterface {

	void select(int index, String text);
}
