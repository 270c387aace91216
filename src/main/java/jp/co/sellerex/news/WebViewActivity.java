package jp.co.sellerex.news;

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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import jp.co.sellerex.news.Widget.ReselectSpinner;

public class WebViewActivity extends AppCompatActivity {

    private WebView mWebView;
    private ProgressBar mProgressBar;
    private Intent mIntent;
    private Context mContext;
    private TextView mTitleTextView;
    private ImageView mShareBtn;
    private ReselectSpinner mSpinner;
    /**
     * The page address from the intent. It is required, since onCreate calls endsWith on it.
     */
    private String mUrlString;
    /**
     * The display title. onPageFinished replaces it with the loaded page's title when it is null,
     * empty or equal to the app name.
     */
    private String mTitleString;
    /**
     * Intent extra keys that callers use to pass the address and the title.
     */
    public static final String URL_KEY = "url";
    public static final String TITLE_KEY = "title";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The custom title layout must be set before mTitleTextView is looked up, because that
        // view belongs to it.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.custom_actionbar_webview_title);
        getSupportActionBar().setElevation(0);

        mTitleTextView = findViewById( R.id.actionbar_title );

        setContentView(R.layout.activity_web_view);

        mContext = this;
        mIntent = getIntent();
        mUrlString = mIntent.getStringExtra(URL_KEY);
        mTitleString = mIntent.getStringExtra(TITLE_KEY);

        if (mTitleString != null && !mTitleString.equals("")) {
            mTitleTextView.setText(mTitleString);
        }

        mShareBtn = findViewById(R.id.share_button);
        mSpinner = findViewById(R.id.share_button_spinner);
        mSpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {

                        // mSpinner is made non-focusable just after this listener is set. The
                        // selection the spinner reports when first laid out therefore only makes
                        // it focusable, and later choices run their action.
                        if (!mSpinner.isFocusable()) {
                            mSpinner.setFocusable(true);
                            return;
                        }

                        switch (position) {
                            case 0:
                                // ブラウザで開く
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mUrlString));
                                startActivity(intent);
                                break;
                            case 1:
                                // メールで送る
                                Intent sendIntent = new Intent();
                                sendIntent.setAction(Intent.ACTION_SENDTO);
                                sendIntent.setType("text/plain");
                                // ACTION_SENDTO with a mailto: URI limits the choice to mail apps.
                                // The subject is the title and the body is the URL.
                                sendIntent.setData(Uri.parse("mailto:"));
                                sendIntent.putExtra(Intent.EXTRA_SUBJECT, mTitleString);
                                sendIntent.putExtra(Intent.EXTRA_TEXT, mUrlString);
                                startActivity(sendIntent);
                                break;
                            case 2:
                                // LINEで送る
                                Intent lineIntent = new Intent(Intent.ACTION_VIEW);

                                try {
                                    lineIntent.setData(Uri.parse("line://msg/text/?" + URLEncoder.encode(mTitleString + "\n" + mUrlString, "UTF-8")));
                                    startActivity(lineIntent);

                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                } catch (ActivityNotFoundException e) {
                                    // LINE Appが無い場合
                                    lineIntent.setData(Uri.parse("https://line.me/R/"));
                                    startActivity(lineIntent);
                                }

