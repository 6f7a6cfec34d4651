/* Stand-in for the ArcSoft face SDK (a vendor's native engine, not served): only the members the app calls. */
package com.arcsoft.face;

public class ErrorInfo {
	public static final int MOK = 0;
}
