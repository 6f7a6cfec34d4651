/*
 * Checks a photo against the registered face in AppState.faceFeature with a fresh FaceEngine. It
 * converts the photo to BGR24, detects faces, extracts the single face's feature and compares the
 * two. A missing registration, an engine error, any face count other than one, or a score below
 * the threshold extra finishes with no result.
 */
package com.example.jy_ewm;

import android.graphics.Bitmap;

import com.arcsoft.face.ErrorInfo;
import com.arcsoft.face.FaceEngine;
import com.arcsoft.face.FaceFeature;
import com.arcsoft.face.FaceInfo;
import com.arcsoft.face.FaceSimilar;
import com.arcsoft.face.enums.DetectFaceOrientPriority;
import com.arcsoft.face.enums.DetectMode;
import com.arcsoft.face.util.ImageUtils;

import core.data.state.AppState;

import java.util.ArrayList;
import java.util.List;

/**
 * 人脸核验：图片中一张人脸，与登记的人脸相似度不低于 threshold
 */
public class PreviewActivity extends GeneralCameraActity {

	@Override
	public void onPicture(Bitmap bitmap) {
		FaceEngine engine = new FaceEngine();
		engine.init(this, DetectMode.ASF_DETECT_MODE_IMAGE, DetectFaceOrientPriority.ASF_OP_0_ONLY, 16, 1, 165);
		// width and height come from the aligned bitmap, since the byte data matches it rather
		// than the original.
		Bitmap aligned = ImageUtils.alignBitmapForBgr24(bitmap);
		int width = aligned.getWidth();
		int height = aligned.getHeight();
		byte[] data = ImageUtils.bitmapToBgr24(aligned);
		List<FaceInfo> faces = new ArrayList<FaceInfo>();
		FaceFeature feature = new FaceFeature();
		FaceSimilar similar = new FaceSimilar();
		if (AppState.faceFeature == null
				|| engine.detectFaces(data, width, height, FaceEngine.CP_PAF_BGR24, faces) != ErrorInfo.MOK
				|| faces.size() != 1
				|| engine.extractFaceFeature(data, width, height, FaceEngine.CP_PAF_BGR24, faces.get(0), feature) != ErrorInfo.MOK
				|| engine.compareFaceFeature(AppState.faceFeature, feature, similar) != ErrorInfo.MOK
				|| similar.getScore() < getIntent().getDoubleExtra("threshold", 0.0)) {
			finish();
			return;
		}
		// A score of 0.834 becomes percent 83. The threshold defaults to 0.0, so any score passes
		// unless the caller sets one.
		deliver(bitmap, bitmap, Math.round(similar.getScore() * 100));
	}
}
