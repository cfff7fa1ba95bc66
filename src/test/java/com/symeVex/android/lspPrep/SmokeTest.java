package com.symeVex.android.lspPrep;

import static org.junit.Assert.*;

import com.symeVex.android.lspPrep.callbacks.ResponseListener;
import com.symeVex.android.lspPrep.network.PostRequestTask;
import com.symeVex.android.lspPrep.utils.CommonUtil;

import okhttp3.FormBody;

import org.junit.Test;

public class SmokeTest extends AppTestBase {
    String got;

    @Test
    public void posts() throws Exception {
        FormBody.Builder params = new FormBody.Builder();
        params.add("action", "classlogin");
        params.add("username", "student1");
        params.add("password", "pass123");
        new PostRequestTask(app, server.baseUrl() + "/app/classroom_b2b_services/mob_services_11.php", params, CommonUtil.RequestType.LOGIN, new ResponseListener() {
            @Override
            public void onResponse(String result, CommonUtil.RequestType requestType, boolean status) {
                got = result;
            }
        }).execute();
        waitUntil(() -> got != null);
        assertTrue(got, got.contains("\"success\":1"));
    }
}
