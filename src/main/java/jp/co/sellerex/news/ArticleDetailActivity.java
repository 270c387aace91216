/*
 * Shows one news article: a header with the release date and title, then one inflated row per
 * detail entry (an image, a YouTube video, an in-app link, or text with tappable URLs), then an
 * optional link to the full web page. onCreate reads articleId and tabId from the intent and asks
 * Util for the stored article and its details. When that lookup comes back with articleId 0, it
 * fetches the article by POST instead and builds the rows in the callback through the same
 * setArticleData. The bookmark icons toggle through Util and show a custom toast. A left-to-right
 * fling, seen on every dispatched touch, closes the screen, and onDestroy stops the image queue
 * and releases the video thumbnail loaders.
 */
package jp.co.sellerex.news;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerFragment;
import com.google.android.youtube.player.YouTubeThumbnailLoader;
import com.google.android.youtube.player.YouTubeThumbnailView;

import java.net.URI;
import java.net.URISyntaxException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.sellerex.news.Config.Config;
import jp.co.sellerex.news.Data.ArticleData;
import jp.co.sellerex.news.Data.ArticleDetailData;
import jp.co.sellerex.news.Data.ImageData;
import jp.co.sellerex.news.Util.APIConnectBase;
import jp.co.sellerex.news.Util.App;
import jp.co.sellerex.news.Util.ImageLruCache;
import jp.co.sellerex.news.Util.Util;

import org.json.JSONObject;

/**
 * Screen for a single article. Its rows are built once, after the article data is available,
 * either right away in onCreate or later in a network callback.
 */
public class ArticleDetailActivity extends AppCompatActivity {
    public static final int REQUEST_CODE_TAB = 3614;

    /**
     * Fling limits in pixels and pixels per second. A closing fling needs more than 200 px of
     * rightward travel, less than 100 px of vertical drift and more than 200 px/s of horizontal
     * speed. For example, 300 px right with 40 px drift at 900 px/s closes the screen. Any drift
     * over 250 px is rejected before the other checks run.
     */
    private static final int SWIPE_MIN_DISTANCE = 200;
    private static final int SCROLL_MIN_DISTANCE = 100;
    private static final int SWIPE_MAX_OFF_PATH = 250;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;

    private Context mContext;

    /**
     * Taken from the intent extra, or 0 when the extra is absent. It is the key for the bookmark,
     * analytics and fetch calls.
     */
    private int articleId;
    private int tabId;
    /**
     * Starts as the locally stored article. searchArtcleListGlobal replaces it when the local copy
     * is missing, and the detail-link click reads it.
     */
    private ArticleData articleData;
    private ArrayList<ArticleDetailData> articleDetailList;

    private TextView releaseDay;
    private TextView detailTitle;
    private LinearLayout detailContentLayout;
    private TextView detailLink;
    private TextView appLink;
    private ImageView bookmarkOff;
    private ImageView bookmarkOn;

    private GestureDetector mGestureDetector;
    /**
     * Set when a fling closes the screen. Image clicks check it, so a tap that is part of the
     * closing swipe does not also open the image viewer.
     */
    private boolean isFisnihing = false;

    /**
     * Both are created per activity in onCreate. The queue is stopped in onDestroy, after which no
     * further image responses are delivered.
     */
    private ImageLoader imageLoader;
    private RequestQueue mQueue;
    // The video rows' thumbnail loaders, released with the screen.
    private ArrayList<YouTubeThumbnailLoader> thumbnailLoaders = new ArrayList<>();
    /**
     * Static, so one counter is shared by every instance of this screen. Each POST takes the
     * current value and increments it, so the support LoaderManager gets a distinct loader id per
     * request.
     */
    private static int LOADER_NUM;
    /**
     * The single player fragment currently on screen. A tap on another video removes it before
     * adding a new one, so at most one player exists at a time.
     */
    private YouTubePlayerFragment mCurrentYouTubePlayerFragment;

