package jp.co.sellerex.news.Data;

/**
 * 記事内画像のURLと読込済みフラグ (kept in the ImageView's tag)
 */
public class ImageData {
    public String url;
    public boolean loaded;

    public ImageData(String url, boolean loaded) {
        this.url = url;
        this.loaded = loaded;
    }
}
