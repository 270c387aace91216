/*
 * Shows a URL passed in the intent in a WebView, with a title bar, a share menu and a progress
 * bar, and handles special links. PDF URLs, both the starting one and any page that starts
 * loading, go to an external viewer, and the activity finishes. App store links open in an outside
 * app. Loading the walking completion page posts a walking apply request through APIConnectBase
 * and shows its error message if the server reports one; mAppliedUrl keeps a tapped completion
 * link from posting twice. The title comes from the intent, or else from the loaded page's title.
 */
package jp.co.sellerex.news.Walking;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.loader.app.LoaderManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import jp.co.sellerex.news.Config.Config;
import jp.co.sellerex.news.R;
import jp.co.sellerex.news.Util.APIConnectBase;
import jp.co.sellerex.news.Widget.ReselectSpinner;

import org.json.JSONException;
import org.json.JSONObject;

public class WalkingWebViewActivity extends AppCompatActivity {

    private WebView mWebView;
    private Intent mIntent;

    /**
     * Taken from the URL_KEY extra; it is both the first page loaded and the text used by every
     * share option.
     */
    private String mUrlString;
    /**
     * Taken from the TITLE_KEY extra, and may later be replaced by the page title in
     * onPageFinished.
     */
    private String mTitleString;
    // The completion page URL a link tap applied for, until onPageStarted of its load.
    private String mAppliedUrl;

    private TextView mTitleTextView;

    private Context mContext;

    public static final String URL_KEY = "url";
    public static final String TITLE_KEY = "title";

    private ProgressBar mProgressBar;

    private ImageView mShareBtn;
    private ReselectSpinner mSpinner;

