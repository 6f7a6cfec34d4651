/* Stand-in for the ArcSoft face SDK (a vendor's native engine, not served): only the members the app calls. */
package com.arcsoft.face;

public class VersionInfo {
	public String version;

	@Override
	public String toString() {
		return version;
	}
}
