/*
 * Encodes the text as a 400×400 QR code, copies its modules into a black and white bitmap and
 * shows it scaled by FIT_CENTER. Text that cannot be encoded clears the image.
 */
package com.z28j.mango.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * Shows its text as a QR code image, scaled to fit the view.
 */
public class ImageTextView extends ImageView {
    /**
     * This is the size of the generated bitmap in pixels, not the size of the view.
     */
    private static final int SIZE = 400;

    public ImageTextView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
    }

    /**
     * Null or empty text clears the image.
     */
    public void setText(String text) {
        if (text == null || text.length() == 0) {
            setImageBitmap(null);
            return;
        }
        try {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, SIZE, SIZE);
            // The pixels are stored row by row: (x, y) is at index y * SIZE + x, so a set module
            // at (3, 2) lands at index 803.
            int[] pixels = new int[SIZE * SIZE];
            for (int y = 0; y < SIZE; y++) {
                for (int x = 0; x < SIZE; x++) {
                    pixels[y * SIZE + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            setImageBitmap(Bitmap.createBitmap(pixels, SIZE, SIZE, Bitmap.Config.ARGB_8888));
        } catch (WriterException e) {
            setImageBitmap(null);
        }
    }
}
