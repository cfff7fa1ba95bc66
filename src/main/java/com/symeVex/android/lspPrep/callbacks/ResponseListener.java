package com.symeVex.android.lspPrep.callbacks;

import com.symeVex.android.lspPrep.utils.CommonUtil;

/**
 * Receives the body of a server request on the main thread; "" means the request failed, and
 * status is true when the server answered.
 */
public interface ResponseListener {
    void onResponse(String result, CommonUtil.RequestType requestType, boolean status);
}
