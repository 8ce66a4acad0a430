/*
 * Extends the base-package BaseResponse with face_id, step and signature strings; its toString
 * shows only these three, not the inherited status fields.
 */
package com.telbevo.app.android.bean;

public class FaceBean extends com.telbevo.app.android.base.BaseResponse {

    private static final long serialVersionUID = -2242420999132131L;

    // 人脸id
    public String face_id;
    
    public String step;

    // FACE++返回数据 返回string signature
    public String signature;

    @Override
    public String toString() {
        return "FaceBean [face_id=" + face_id + ", step=" + step + ", signature=" + signature + "]";
    }

}
