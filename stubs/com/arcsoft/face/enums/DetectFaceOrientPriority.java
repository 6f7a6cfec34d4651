/* Stand-in for the ArcSoft face SDK (a vendor's native engine, not served): only the members the app calls. */
package com.arcsoft.face.enums;

public enum DetectFaceOrientPriority {
	ASF_OP_0_ONLY
}
