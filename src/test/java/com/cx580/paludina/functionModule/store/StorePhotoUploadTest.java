/*
 * Follows one album photo from the store editor through GetPicActivity to the stub picture host
 * and into the saved shop. The test fakes the gallery by writing a small PNG to the cache
 * directory and returning its file URI as the picker's result. It then checks the uploaded
 * picture, its 200-by-200 thumbnail and the shop row after saving.
 */
package com.cx580.paludina.functionModule.store;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.widget.GridView;

import com.cx580.paludina.R;
import com.cx580.paludina.functionModule.store.model.Store;
import com.cx580.paludina.functionModule.store.model.StoreCache;
import com.cx580.paludina.functionModule.store.model.StoreMoreImage;
import com.cx580.paludina.functionModule.store.view.StoreEditActivity;
import com.cx580.paludina.stubserver.StubServer;
import com.cx580.paludina.testing.TestBackend;
import com.drarinor.image.GetPicActivity;
import com.drarinor.image.ResourceIds;
import com.drarinor.network.ProtocolManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An album photo picked through GetPicActivity is uploaded to the picture host and saved with the store. */
@RunWith(RobolectricTestRunner.class)
public class StorePhotoUploadTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = TestBackend.start();
        TestBackend.login();
        StoreCache.clearStoreCache();
    }

    @Test
    public void albumPhotoIsUploadedAndSaved() throws Exception {
        // The editor is opened on the existing shop of u1, so saving updates shop s1.
        Store store = ProtocolManager.sendRequest(TestBackend.apiUrl(), "service.shop.view",
                Collections.singletonMap("userId", "u1")).getBizData(Store.class);
        Activity detail = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        StoreEditActivity.launch(detail, store);
        StoreEditActivity edit = Ui.open(Ui.nextStarted(detail));
        GridView album = edit.findViewById(R.id.gv_moreImages);
        // With no photos yet, the album's only cell is the add cell.
        album.getAdapter().getView(0, null, album).findViewById(R.id.iv_defaultAdd).performClick();

        GetPicActivity picker = Ui.open(Ui.nextStarted(edit));
        picker.findViewById(ResourceIds.WidgetIds.bt_pick_album).performClick();
        // The album button starts a gallery intent for a result, captured here so the answer can
        // be sent back to it.
        ShadowActivity.IntentForResult pick = shadowOf(picker).getNextStartedActivityForResult();
        File photo = new File(picker.getCacheDir(), "shop.png");
        FileOutputStream out = new FileOutputStream(photo);
        // A real 40-by-30 PNG file is written so the picker has an image it can actually open and
        // upload.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // RESULT_OK with the file URI stands in for the gallery returning the chosen image.
        shadowOf(picker).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        Ui.waitFor(() -> album.getAdapter().getCount() == 2); // the photo and the add cell
        StoreMoreImage cell = (StoreMoreImage) album.getAdapter().getItem(0);
        String url = cell.imageUrl;
        // The stub host stored a picture under the URL the cell holds.
        assertNotNull(server.picture(url));
        // the cell's thumbnail, at the address the app derives, scaled to the size the upload asked for
        BufferedImage thumbnail = ImageIO.read(new ByteArrayInputStream(server.picture(cell.smallImageUrl)));
        assertEquals(200, thumbnail.getWidth());
        // The source is 40 by 30, so a 200-by-200 thumbnail shows it was scaled to the requested
        // size, not copied as it was.
        assertEquals(200, thumbnail.getHeight());

        Ui.click(edit, R.id.tv_titleRight);
        // The title button saves the shop, and the stored row mentions the image URL once that
        // save has finished.
        Ui.waitFor(() -> server.row("shop", "shopId", "s1").toString().contains(url));
        // The cached store now holds exactly the one uploaded album image.
        assertTrue(StoreCache.getStore().getAlbumImages().size() == 1);
    }
}
