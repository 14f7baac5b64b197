package com.caldanor.nmg.bean;

/**
 * item is the URL of the uploaded file.
 */
public class UploadPicBean extends BaseResult<String> {
}
