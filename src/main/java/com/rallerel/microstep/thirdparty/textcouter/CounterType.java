package com.rallerel.microstep.thirdparty.textcouter;

/**
 * Defines number types of counter
 */
public enum CounterType {
	/**
	 * Numbers like 1, 2, 3 to 100 etc
	 */
	NUMBER, /**
			 * Numbers like 0.1, 0.2, 0.3 etc
			 */
	DECIMAL, /**
			 * Numbers like 0.1, 0.2, 1.3, 100.23 etc
			 */
	BOTH
}
