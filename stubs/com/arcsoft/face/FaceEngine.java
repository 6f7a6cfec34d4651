/* Stand-in for the ArcSoft face SDK (a vendor's native engine, not served): only the members the app calls. */
package com.arcsoft.face;

import android.content.Context;
import android.graphics.Rect;

import com.arcsoft.face.enums.DetectFaceOrientPriority;
import com.arcsoft.face.enums.DetectMode;

import java.util.List;

public class FaceEngine {

	public static final int CP_PAF_BGR24 = 513;
	/** The feature is the face's brightness on a GRID x GRID raster. */
	public static final int GRID = 8;

	/**
	 * Always returns MOK and ignores every argument, whereas the ArcSoft engine loads its native
	 * library and can return an error code.
	 */
	public int init(Context context, DetectMode mode, DetectFaceOrientPriority priority, int scale, int maxFaceNum, int mask) {
		return ErrorInfo.MOK;
	}

	/** One face covering the picture unless the picture is one flat colour. */
	public int detectFaces(byte[] data, int width, int height, int format, List<FaceInfo> faces) {
		faces.clear();
		for (int i = 3; i < data.length; i++) {
			if (data[i] != data[i % 3]) {
				faces.add(new FaceInfo(new Rect(0, 0, width, height)));
				break;
			}
		}
		return ErrorInfo.MOK;
	}

	public int extractFaceFeature(byte[] data, int width, int height, int format, FaceInfo face, FaceFeature feature) {
		long[] sums = new long[GRID * GRID];
		long[] counts = new long[GRID * GRID];
		Rect r = face.rect;
		for (int y = r.top; y < r.bottom; y++) {
			for (int x = r.left; x < r.right; x++) {
				int cell = (y - r.top) * GRID / r.height() * GRID + (x - r.left) * GRID / r.width();
				int i = (y * width + x) * 3;
				sums[cell] += (data[i] & 0xFF) + (data[i + 1] & 0xFF) + (data[i + 2] & 0xFF);
				counts[cell] += 3;
			}
		}
		feature.featureData = new byte[GRID * GRID];
		for (int c = 0; c < sums.length; c++) {
			feature.featureData[c] = (byte) (counts[c] == 0 ? 0 : sums[c] / counts[c]);
		}
		return ErrorInfo.MOK;
	}

	/** Similarity 1 - mean brightness difference, from 0 to 1. */
	public int compareFaceFeature(FaceFeature a, FaceFeature b, FaceSimilar similar) {
		long diff = 0;
		for (int c = 0; c < a.featureData.length; c++) {
			diff += Math.abs((a.featureData[c] & 0xFF) - (b.featureData[c] & 0xFF));
		}
		similar.score = 1f - diff / (255f * a.featureData.length);
		return ErrorInfo.MOK;
	}
}
