package com.example.jy_ewm;

/**
 * 标签采集，不预览
 */
public class Camera2Activity extends CameraActivity {
}