    /**
     * Nothing extra is saved, so a recreated screen reads its ids from the intent again and
     * rebuilds every row in onCreate.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_detail);

        // Built first because dispatchTouchEvent passes every touch to it.
        mGestureDetector = new GestureDetector(this, mOnGestureListener);

        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.custom_actionbar_detail_title);
        getSupportActionBar().setElevation(0);
        isFisnihing = false;
        bookmarkOff = findViewById(R.id.bookmark_off);
        bookmarkOn = findViewById(R.id.bookmark_on);
        // These listeners read mContext, which is assigned a few lines below. Clicks can only
        // arrive after onCreate returns, so it is set by then.
        bookmarkOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.addBookmark(mContext, articleId);
                bookmarkOff.setVisibility(View.GONE);
                bookmarkOn.setVisibility(View.VISIBLE);
                showToast(R.drawable.icon_bookmark,R.string.add_bookmark);
            }
        });
        bookmarkOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.removeBookmark(mContext, articleId);
                bookmarkOff.setVisibility(View.VISIBLE);
                bookmarkOn.setVisibility(View.GONE);
                showToast(R.drawable.icon_trash,R.string.remove_bookmark);
            }
        });

        mContext = this;

        Intent intent = getIntent();
        // Missing extras become 0. With articleId 0 the local lookup finds nothing and the fetch
        // path below runs.
        articleId = intent.getIntExtra("articleId", 0);
        tabId = intent.getIntExtra("tabId", 0);

        this.mQueue = Volley.newRequestQueue(this);
        imageLoader = new ImageLoader(mQueue, new ImageLruCache());

        releaseDay = findViewById(R.id.release_day);
        detailTitle = findViewById(R.id.detail_title);
        detailContentLayout = findViewById(R.id.detail_content_layout);
        detailLink = findViewById(R.id.detail_link);
        appLink = findViewById(R.id.app_link);

        // The details are looked up with the stored article's tabId rather than the intent's
        // tabId.
        articleData = Util.getArticle(mContext, articleId);
        articleDetailList = Util.getArticleDetails(mContext, articleId, articleData.tabId);

        // An articleId of 0 marks an article that is not stored locally. In that case the header
        // and rows stay empty until the POST answers.
        if (articleData.articleId == 0) {
            searchArtcleListGlobal(articleId);
        } else {
            setArticleData();
        }

        // Chooses which of the two icons is visible from the saved bookmark state. Exactly one
        // icon is shown, and each click listener swaps them.
        if(Util.isBookmark(mContext, articleId)) {
            bookmarkOff.setVisibility(View.GONE);
            bookmarkOn.setVisibility(View.VISIBLE);
        } else {
            bookmarkOff.setVisibility(View.VISIBLE);
            bookmarkOn.setVisibility(View.GONE);
        }
        // Recorded once per creation, with the tab id from the intent.
        Util.registAnalytics(this, Config.SCREENID_ARTICLE_DETAIL_APP, tabId, articleId);
    }

    /**
     * Called after the fragment transaction is committed. cueVideo loads the video without
     * starting it, and onLoaded then calls play, so a tap leads to playback once loading finishes.
     * Initialization failures and player errors are ignored, which leaves an empty player area.
     */
    private void setYoutube(YouTubePlayerFragment playerFragment, String videoId){
        playerFragment.initialize(Util.getYouTubeKey(), new YouTubePlayer.OnInitializedListener() {

            @Override
            public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean b) {
                youTubePlayer.pause();
                youTubePlayer.cueVideo(videoId);
                youTubePlayer.setPlayerStateChangeListener(new YouTubePlayer.PlayerStateChangeListener() {

                    @Override
                    public void onLoading() {

                    }

                    @Override
                    public void onLoaded(String s) {
                        if(youTubePlayer != null) {
                            youTubePlayer.play();
                        }

                    }

                    @Override
                    public void onAdStarted() {

                    }

                    @Override
                    public void onVideoStarted() {

                    }

                    @Override
                    public void onVideoEnded() {

                    }

                    @Override
                    public void onError(YouTubePlayer.ErrorReason errorReason) {

                    }

                });
            }
            @Override
            public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {

            }
        });
    }

    /**
     * Runs on the main thread, either from onCreate or from the fetch callback. Rows are appended
     * to detailContentLayout and never cleared, so each call adds one more full set.
     */
    private void setArticleData() {
        try {
            if (articleData.releaseDay.matches("/")) {
                releaseDay.setText(articleData.releaseDay);
            } else {
                // Converts an eight-digit yyyyMMdd value into yyyy/MM/dd. A value that cannot be
                // parsed falls into the catch, and the raw text is shown instead.
                SimpleDateFormat sdfIn = new SimpleDateFormat("yyyyMMdd");
                SimpleDateFormat sdfOut = new SimpleDateFormat("yyyy/MM/dd");
                releaseDay.setText(sdfOut.format(sdfIn.parse(articleData.releaseDay)));
            }
        } catch (ParseException e) {
            releaseDay.setText(articleData.releaseDay);
            e.printStackTrace();
        }
        detailTitle.setText(articleData.articleDetailTitle);

        // One row per detail entry, in list order. The row is inflated without a parent, so the
        // width and height come from params when it is added at the end of the loop.
        for (final ArticleDetailData data : articleDetailList) {
            LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.layout_article_detail_content, null);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            RelativeLayout youtubepalyer = layout.findViewById(R.id.youtube_palyer);
            ImageView contentImage = layout.findViewById(R.id.detail_content_image);
            TextView contentName = layout.findViewById(R.id.detail_content_name);
            TextView contentText = layout.findViewById(R.id.detail_content_text);
            TextView contentAppLinkText = layout.findViewById(R.id.detail_content_app_link_text);
            // The content type decides which of the row's views stay visible. The name and text
            // are filled after the switch for every type, but a view hidden here stays hidden
            // because setText does not change visibility.
            switch (data.contentType) {
                case Config.CONTENT_TYPE_IMAGE:
                    youtubepalyer.setVisibility(View.GONE);
                    contentAppLinkText.setVisibility(View.GONE);
                    // The literal text "null" counts as missing, just like null and an empty
                    // string. That same three-way test is used for every string field in this
                    // method.
                    if (data.articleDetailContentUrl == null || data.articleDetailContentUrl.equals("") || data.articleDetailContentUrl.equals("null")) {
                        contentImage.setVisibility(View.GONE);
                        contentName.setVisibility(View.GONE);
                    } else {
                        // The tag carries the URL and a loaded flag. The image listener sets the
                        // flag to true when a real bitmap arrives, and the click handler passes
                        // both values to the viewer.
                        ImageData imageData = new ImageData(data.articleDetailContentUrl, false);
                        contentImage.setTag(imageData);
                        ImageLoader.ImageListener listener = getImageListener(contentImage,
                                R.drawable.loading, R.drawable.noimage);
                        try {
                            // Brackets and spaces are percent-encoded first because java.net.URI
                            // rejects them unencoded. For example, "a b[1].jpg" becomes
                            // "a%20b%5b1%5d.jpg". toASCIIString then escapes any non-ASCII
                            // characters. If parsing still fails, no request is made and the
                            // listener never runs.
                            imageLoader.get(new URI(data.articleDetailContentUrl.replace("[","%5b").replace("]","%5d").replaceAll(" ", "%20")).toASCIIString(), listener);
                        } catch (URISyntaxException e) {
                            e.printStackTrace();
                        }
                        contentImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (isFisnihing)
                                    return;
                                Intent intent = new Intent(mContext, ImageViewerActivity.class);
                                // The bitmap shown now is handed over through the App object
                                // rather than the intent. It may still be the loading or error
                                // placeholder, which the loaded flag tells the viewer.
                                BitmapDrawable bitmapDrawable = ((BitmapDrawable) ((ImageView) v).getDrawable());
                                Bitmap bitmap = bitmapDrawable.getBitmap();
                                if (bitmap != null) {
                                    ((App) getApplication()).setSharedBitmap(bitmap);
                                    ImageData d = (ImageData) v.getTag();
                                    intent.putExtra("url", d.url);
                                    intent.putExtra("loaded", d.loaded);
                                    startActivity(intent);
                                }
                            }
                        });
                    }
                    break;
                // For this type, articleDetailContentUrl holds a YouTube video id. It is passed
                // unchanged to the thumbnail loader, to the fragment tag and to cueVideo.
                case Config.CONTENT_TYPE_YOUTUBE:
                    contentImage.setVisibility(View.GONE);
                    contentAppLinkText.setVisibility(View.GONE);
                    if (data.articleDetailContentUrl != null && !data.articleDetailContentUrl.equals("") && !data.articleDetailContentUrl.equals("null")) {
                        youtubepalyer.setVisibility(View.VISIBLE);
                        // Each row needs its own frame id so that the fragment transaction places
                        // the player in the row that was tapped.
                        final int viewId = View.generateViewId();
                        // The row's RelativeLayout stacks three children in order: the thumbnail,
                        // the play icon, and an empty frame that later hosts the player fragment.
                        YouTubeThumbnailView video = new YouTubeThumbnailView(this);
                        video.setAdjustViewBounds(true);
                        video.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        youtubepalyer.addView(video);

                        ImageView playIcon = new ImageView(this);
                        playIcon.setImageResource(R.drawable.ic_play);
                        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        // This centres the play icon in the row.
                        iconParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                        playIcon.setLayoutParams(iconParams);
                        playIcon.setAdjustViewBounds(true);
                        playIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        youtubepalyer.addView(playIcon);

                        FrameLayout playerFrame = new FrameLayout(this);
                        RelativeLayout.LayoutParams frameParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                        frameParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                        playerFrame.setLayoutParams(frameParams);
                        playerFrame.setId(viewId);
                        youtubepalyer.addView(playerFrame);

                        // The thumbnail loader is available only after asynchronous initialization
                        // succeeds. If it fails, the view stays blank and no loader is stored for
                        // release.
                        video.initialize(Util.getYouTubeKey(), new YouTubeThumbnailView.OnInitializedListener() {
                                    @Override
                                    public void onInitializationSuccess(YouTubeThumbnailView youTubeThumbnailView, YouTubeThumbnailLoader youTubeThumbnailLoader) {
                                        youTubeThumbnailLoader.setVideo(data.articleDetailContentUrl);
                                        thumbnailLoaders.add(youTubeThumbnailLoader);
                                    }

                                    @Override
                                    public void onInitializationFailure(YouTubeThumbnailView youTubeThumbnailView, YouTubeInitializationResult youTubeInitializationResult) {

                                    }

                                }
                        );
                        video.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The platform FragmentManager is used because
                                // YouTubePlayerFragment is a platform fragment, not a support one.
                                FragmentManager manager = getFragmentManager();
                                FragmentTransaction transaction = manager.beginTransaction();
                                //前のを削除して次のを追加、mCurrentYouTubePlayerFragmentは保持しといたのを使えばよさい
                                if(mCurrentYouTubePlayerFragment != null)
                                    transaction.remove(mCurrentYouTubePlayerFragment);

                                YouTubePlayerFragment youtubePlayerFragment = new YouTubePlayerFragment();
                                mCurrentYouTubePlayerFragment = youtubePlayerFragment;

                                // replace empties this row's frame before adding the new player.
                                // The remove above handles a player that sits in a different row.
                                transaction.replace(viewId, youtubePlayerFragment, data.articleDetailContentUrl);
                                transaction.commit();
                                setYoutube(youtubePlayerFragment, data.articleDetailContentUrl);
                            }
                        });
                    } else {
                        contentImage.setVisibility(View.GONE);
                        contentAppLinkText.setVisibility(View.GONE);
                    }
                    break;
                // Link rows show only the link text, and only when both the link type and the link
                // id are non-zero. Type 1 returns to a tab, type 2 opens another article, and type
                // 3 opens a screen chosen by its screen id.
                case Config.CONTENT_TYPE_APP_LINK:
                    youtubepalyer.setVisibility(View.GONE);
                    contentImage.setVisibility(View.GONE);
                    contentName.setVisibility(View.GONE);
                    contentText.setVisibility(View.GONE);
                    if (data.appLinkType != 0 && data.appLinkId != 0) {
                        contentAppLinkText.setVisibility(View.VISIBLE);
                        contentAppLinkText.setText(data.appLinkText);
                        contentAppLinkText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                switch (data.appLinkType) {
                                    case 0:
                                        break;
                                    case 2:
                                        if (data.appLinkId == 0) {
                                            Toast.makeText(mContext, "この記事の公開期間は終了しました。", Toast.LENGTH_SHORT).show();
                                        } else {
                                            // The stored copy is tried first. When it comes back
                                            // with id 0, the remote fetch decides whether to open
                                            // the article or show the expiry message.
                                            ArticleData article = Util.getArticle(mContext, data.appLinkId);
                                            if (article.articleId == 0) {
                                                searchArtcleForAppLink(data.appLinkId);
                                            } else {
                                                Intent intent = new Intent(mContext, ArticleDetailActivity.class);
                                                intent.putExtra("articleId", data.appLinkId);
                                                // This path always passes tab id 0, whereas the
                                                // fetch path passes the fetched article's tabId.
                                                intent.putExtra("tabId", 0);
                                                startActivity(intent);
                                                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                            }
                                        }
                                        break;
                                    case 1:
                                        // Hands the target tab id, plus this article's id and tab,
                                        // back to whichever activity started this one, and then
                                        // closes. The caller receives it only if it started this
                                        // screen for a result.
                                        Intent intent = new Intent();
                                        Bundle bundle = new Bundle();
                                        bundle.putInt("tabId", data.appLinkId);
                                        bundle.putInt("beforeArticleId", articleId);
                                        bundle.putInt("beforeTabId", tabId);
                                        intent.putExtras(bundle);
                                        setResult(RESULT_OK, intent);
                                        finish();
                                        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                                        break;
                                    case 3:
                                        switch (data.appLinkId) {
                                            case Config.SCREENID_ABOUT_APP:
                                                Intent aboutIntent = new Intent(mContext, TextActivity.class);
                                                aboutIntent.putExtra("menuName", getString(R.string.about_app));
                                                startActivity(aboutIntent);
                                                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                                break;
                                            case Config.SCREENID_TAB_SORT:
                                                Intent tabSortIntent = new Intent(mContext, TabSortActivity.class);
                                                // Started for a result with TabSortActivity's own
                                                // request code, unlike the other screens, which are
                                                // plain starts.
                                                startActivityForResult(tabSortIntent, TabSortActivity.REQUEST_CODE);
                                                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                                break;
                                            case Config.SCREENID_USER_INFO:
                                                Intent userInfoIntent = new Intent(mContext, UserInfoActivity.class);
                                                startActivity(userInfoIntent);
                                                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                                break;
                                            case Config.SCREENID_TERM:
                                                Intent termIntent = new Intent(mContext, TextActivity.class);
                                                termIntent.putExtra("menuName", getString(R.string.term_of_service));
                                                startActivity(termIntent);
                                                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                                break;
                                            case Config.SCREENID_PRIVACY:
                                                Intent privacyIntent = new Intent(mContext, TextActivity.class);
                                                privacyIntent.putExtra("menuName", getString(R.string.privacy_policy));
                                                startActivity(privacyIntent);
                                                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                                break;
                                            case Config.SCREENID_LEAGL:
                                                Intent legalIntent = new Intent(mContext, TextActivity.class);
                                                legalIntent.putExtra("menuName", getString(R.string.legal_notice));
                                                startActivity(legalIntent);
                                                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                                break;
                                            case Config.SCREENID_VERSION_INFO:
                                                Intent versionIntent = new Intent(mContext, TextActivity.class);
                                                versionIntent.putExtra("menuName", getString(R.string.version_info));
                                                startActivity(versionIntent);
                                                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                                break;
                                            case Config.SCREENID_WEBSITE:
                                                // Logged under the settings tab with no article id
                                                // before the fixed website opens.
                                                Util.registAnalytics(mContext, Config.SCREENID_WEB_TRANSITION, Config.TABID_SETTING, null);
                                                Intent webSiteIntent = new Intent(mContext, WebViewActivity.class);
                                                webSiteIntent.putExtra("url", "https://www.newsapp.example/");
                                                startActivity(webSiteIntent);
                                                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                                break;
                                        }
                                        break;
                                }
                            }
                        });
                    }
                    break;
                default:
                    contentImage.setVisibility(View.GONE);
                    // An unknown content type keeps the video area visible and hides the image and
                    // the link text.
                    youtubepalyer.setVisibility(View.VISIBLE);
                    contentAppLinkText.setVisibility(View.GONE);
                    break;
            }

            // The name shows only when it is non-empty. The image branch may already have hidden
            // it, and setText does not bring it back.
            if (data.contentName != null && !data.contentName.equals("") && !data.contentName.equals("null")) {
                contentName.setText(data.contentName);
            } else {
                contentName.setVisibility(View.GONE);
            }
            if (data.articleDetailText != null && !data.articleDetailText.equals("") && !data.articleDetailText.equals("null")) {
                SpannableString spannableString = new SpannableString(data.articleDetailText);
                // Matches http, https, ftp and file URLs. The last character must not be one of .
                // , ; : ! ?, so a period ending the sentence after a URL stays outside the link.
                Pattern p = Pattern.compile("(https?|ftp|file)://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]");
                Matcher m = p.matcher(spannableString);
                while (m.find()) {
                    String url = m.group();
                    int start = m.start();
                    int end = m.end();
                    // Each match gets its own LinkSpan. LinkMovementMethod, set below, is what
                    // makes the spans respond to taps.
                    spannableString.setSpan(new LinkSpan(url), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                contentText.setText(spannableString);
                contentText.setMovementMethod(LinkMovementMethod.getInstance());

                if (data.boldFlg) {
                    contentText.setTypeface(Typeface.DEFAULT_BOLD);
                }
                if (data.fontFlg) {
                    // getTextSize returns pixels, so the new size is also set in pixels. For
                    // example, 32 px becomes 48 px.
                    contentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 1.5f * contentText.getTextSize());
                }
            } else {
                contentText.setText("");
                contentText.setVisibility(View.GONE);
            }
            detailContentLayout.addView(layout, params);
        }

        // The full-article link stays in whatever visibility the layout gives it unless the
        // article has a usable URL.
        if (articleData.articleDetailUrl != null && !articleData.articleDetailUrl.equals("") && !articleData.articleDetailUrl.equals("null")) {
            detailLink.setVisibility(View.VISIBLE);
            detailLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Util.registAnalytics(mContext, Config.SCREENID_WEB_TRANSITION, articleData.tabId, articleData.articleId);
                    Intent intent = new Intent(mContext, WebViewActivity.class);
                    intent.putExtra("url", articleData.articleDetailUrl);
                    intent.putExtra("title", articleData.articleRead);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            });
        }
    }

    /**
     * Fetches this screen's own article when it is missing locally. Only a response with at least
     * one article replaces articleData and the detail list and builds the rows. An empty result or
     * a failure leaves the header and rows blank with no message.
     */
    public void searchArtcleListGlobal(int articleId) {
        APIConnectBase api = null;
        api = new APIConnectBase(mContext);
        api.setURL(Config.GET_ARTICLE);
        api.setType("POST");
        api.putParam("app_id", "YOUR_APP_ID");
        api.putParam("article_id", String.valueOf(articleId));
        api.setListener(new APIConnectBase.APIConnectBaseListener() {
            @Override
            public void onProgress(float percent) {

            }

            @Override
            public void onPostCompleted(JSONObject json) {
                ArrayList<ArticleData> tmpList = Util.parseArticles(mContext, json);
                if (tmpList.size() > 0) {
                    articleData = tmpList.get(0);
                    articleDetailList = Util.parseArticleDetails(mContext, json);
                    setArticleData();
                }
            }

            @Override
            public void onPostFailed(String message) {

            }
        });
        // Each call takes a new loader id, so a second request does not reuse an earlier loader's
        // result.
        api.exec_post(getSupportLoaderManager(), LOADER_NUM++);
    }

    /**
     * Fetches an article named by a link row and opens it in a new instance of this screen. An
     * empty result, an article id of 0 and a deleted flag all lead to the same expiry toast. A
     * network failure shows a separate fetch-failure message.
     */
    public void searchArtcleForAppLink(int articleId) {
        APIConnectBase api = null;
        api = new APIConnectBase(mContext);
        api.setURL(Config.GET_ARTICLE);
        api.setType("POST");
        api.putParam("app_id", "YOUR_APP_ID");
        api.putParam("article_id", String.valueOf(articleId));
        api.setListener(new APIConnectBase.APIConnectBaseListener() {
            @Override
            public void onProgress(float percent) {

            }

            @Override
            public void onPostCompleted(JSONObject json) {
                ArrayList<ArticleData> tmpList = Util.parseArticles(mContext, json);
                if (tmpList.size() > 0) {
                    // The linked article opens in its own screen; this screen keeps its articleData.
                    ArticleData linkedData = tmpList.get(0);
                    if (linkedData.articleId == 0) {
                        Toast.makeText(mContext, "この記事の公開期間は終了しました。", Toast.LENGTH_SHORT).show();
                    } else {
                        if (linkedData.articleDeleteFlg) {
                            Toast.makeText(mContext, "この記事の公開期間は終了しました。", Toast.LENGTH_SHORT).show();
                        } else {
                            Intent intent = new Intent(mContext, ArticleDetailActivity.class);
                            intent.putExtra("articleId", linkedData.articleId);
                            // Uses the fetched article's own tab id, so the new screen's analytics
                            // record the right tab.
                            intent.putExtra("tabId", linkedData.tabId);
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        }
                    }
                } else {
                    Toast.makeText(mContext, "この記事の公開期間は終了しました。", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onPostFailed(String message) {
                Toast.makeText(mContext, "記事の取得に失敗しました。", Toast.LENGTH_SHORT).show();
            }
        });

        api.exec_post(getSupportLoaderManager(), LOADER_NUM++);
    }

    /**
     * An inner class, so its clicks use this activity's startActivity and mContext.
     */
    class LinkSpan extends ClickableSpan {
        private String mUrl;

        public LinkSpan(String url) {
            mUrl = url;
        }

        @Override
        public void onClick(View widget) {
            // A null or empty URL does nothing. The regex above never produces an empty match, but
            // the constructor accepts any string.
            if (mUrl == null || mUrl.equals("")) {
            } else {
                // Three store-page prefixes are opened with ACTION_VIEW so an external app handles
                // them. Every other URL opens in the in-app WebView titled with the app name.
                if (mUrl.startsWith("https://itunes.apple.com") || mUrl.startsWith("https://play.google.com") || mUrl.startsWith("https://app.newsapp.example/apl/share/store")) {
                    Uri uri = Uri.parse(mUrl);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(mContext, WebViewActivity.class);
                    intent.putExtra("url", mUrl);
                    intent.putExtra("title", getResources().getString(R.string.app_name));
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Closes with the reverse slide, matching the slide-in used when this screen is opened.
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    protected void onDestroy() {
        // Stopping the queue halts delivery of pending image responses to rows that are being
        // destroyed. Each stored thumbnail loader is then released.
        mQueue.stop();
        for (YouTubeThumbnailLoader loader : thumbnailLoaders) {
            loader.release();
        }
        super.onDestroy();
    }

    public boolean onTouchEvent(MotionEvent event) {

        // Gets only touches that no child view consumed, and reports true if either the detector
        // or the default handling used the event.
        boolean result = mGestureDetector.onTouchEvent(event);
        return super.onTouchEvent(event) | result;
    }

    /**
     * Children receive the touch first through super, so scrolling and link taps keep working. The
     * detector then sees every touch, and its result becomes the return value in place of super's.
     */
    public boolean dispatchTouchEvent(MotionEvent event) {
        super.dispatchTouchEvent(event);
        return mGestureDetector.onTouchEvent(event);
    }

    private final GestureDetector.SimpleOnGestureListener mOnGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2,
                               float velocityX, float velocityY) {
            boolean isEventTrue = false;
            try {
                // Vertical drift decides the first and third branches. The middle branch swallows
                // right-to-left flicks without doing anything.
                float diffY = Math.abs(e1.getY() - e2.getY());

                if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) {
                    // 画面の縦方向の表示範囲外であればイベントを発生させない
                } else if (((e1.getX() - e2.getX()) > SWIPE_MIN_DISTANCE) &&
                        (Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)) {
                    // 右から左へのフリック
                } else if (diffY < SCROLL_MIN_DISTANCE &&
                        ((e2.getX() - e1.getX()) > SWIPE_MIN_DISTANCE) &&
                        (Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)) {
                    // 左から右へのフリック
                    isFisnihing = true;
                    // True only when the fling closed the screen. Any exception thrown during the
                    // checks is dropped, and the fling then reports false.
                    isEventTrue = true;
                    finish();
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                }

            } catch (Exception ex) {
            }
            super.onFling(e1, e2, velocityX, velocityY);
            return isEventTrue;
        }
    };

    /**
     * Builds a toast with a custom layout showing the given icon and message, centred with no
     * offset and lasting the short duration.
     */
    private void showToast(int resImg, int resMsg) {
        Toast toast = new Toast(mContext);

        View layout = getLayoutInflater().inflate(R.layout.toast_bookmark,(ViewGroup) findViewById(R.id.relative_layout));
        ImageView bookmarkImg = layout.findViewById(R.id.toast_image);
        TextView title = layout.findViewById(R.id.message);

        bookmarkImg.setImageResource(resImg);
        title.setText(resMsg);
        toast.setView(layout);
        // 出力時間
        toast.setDuration(Toast.LENGTH_SHORT);
        // 位置とマージン
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * The view's tag must already hold an ImageData, because a successful response writes its
     * loaded flag. A resource id of 0 leaves the view unchanged for that case.
     */
    public static ImageLoader.ImageListener getImageListener(final ImageView view, final int defaultImageResId, final int errorImageResId) {
        return new ImageLoader.ImageListener() {
            public void onErrorResponse(VolleyError error) {
                if (errorImageResId != 0) {
                    view.setImageResource(errorImageResId);
                }

            }

            public void onResponse(final ImageLoader.ImageContainer response, boolean isImmediate) {
                // Volley can call this first with a null bitmap when the image is not cached. The
                // placeholder shows until a second call delivers the bitmap.
                if (response.getBitmap() == null) {
                    if (defaultImageResId != 0) {
                        view.setImageResource(defaultImageResId);
                    }
                } else {
                    view.setImageBitmap(response.getBitmap());
                    ImageData data = (ImageData) view.getTag();
                    data.loaded = true;
                    view.setTag(data);
                }
            }
        };
    }
}
