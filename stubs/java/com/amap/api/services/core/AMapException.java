// Stand-in for AMap search's AMapException (declared by requestInputtips; the replacement never throws it).
package com.amap.api.services.core;

public class AMapException extends Exception {
	public AMapException(String message) {
		super(message);
	}
}
