package com.dorvivia.wmpt.fragment;

import android.support.v4.app.Fragment;

import com.dorvivia.wmpt.utils.HttpUtils;

/**
 * Base for screens that issue requests through HttpUtils, passing this fragment's context so
 * subclasses need not fetch it themselves.
 */
public class BaseFragment extends Fragment {

    protected void getAsync(String url,
                            HttpUtils.ResultCallback callback,
                            String[]... params){
        HttpUtils.getAsync(getContext(),url,callback,params);
    }

    protected void postAsync(String url,
                             HttpUtils.ResultCallback callback,
                             String[]... params){
        HttpUtils.postAsync(getContext(),url,callback,params);
    }

    protected void getAsyncByObj(String url,
                                 HttpUtils.ResultCallback callback,
                                 Object obj ) {
        HttpUtils.getAsyncByObj(getContext(),url,callback,obj);
    }

    protected void postAsyncByObj(String url,
                                  HttpUtils.ResultCallback callback,
                                  Object obj){
        HttpUtils.postAsyncByObj(getContext(),url,callback,obj);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Once the view is gone, cancels the pending requests of the screens going away (this
        // fragment's, when its activity finishes), so no callback touches views that no longer exist.
        HttpUtils.cancelAll();
    }
}
