/*
 * Upload response whose isSuccess() looks only at url and ignores the inherited status.
 */
package com.belvatro.iot.repository.network;

import com.belvatro.iot.Utils.Check;

    /*
上传图片接口的响应
以返回的图片地址是否为空判断上传是否成功
    */
public class IOTUploadImage extends IOTRespone {
    @Override
    public boolean isSuccess() {
        return !Check.isEmpty(url);
    }

    String url;

    public String getUrl() {
        return url;
    }
}