                                break;
                            case 3:
                                // クリップボードにコピーする
                                ClipData.Item item = new ClipData.Item(mUrlString);
                                // The clip is tagged as a URI list so receivers treat the copied
                                // text as a link.
                                String[] clipDescription = {ClipDescription.MIMETYPE_TEXT_URILIST};
                                ClipData clipData = new ClipData(new ClipDescription("text_data", clipDescription), item);
                                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                cm.setPrimaryClip(clipData);
                                Toast.makeText(mContext, mContext.getResources().getString(R.string.clipcopied), Toast.LENGTH_SHORT).show();
                                break;
                        }

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                }
        );

        mSpinner.setFocusable(false);
        mShareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The share icon opens the spinner's dropdown, and choosing an entry triggers the
                // listener above.
                mSpinner.performClick();
            }
        });

        mWebView = findViewById(R.id.webview);
        mProgressBar = findViewById(R.id.progress_bar);

        setWebView(mWebView);

        // The test is a case-sensitive suffix check: a URL ending ".pdf" goes straight to an
        // external app and this activity closes without loading anything, while one ending ".PDF"
        // is loaded in the WebView.
        if (mUrlString.endsWith("pdf")) {
            intentPdf(mUrlString);
        } else {
            mWebView.loadUrl(mUrlString);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The slide animations apply to the transition caused by the back press just above.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right); //変数の順番間違うと大変だ
    }

    private void setWebView(WebView webView) {
        WebSettings webSettings = webView.getSettings();
        // ピンチインを許可
        webSettings.setSupportZoom(true);
        // 画面の拡大縮小を可能
        webSettings.setBuiltInZoomControls(true);
        // 画面の拡大縮小倍率のコントロールボタンを表示しない
        webSettings.setDisplayZoomControls(false);
        // 表示領域を超えたwebコンテンツを、表示しきれるようにしてくれる設定
        webSettings.setUseWideViewPort(true);

        webSettings.setJavaScriptEnabled(true);

        // The default user agent is kept and a suffix appended, so pages receive both the normal
        // WebView string and this marker.
        webSettings.setUserAgentString(webSettings.getUserAgentString() + " EXAMPLE NEWS");

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // 直接PDFのリンクが来たときはPDFアプリを起動する。
                if (url.endsWith("pdf")){
                    intentPdf(url);

                } else if (url.startsWith("https://itunes.apple.com/jp/app") || url.startsWith("https://play.google.com/store/apps")) {
                    // For store links, super is not called and the progress bar is not shown.
                    intentBrowser(url);
                } else {
                    super.onPageStarted(view, url, favicon);
                    mProgressBar.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true keeps the WebView from loading a store link once it has been
                // handed off. Other URLs fall through to the default handling.
                if (url.startsWith("https://itunes.apple.com/jp/app") || url.startsWith("https://play.google.com/store/apps")) {
                    intentBrowser(url);
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The bar is hidden on every finished load, and onReceivedError hides it as well.
                mProgressBar.setVisibility(View.GONE);
                if (mTitleString == null || mTitleString.equals("")
                        || mTitleString.equals(getResources().getString(R.string.app_name))) {
                    mTitleString = view.getTitle();
                    mTitleTextView.setText(mTitleString);
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // バージョンごとでの分岐
                super.onReceivedError(view, request, error);
                // From Lollipop on, only a main-frame failure hides the bar, so a failed image or
                // script does not end the loading indicator early.
                if (Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT){
                    if(request.isForMainFrame()){
                        mProgressBar.setVisibility(View.GONE);
                    }

                } else {
                    mProgressBar.setVisibility(View.GONE);
                }
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                // Each JavaScript confirm shows a native dialog. The OK button resolves the
                // JsResult with confirm(); the cancel button, the back key and a tap outside
                // resolve it with cancel(). Returning true
                // tells the WebView the result is handled here.
                new AlertDialog.Builder(mContext)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        result.confirm();
                                    }
                                })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.cancel();
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                result.cancel();
                            }
                        })
                        .create()
                        .show();
                return true;
            }
        });
    }

    /**
     * Opens the URL in whatever app handles it, then finishes this activity. This happens both
     * when the start URL is a PDF and when a PDF link is followed mid-navigation.
     */
    private void intentPdf(String url){
        Intent in = new Intent(Intent.ACTION_VIEW);
        in.setData(Uri.parse(url));
        startActivity(in);
        finish();
    }

    /**
     * Works like intentPdf but keeps this activity open, so going back returns to the page.
     */
    private void intentBrowser(String url) {
        Intent in = new Intent(Intent.ACTION_VIEW);
        in.setData(Uri.parse(url));
        startActivity(in);
    }
}
