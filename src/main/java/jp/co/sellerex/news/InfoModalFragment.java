/*
 * Page fragment that shows one image whose URL comes in through its arguments. It escapes brackets
 * and spaces, turns the URL into ASCII form through java.net.URI, and loads it with its own Volley
 * queue. onDestroyView stops that queue.
 */
package jp.co.sellerex.news;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import java.net.URI;
import java.net.URISyntaxException;

import jp.co.sellerex.news.Util.ImageLruCache;

public class InfoModalFragment extends Fragment {
    ImageView image;
    private RequestQueue mQueue;
    private ImageLoader imageLoader;

    /**
     * Stores the URL in the arguments Bundle so it is still there when the system recreates the
     * fragment.
     */
    public static InfoModalFragment newInstance(String url) {
        InfoModalFragment f = new InfoModalFragment();

        Bundle args = new Bundle();
        args.putString("imgUrl", url);
        f.setArguments(args);

        return f;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,	Bundle savedInstanceState) {
        final Bundle args = this.getArguments();
        View view = inflater.inflate(R.layout.fragment_info_modal, container, false);
        image = view.findViewById(R.id.image);
        // Each view creation starts its own request queue and cache; onDestroyView stops the queue.
        mQueue = Volley.newRequestQueue(getActivity());
        ImageLruCache cache = new ImageLruCache();
        imageLoader = new ImageLoader(mQueue, cache);
        String url = args.getString("imgUrl");
        ImageLoader.ImageListener listener = ImageLoader.getImageListener(image
                , R.drawable.loading, R.drawable.noimage);
        try {
            // Example: "a b[1].png" becomes "a%20b%5b1%5d.png" before URI parsing, since raw
            // spaces and brackets would make the URI constructor throw. toASCIIString then
            // percent-encodes any non-ASCII characters.
            imageLoader.get((new URI(url.replace("[","%5b")
                            .replace("]","%5d")
                            .replaceAll(" ","%20")
                    )).toASCIIString()
                    , listener
            );
        } catch (URISyntaxException e) {
            // On a bad URL no request is sent, and the image view keeps whatever the layout gives
            // it.
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        mQueue.stop();
        super.onDestroyView();
    }
}
