package jp.co.sellerex.news.Util;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;

/**
 * Posts a form to the news server (transport: HttpClient) in a loader and hands the parsed JSON
 * reply, the download progress (0..1) and failures to its listener on the main thread. Replies
 * with an error code still arrive in onPostCompleted; the callers read errCd themselves.
 */
public class APIConnectBase {

    // HTTP status of the last GET request; HttpClient writes it.
    public static int httpCode;

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final HashMap<String, Object> mParams = new HashMap<String, Object>();
    private String mUrl;
    private String mType = HttpClient.POST;
    private APIConnectBaseListener mListener;

    public APIConnectBase(Context context) {
        mContext = context;
    }

    public void setURL(String url) {
        mUrl = url;
    }

    public void setType(String type) {
        mType = type;
    }

    public void putParam(String key, String value) {
        mParams.put(key, value);
    }

    // Sent as key[]=v1&key[]=v2.
    public void putParam(String key, List<String> values) {
        mParams.put(key, values);
    }

    public void setListener(APIConnectBaseListener listener) {
        mListener = listener;
    }

    /**
     * Runs the request in loader loaderId of manager. A request still running under the same id is
     * replaced (its listener is not called); the loader is destroyed once its reply is delivered,
     * so the id can be used again.
     */
    public void exec_post(final LoaderManager manager, final int loaderId) {
        manager.restartLoader(loaderId, null, new LoaderManager.LoaderCallbacks<Object>() {
            @NonNull
            @Override
            public Loader<Object> onCreateLoader(int id, Bundle args) {
                return new PostLoader(mContext, APIConnectBase.this);
            }

            @Override
            public void onLoadFinished(@NonNull final Loader<Object> loader, Object result) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // a newer request under the same id keeps its loader
                        if (manager.getLoader(loaderId) == loader) {
                            manager.destroyLoader(loaderId);
                        }
                    }
                });
                if (mListener == null) {
                    return;
                }
                if (result instanceof JSONObject) {
                    mListener.onPostCompleted((JSONObject) result);
                } else {
                    mListener.onPostFailed((String) result);
                }
            }

            @Override
            public void onLoaderReset(@NonNull Loader<Object> loader) {
            }
        });
    }

    // Loads a JSONObject, or the failure message as a String.
    private static class PostLoader extends AsyncTaskLoader<Object> {
        private final APIConnectBase mApi;
        private final HashMap<String, Object> mParams;
        private boolean mStarted;

        PostLoader(Context context, APIConnectBase api) {
            super(context);
            mApi = api;
            mParams = new HashMap<String, Object>(api.mParams);
        }

        @Override
        protected void onStartLoading() {
            // sent once: restarting the host must not post the same form again
            if (!mStarted) {
                mStarted = true;
                forceLoad();
            }
        }

        @Override
        public Object loadInBackground() {
            try {
                byte[] body = HttpClient.getByteArrayFromUrlPost(mApi.mUrl, mParams, new HttpClient.HttpClientInterface() {
                    @Override
                    public void HttpClientProgress(final float progressRate) {
                        mApi.mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mApi.mListener != null) {
                                    mApi.mListener.onProgress(Math.max(0f, Math.min(1f, progressRate)));
                                }
                            }
                        });
                    }
                }, mApi.mType);
                if (body == null) {
                    return "connection failed: " + mApi.mUrl;
                }
                return new JSONObject(new String(body, "UTF-8"));
            } catch (Exception e) {
                return e.toString();
            }
        }
    }

    public interface APIConnectBaseListener {
        void onPostCompleted(JSONObject jsonObject);

        void onProgress(float progress);

        void onPostFailed(String message);
    }
}
