/*
 * Registry that maps a model's fully qualified class name to one CoreModel instance. setModel keys
 * by the runtime class, so registering a second instance of the same class replaces the first.
 * getModel returns null for a class never registered.
 */
package jp.co.sellerex.news.Model;

import java.util.HashMap;

/**
 * データ設定 Model を保持する
 *
 */
public class ModelLocator {

    private static final ModelLocator instance = new ModelLocator();

    private HashMap<String, CoreModel> mModelList;

    /**
     * コンストラクタ
     *
     */
    public ModelLocator() {
        mModelList = new HashMap<>();
    }

    /**
     * インスタンス取得
     *
     * @return
     */
    public static ModelLocator getInstance() {
        return instance;
    }

    /**
     * 指定クラスの Model をセットする
     *
     * @param model
     */
    public void setModel(CoreModel model) {
        // A HashMap with no locking, so concurrent registration from several threads is not
        // coordinated.
        mModelList.put(model.getClass().getName(), model);
    }

    /**
     * 指定クラスのModelを返す
     *
     * @return Model
     */
    public CoreModel getModel(Class model) {
        return mModelList.get(model.getName());
    }
}
