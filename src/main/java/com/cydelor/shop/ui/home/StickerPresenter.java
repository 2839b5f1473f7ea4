/*
 * Turns a downloaded sticker package into preview items. loadItems opens the package's resource
 * directory as a Stamp and decodes each of its pictures in list order. It makes one Item per
 * picture, with an empty caption.
 */
package com.cydelor.shop.ui.home;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;

import com.cydelor.shop.extension.model.ShopResourceManager;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.cydelor.stamp.Stamp;

import java.util.ArrayList;
import java.util.List;

/**
 * Preview of a sticker package: the pictures of its stamp set once downloaded.
 */
public class StickerPresenter extends ShopPresenter {

    public StickerPresenter(Activity activity, ShopResourcePackageV2 pkg, Handler handler) {
        super(activity, pkg, handler);
    }

    @Override
    protected List<Item> loadItems() {
        List<Item> items = new ArrayList<Item>();
        Stamp stamp = new Stamp(activity, ShopResourceManager.getResourceDir(pkg));
        // getItems is sorted, so previews follow file order. A picture that fails to decode is
        // skipped, so item positions need not match stamp indices.
        for (int i = 0; i < stamp.getItems().size(); i++) {
            Bitmap bitmap = stamp.getItemBitmap(i);
            if (bitmap != null) {
                items.add(new Item(bitmap, ""));
            }
        }
        return items;
    }
}
