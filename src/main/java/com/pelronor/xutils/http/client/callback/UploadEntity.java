/*
 * Upload bodies receive their RequestCallBackHandler through this single setter.
 */
package com.pelronor.xutils.http.client.callback;

/**
 * 上传数据实体需要继承UploadEntity,方便添加上传进度开关功能
 */
public interface UploadEntity {
    public void setCallBack(RequestCallBackHandler callBack);
}
