// Stand-in for the Bmob SDK's query callback: the matching rows as a JSON array of objects
// (answered on the main thread).
package cn.bmob.v3.listener;

import org.json.JSONArray;

public abstract class FindCallback {
    public abstract void onSuccess(JSONArray jsonArray);

    public abstract void onFailure(int code, String msg);
}
