package com.garralia.feel;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.pelmebex.view.dialog.AlertDialog;
import com.z28j.feel.webtab.HomeStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.TimeUnit;

import standin.FileServer;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrCodeTest {

    /** J11 in part: "QR code in image" on a page's picture reads the code and offers the link it holds. */
    @Test
    public void readsTheCodeInAPicture() throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode("http://qr.example/menu", BarcodeFormat.QR_CODE, 200, 200);
        Bitmap code = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                code.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        code.compress(Bitmap.CompressFormat.PNG, 100, png);

        HomeActivity activity = HomeStart.start().get();
        StandInServer server = new StandInServer();
        FileServer files = new FileServer();
        files.addFile("/qr.png", png.toByteArray(), "image/png");
        files.register(server, "img-host.example");
        server.useAsProxy();
        activity.content.loadUrl("http://shop.example/");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        activity.content.getCurrentBrowserView().stateController.onTitleChanged("http://img-host.example/qr.png");
        HomeStart.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(HomeActivityTest.shows(dialog.getWindow().getDecorView(), "http://qr.example/menu"));
        server.stop();
    }
}
