package com.oblania.utils;

/**
 * What FileUploader reports, on the main thread: onUploadStart, then onUploadSuccess with the
 * stored file's key or onUploadFiled with the reason, then onUploadDone.
 */
public interface UploadListener {

	void onUploadStart();

	void onUploadSuccess(String fileName);

	void onUploadFiled(String msg);

	void onUploadDone();
}
