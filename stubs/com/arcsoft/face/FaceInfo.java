/* Stand-in for the ArcSoft face SDK (a vendor's native engine, not served): only the members the app calls. */
package com.arcsoft.face;

import android.graphics.Rect;

public class FaceInfo {
	public Rect rect;

	public FaceInfo(Rect rect) {
		this.rect = rect;
	}
}
