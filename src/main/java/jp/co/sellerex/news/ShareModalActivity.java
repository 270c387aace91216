/*
 * Bottom sheet of share actions over a tappable background. It can open the QR screen, start a
 * mail draft, send a message through LINE, or copy the store URL to the clipboard. Every action
 * uses the same share message and store URL, and dismissing happens without a transition.
 */
package jp.co.sellerex.news;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ShareModalActivity extends AppCompatActivity {

    private Button showQrBtn;
    private Button shareMailBtn;
    private Button shareLineBtn;
    private Button shareUrlBtn;
    private Context mContext;
    private RelativeLayout mModalBackground;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_modal);

        mContext = this;

        mModalBackground = findViewById(R.id.modal_background);
        // Tapping outside the buttons closes the modal at once.
        mModalBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(0, 0);
            }
        });

        showQrBtn = findViewById(R.id.show_qr);
        shareMailBtn = findViewById(R.id.share_mail);
        shareLineBtn = findViewById(R.id.share_line);
        shareUrlBtn = findViewById(R.id.share_url);

        showQrBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the QR screen on top of this modal, which stays on the back stack.
                Intent intent = new Intent(mContext, QrActivity.class);
                startActivity(intent);
            }
        });

        shareMailBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // SENDTO with a bare mailto: URI limits the chooser to mail apps and leaves the
                // recipient empty.
                intent.setAction(Intent.ACTION_SENDTO);
                intent.setType("text/plain");
                intent.setData(Uri.parse("mailto:"));

                intent.putExtra(Intent.EXTRA_SUBJECT,
                        mContext.getResources().getString(R.string.share_mail_subject));
                // The body is the share message, a newline, then the store URL.
                intent.putExtra(Intent.EXTRA_TEXT,
                        mContext.getResources().getString(R.string.share_message) + "\n"
                                + "https://app.news-sample.example/apl/share/store");
                startActivity(intent);
            }
        });

        shareLineBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);

                try {
                    // LINE's msg/text scheme takes the whole text as one query value, so it is
                    // URL-encoded in UTF-8. Spaces become + and the newline %0A.
                    intent.setData(Uri.parse("line://msg/text/?" + URLEncoder.encode(
                            mContext.getResources().getString(R.string.share_message) + "\n" +
                            "https://app.news-sample.example/apl/share/store", "UTF-8")));
                    startActivity(intent);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (ActivityNotFoundException e) {
                    intent.setData(Uri.parse("https://line.me/R/"));
                    startActivity(intent);
                }
            }
        });

        shareUrlBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipData.Item item = new ClipData.Item("https://app.news-sample.example/apl/share/store");
                // Copies the store URL as plain text, and a toast confirms the copy.
                ClipData data = new ClipData(new ClipDescription("text_data"
                        , new String[] { ClipDescription.MIMETYPE_TEXT_PLAIN }), item);
                ((ClipboardManager) getSystemService(CLIPBOARD_SERVICE)).setPrimaryClip(data);
                Toast.makeText(mContext, mContext.getResources().getString(R.string.clipcopied), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back also skips the exit animation, matching the background tap.
        overridePendingTransition(0, 0);
    }
}