    /**
     * Loader id counter: each apply request gets its own id, so repeated requests do not reuse a
     * loader already run.
     */
    private int LOADER_NUM = 0;
    public int getLoaderNum() {
        return LOADER_NUM;
    }
    /**
     * Post-increment returns the old value: the first call gives 0 and leaves the counter at 1.
     */
    public int incrementLoaderNum() {
        return LOADER_NUM++;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needs a theme with a support action bar, since getSupportActionBar returns null
        // otherwise; the title view is found inside the custom action bar layout set here.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.custom_actionbar_webview_title);
        actionBar.setElevation(0);
        mTitleTextView = findViewById(R.id.actionbar_title);

        setContentView(R.layout.activity_walking_web_view);
        mContext = this;

        mIntent = getIntent();
        mUrlString = mIntent.getStringExtra(URL_KEY);
        mTitleString = mIntent.getStringExtra(TITLE_KEY);

        // A null or empty title is left for onPageFinished to fill from the page.
        if(mTitleString != null && ! mTitleString.equals("")) {
            mTitleTextView.setText(mTitleString);
        }

        mShareBtn = findViewById(R.id.share_button);
        mShareBtn.setVisibility(View.GONE);

        mSpinner = findViewById(R.id.share_button_spinner);
        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A Spinner reports its initial selection once it is laid out; because
                // setFocusable(false) is set below, that first call only turns focusable on, so
                // only later user choices act.
                if (!mSpinner.isFocusable()) {
                    mSpinner.setFocusable(true);
                    return;
                }
                Intent intent;
                switch(position) {
                    case 0:
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mUrlString)));
                        break;
                    case 1:
                        intent = new Intent();
                        intent.setAction(Intent.ACTION_SENDTO);
                        // メーラーのみ選択
                        intent.setType("text/plain");
                        // setData clears the type set just before, so the mailto: data alone picks
                        // the apps that handle SENDTO, which are mail apps.
                        intent.setData(Uri.parse("mailto:"));
                        intent.putExtra(Intent.EXTRA_SUBJECT,mTitleString);
                        intent.putExtra(Intent.EXTRA_TEXT,mUrlString);
                        startActivity(intent);
                        break;
                    case 2:
                        intent = new Intent(Intent.ACTION_VIEW);
                        try {
                            intent.setData(Uri.parse("line://msg/text/?" + URLEncoder.encode(mTitleString + "\n" + mUrlString, "UTF-8")));
                            startActivity(intent);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        } catch (ActivityNotFoundException e) {
                            //LINEアプリが見つからなかったら
                            intent.setData(Uri.parse("https://line.me/R/"));
                            startActivity(intent);
                        }
                        break;
                    case 3:
                        //クリップボードにコピー
                        ClipData.Item item = new ClipData.Item(mUrlString);
                        // The clip is labelled as a URI list, with a toast to confirm the copy.
                        String[] mimeTypes = { ClipDescription.MIMETYPE_TEXT_URILIST };
                        ClipData cd = new ClipData(new ClipDescription("text_data", mimeTypes),item);
                        // クリップボードにデータを設定
                        ClipboardManager cm = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
                        cm.setPrimaryClip(cd);

                        Toast.makeText(mContext, mContext.getResources().getString(R.string.clipcopied), Toast.LENGTH_SHORT).show();
                        break;

                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Arms the first-selection guard in onItemSelected.
        mSpinner.setFocusable(false);
        mShareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The hidden share button, when clicked, opens the spinner's drop-down, whose
                // selection then drives the share.
                mSpinner.performClick();
            }
        });

        mWebView = findViewById(R.id.webview);
        mProgressBar = findViewById(R.id.progress_bar);

        // Settings and clients are installed before the first load so that it, too, passes through
        // the URL checks.
        setWebView(mWebView);
        // A case-sensitive suffix test: any URL ending in "pdf", such as …/file.pdf, skips the
        // WebView entirely.
        if(mUrlString.endsWith("pdf")){
            // pdfの場合、端末のPDFビューアー起動してfinish()
            intentPdf(mUrlString);
        }else{
            mWebView.loadUrl(mUrlString);
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applies a slide-out animation to the closing activity after the default back handling.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * WebViewの設定をする
     */
    private void setWebView(WebView webView) {
        WebSettings webSettings = webView.getSettings();
        webSettings.setSupportZoom(true);//ズーム機能を使用するかどうか
        webSettings.setBuiltInZoomControls(true);//ズームインアウトの使用を許可するか
        webSettings.setDisplayZoomControls(false);// ズームの画面上の部品を表示するかどうか
        webSettings.setUseWideViewPort(true);//広い表示領域をロードするかどうか
        webSettings.setJavaScriptEnabled(true);//JavaScriptを有効化
        // Appends a fixed marker to the device's default user agent, sent with every request from
        // this WebView.
        String userAgent = webSettings.getUserAgentString() + " EXAMPLE APP";
        webSettings.setUserAgentString(userAgent);

        webView.setWebViewClient(new WebViewClient() {
            // Runs as each page load begins, in this order: a PDF finishes the activity, a store
            // link opens outside without showing progress, and any other URL loads normally.
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // ニュースリンクのページ読み込み時にPDFファイルか判定
                if(url.endsWith("pdf")){
                    // pdfの場合、端末のPDFビューアー起動してfinish()
                    intentPdf(url);
                }else if(url.startsWith("https://itunes.apple.com/jp/app") || url.startsWith("https://play.google.com/store/apps")){
                    // appstore/google storeがある場合はブラウザへ飛ばす
                    intentBrowser(url);
                }else{
                    // Example: a tap on the completion link posts and sets mAppliedUrl, and this
                    // load then sees an equal URL and skips; clearing it afterward means a later
                    // load of the same page posts again.
                    if(url.startsWith("https://photo-site.example/etool/om_appli_mf/complete.php")){
                        // ウォーキングAPI (not again for the load a link tap has just applied for)
                        if (!url.equals(mAppliedUrl)) {
                            applyWalking();
                        }
                        mAppliedUrl = null;
                    }
                    super.onPageStarted(view, url, favicon);
                    // Hidden again by onPageFinished or by a main-frame error.
                    mProgressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading a store link that has been sent
                // out.
                if(url.startsWith("https://itunes.apple.com/jp/app") || url.startsWith("https://play.google.com/store/apps")){
                    // appstore/google storeがある場合はブラウザへ飛ばす
                    intentBrowser(url);
                    return true;
                }else if(url.startsWith("https://photo-site.example/etool/om_appli_mf/complete.php")){
                    // ウォーキングAPI
                    applyWalking();
                    // Recorded right after posting so that onPageStarted for this same URL does
                    // not post a second time.
                    mAppliedUrl = url;
                    // false lets the WebView go on to load the completion page after the request
                    // is sent; onPageStarted of that load sends no second one.
                    return false;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mProgressBar.setVisibility(View.GONE);
                //タイトルから受け取ったものが空だったら、WebViewで読み込んだページのタイトルをセットする
                if(mTitleString == null || mTitleString.equals("") || mTitleString.equals(getResources().getString(R.string.app_name))){
                    mTitleString = view.getTitle();
                    mTitleTextView.setText(mTitleString);
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only main-frame failures hide the bar, so a failed image or script does not end
                // the indicator while the page is still loading.
                if (Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT) {
                    // API 21 以上
                    if(request.isForMainFrame()){
                        mProgressBar.setVisibility(View.GONE);
                    }
                }else{
                    mProgressBar.setVisibility(View.GONE);
                }
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                // Shows the page's confirm() in a native dialog; each button, the back key and a
                // tap outside resolve result, which the page's script waits on.
                new AlertDialog.Builder(mContext)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                result.cancel();
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            public void onCancel(DialogInterface dialog) {
                                result.cancel();
                            }
                        })
                        .create()
                        .show();
                // Returning true tells the WebView the app shows this dialog itself, so it shows
                // none of its own.
                return true;
            }
        });
    }

    /**
     * PDFファイルを端末のPDFビューアー起動してfinish()
     */
    private void intentPdf(String pdfUrl){
        // Used both for the starting URL in onCreate and for PDF pages that begin loading later.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(pdfUrl));
        startActivity(intent);
        // Finishing right after handing off means back does not return to an empty WebView.
        finish();
    }

    /**
     * appstore/google store用ブラウザへ飛ばす
     */
    private void intentBrowser(String url){
        // Unlike intentPdf, this leaves the activity open so the user can come back to the page.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }


    /**
     * ステップ申請API
     */
    private void applyWalking() {

        // Builds a POST to Config.POST_WALKING_APPLY with an app_id parameter; the reply comes
        // back on the listener below.
        APIConnectBase conn = new APIConnectBase(this);
        conn.setURL(Config.POST_WALKING_APPLY);
        conn.setType("POST");
        conn.putParam("app_id", "YOUR_APP_ID");

        conn.setListener(new APIConnectBase.APIConnectBaseListener() {
            @Override
            public void onPostCompleted(JSONObject json) {
                try {
                    if (json != null) {
                        // Example: {"errCd":"10","errMsg":"x"} shows x; {"errCd":"00"} or a reply
                        // without errMsg shows nothing, and a null json is ignored.
                        if((json.isNull("errCd") || !json.getString("errCd").equals("00")) && ! json.isNull("errMsg")) {
                            new AlertDialog.Builder(WalkingWebViewActivity.this)
                                    .setMessage(json.getString("errMsg"))
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .create()
                                    .show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPostFailed(String errMsg) {
            }

            @Override
            public void onProgress(float percent) {

            }
        });
        // Each call takes the next loader id from incrementLoaderNum, starting at 0.
        conn.exec_post(LoaderManager.getInstance(this), incrementLoaderNum());

    }
}
