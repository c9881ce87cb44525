// Stand-in for the string callback of the okhttputils HTTP helper library, which is not served.
// Whoever runs the request calls onError(Call, Exception, int) when it fails (also for a status
// other than 2xx) and onResponse(String body, int id) with the response body.
package com.zhy.http.okhttp.callback;

import okhttp3.Call;

public abstract class StringCallback {

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(String response, int id);
}
