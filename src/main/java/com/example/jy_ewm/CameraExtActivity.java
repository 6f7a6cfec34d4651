package com.example.jy_ewm;

/**
 * 标签采集（扩展入口）
 */
public class CameraExtActivity extends CameraActivity {
}
