package com.landedor.kj.model;

/**
 * 一张待上传的图片
 */
public class UploadItem {
}
