/*
 * Static helpers for an image editor. They collect image file paths into a shared list, turn
 * content URIs into file paths, and find where a drawable sits inside an ImageView. They also draw
 * drawables into bitmaps, load bundled fonts from assets, run one shared progress dialog, check
 * connectivity and apply the saved app language. imageUris and progressDialog are static state
 * shared by every caller. setLocale reads the language index through SharePreferenceUtils and may
 * write it back on first run.
 */
package com.branovex.backgrounderaser.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class Utility {
    /**
     * listAllImages only ever appends here, so scanning the same folder twice adds each path twice
     * unless the caller clears the list first.
     */
    public static ArrayList<String> imageUris = new ArrayList<>();
    /**
     * Holds the dialog last created by showProgressDialog; dissmissDialog acts on this reference.
     */
    public static ProgressDialog progressDialog;

    //show All images from internal folder
    public static void listAllImages(File filepath) {
        File[] files = filepath.listFiles();
        // listFiles gives null when the path is not a readable directory; then only a message is
        // printed and the list is left unchanged.
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                String imagePath = files[i].toString();
                File image = new File(imagePath);
                Log.d(image.length() + "", image.length() + "");
                // Files of 1024 bytes or less are only logged and skipped; nothing is deleted
                // here.
                if (image.length() > 1024) {
                    // && binds tighter than ||, so any path containing ".jpg" or ".png" is
                    // accepted, but ".jpeg" only counts when the path also contains "aviary".
                    // contains searches the whole path, so "/a/b.jpeg" is rejected,
                    // "/a/aviary1.jpeg" is accepted, and a folder name holding ".png" also
                    // matches.
                    if (image.toString().contains(".jpg") || image.toString().contains(".png") || (image.toString().contains(".jpeg") && image.toString().contains("aviary")))
                        imageUris.add(imagePath);

                } else {
                    Log.i("Invalid Image", "Delete Image");
                }

                System.out.println(imagePath);
            }
        } else System.out.println("NO file found with keyword Aviary");
    }

    /**
     * Returns the DATA column of the first row, or the uri's own path when no provider answers.
     * It expects a cursor to have at least one row.
     */
    public static String getRealPathFromUri(Context context, Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        // Only the DATA column is requested, and the first row's value is used as the path.
        Cursor cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
        if (cursor == null) {
            // With no cursor from the resolver, the URI's own path is returned without any lookup.
            return contentUri.getPath();
        }
        cursor.moveToFirst();
        String path = "";
        int column_index = cursor.getColumnIndex(proj[0]);
        try {
            path = cursor.getString(column_index);
        } finally {
            cursor.close();
        }
        return path;
    }


    //get point of bitmap from imageview
    public static int[] getBitmapPositionInsideImageView(ImageView imageView) {
        // The result holds [left, top, width, height] in view pixels; it stays all zeros when the
        // view or its drawable is missing.
        int[] point = new int[4];
        if (imageView == null || imageView.getDrawable() == null) {
            return point;
        }

        // Get image dimensions
        // Get image matrix values and place them in an array
        float[] f = new float[9];
        // Copies the 3x3 image matrix into f in row-major order, so the scale terms can be read by
        // the Matrix index constants.
        imageView.getImageMatrix().getValues(f);

        // Calculate the scale
        float scalex = f[Matrix.MSCALE_X];
        float scaley = f[Matrix.MSCALE_Y];

        // Get the drawable (could also get the bitmap behind the drawable and getWidth/getHeight)
        final Drawable d = imageView.getDrawable();
        final int intrinsicWidth = d.getIntrinsicWidth();
        final int intrinsicHeight = d.getIntrinsicHeight();

        // Calculate the actual dimensions
        final int width = Math.round(intrinsicWidth * scalex);
        final int height = Math.round(intrinsicHeight * scaley);

        point[2] = width;
        point[3] = height;
        int viewWidth = imageView.getWidth();
        int viewHeight = imageView.getHeight();
        // The offsets are computed as half of the leftover view space, and the matrix translation
        // is not read. So they match only an image centred in the view. A 600x400 view showing
        // 200x150 gives left 200 and top 125; integer division drops any half pixel.
        final int top = (viewHeight - height) / 2;
        final int left = (viewWidth - width) / 2;
        point[0] = left;
        point[1] = top;
        return point;
    }

    //convert drawable to bitmap
    public static Bitmap drawableToBitmap(Drawable drawable) {

        // A BitmapDrawable that already holds a bitmap returns that bitmap directly, without
        // drawing.
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }
        Bitmap bitmap;
        // Drawables with no intrinsic size, such as a plain colour, report a width or height of
        // -1. They are drawn into a 1x1 bitmap instead of failing on a zero or negative size.
        if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);// Single color bitmap
            // will be created of 1x1 pixel
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(bitmap);
        // Sets the drawable's bounds to the canvas size so it fills the whole bitmap; the new
        // bounds stay on the drawable after this call.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }


    //begin get All font
    public static Typeface GetBLACKJAR(Context c) {
        // Each font getter builds a new Typeface from assets on every call, with no caching. Asset
        // names are case-sensitive, so each path must match its file exactly, including ".TTF"
        // versus ".ttf".
        return Typeface.createFromAsset(c.getAssets(), "font/BLACKJAR.TTF");
    }

    public static Typeface GetBLKCHCRY(Context c) {
        return Typeface.createFromAsset(c.getAssets(), "font/BLKCHCRY.TTF");
    }

    public static Typeface Getconstanb(Context c) {
        return Typeface.createFromAsset(c.getAssets(), "font/constanb.TTF");
    }

    public static Typeface Gethemi_head(Context c) {
        return Typeface.createFromAsset(c.getAssets(), "font/hemi_head.TTF");
    }

    public static Typeface Gethotpizza(Context c) {
        return Typeface.createFromAsset(c.getAssets(), "font/hotpizza.TTF");
    }

    public static Typeface GetRINGM(Context c) {
        return Typeface.createFromAsset(c.getAssets(), "font/RINGM.TTF");
    }

    public static Typeface GetSFSportsNightNS(Context c) {
        return Typeface.createFromAsset(c.getAssets(), "font/SFSportsNightNS.TTF");
    }

    public static Typeface GetShindlerFont(Context c) {
        return Typeface.createFromAsset(c.getAssets(), "font/ShindlerFont.TTF");
    }

    public static Typeface GetScriptbl(Context c) {
        return Typeface.createFromAsset(c.getAssets(), "font/SCRIPTBL.ttf");
    }

    public static Typeface GetFont3(Context c) {
        return Typeface.createFromAsset(c.getAssets(), "font/font3.ttf");
    }

    public static Typeface GetFont5(Context c) {
        return Typeface.createFromAsset(c.getAssets(), "font/font5.ttf");
    }

    public static Typeface GetFont6(Context c) {
        return Typeface.createFromAsset(c.getAssets(), "font/font6.ttf");
    }

    public static Typeface GetFont8(Context c) {
        return Typeface.createFromAsset(c.getAssets(), "font/font8.ttf");
    }

    public static Typeface GetFont16(Context c) {
        return Typeface.createFromAsset(c.getAssets(), "font/font16.ttf");
    }

    public static Typeface GetFont17(Context c) {
        return Typeface.createFromAsset(c.getAssets(), "font/font17.ttf");
    }

    public static Typeface GetFont20(Context c) {
        return Typeface.createFromAsset(c.getAssets(), "font/font20.ttf");
    }

    public static Typeface GetFont29(Context c) {
        return Typeface.createFromAsset(c.getAssets(), "font/font29.ttf");
    }

    public static Typeface GetFont30(Context c) {
        return Typeface.createFromAsset(c.getAssets(), "font/font30.ttf");
    }

    public static Typeface GetFont32(Context c) {
        return Typeface.createFromAsset(c.getAssets(), "font/font32.ttf");
    }

    public static Typeface GetFont34(Context c) {
        return Typeface.createFromAsset(c.getAssets(), "font/font34.ttf");
    }

    public static Typeface Aguafina(Context c) {
        return Typeface.createFromAsset(c.getAssets(), "font/AguafinaScript-Regular.ttf");
    }

    public static Typeface Amatic(Context c) {
        return Typeface.createFromAsset(c.getAssets(), "font/AmaticSC-Regular.ttf");
    }

    public static Typeface Caveat(Context c) {
        return Typeface.createFromAsset(c.getAssets(), "font/Caveat-Regular.ttf");
    }

    public static Typeface Elsie(Context c) {
        return Typeface.createFromAsset(c.getAssets(), "font/Elsie-Regular.ttf");
    }

    public static Typeface Flamenco(Context c) {
        return Typeface.createFromAsset(c.getAssets(), "font/Flamenco-Regular.ttf");
    }

    public static Typeface IndieFlower(Context c) {
        return Typeface.createFromAsset(c.getAssets(), "font/IndieFlower-Regular.ttf");
    }

    public static Typeface JosefinSlab(Context c) {
        return Typeface.createFromAsset(c.getAssets(), "font/JosefinSlab-Bold.ttf");
    }

    public static Typeface Kreon(Context c) {
        return Typeface.createFromAsset(c.getAssets(), "font/Kreon-VariableFont_wght.ttf");
    }

    public static Typeface LaBelleAurore(Context c) {
        return Typeface.createFromAsset(c.getAssets(), "font/LaBelleAurore-Regular.ttf");
    }

    public static Typeface LovedbytheKing(Context c) {
        return Typeface.createFromAsset(c.getAssets(), "font/LovedbytheKing-Regular.ttf");
    }

    public static Typeface ModernAntiqua(Context c) {
        return Typeface.createFromAsset(c.getAssets(), "font/ModernAntiqua-Regular.ttf");
    }

    public static Typeface Niconne(Context c) {
        return Typeface.createFromAsset(c.getAssets(), "font/Niconne-Regular.ttf");
    }

    public static Typeface Pattaya(Context c) {
        return Typeface.createFromAsset(c.getAssets(), "font/Pattaya-Regular.ttf");
    }

    public static Typeface PoorStory(Context c) {
        return Typeface.createFromAsset(c.getAssets(), "font/PoorStory-Regular.ttf");
    }

    public static Typeface Rochester(Context c) {
        return Typeface.createFromAsset(c.getAssets(), "font/Rochester-Regular.ttf");
    }

    public static Typeface Romanesco(Context c) {
        return Typeface.createFromAsset(c.getAssets(), "font/Romanesco-Regular.ttf");
    }

    public static Typeface UnicaOne(Context c) {
        return Typeface.createFromAsset(c.getAssets(), "font/UnicaOne-Regular.ttf");
    }
    //end get All font

    static void showProgressDialog(Context context) {
        // Each call creates a new dialog and replaces the held reference, so dissmissDialog can
        // only close the most recent one. Showing a dialog needs a context that owns a window,
        // such as an Activity.
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Please Wait..");
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    static void dissmissDialog() {
        // Can be called when no dialog was ever created or it is already hidden.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public static boolean isNetworkAvailable(Context ctx) {

        ConnectivityManager connectivityManager = (ConnectivityManager) ctx
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            // Returns true as soon as any network reports CONNECTED, whatever its type; false when
            // the service or the list is unavailable.
            NetworkInfo[] allNetworkInfo = connectivityManager.getAllNetworkInfo();
            if (allNetworkInfo != null) {
                for (int i = 0; i < allNetworkInfo.length; i++) {
                    Log.w("INTERNET:", String.valueOf(i));
                    if (allNetworkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                        Log.w("INTERNET:", "connected!");
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static void setLocale(Context mContext) {
        // Index 0 to 7 maps to the language codes below; any other index keeps "en".
        int indexLanguage = SharePreferenceUtils.getLanguageIndex(mContext);
        Log.d("appdev", "setLocale: " + indexLanguage);
        String language_code = "en";
        switch (indexLanguage) {
            case 0:
                language_code = "en";
                break;
            case 1:
                language_code = "pt";
                break;
            case 2:
                language_code = "vi";
                break;
            case 3:
                language_code = "ru";
                break;
            case 4:
                language_code = "fr";
                break;
            case 5:
                language_code = "ar";
                break;
            case 6:
                language_code = "es";
                break;
            case 7:
                // "in" is the older ISO code that Java's Locale uses for Indonesian, which is what
                // getLanguage reports for it.
                language_code = "in";
                break;
        }

        // On first run the device language replaces the saved choice. If it is one of the eight
        // codes, its index is saved; otherwise, for example "de", that code is applied and no
        // index is stored.
        if (SharePreferenceUtils.getFirstRun(mContext)) {
            language_code = Locale.getDefault().getLanguage();
            if (language_code.equalsIgnoreCase("en")) {
                SharePreferenceUtils.saveLanguageIndex(mContext, 0);
            }
            if (language_code.equalsIgnoreCase("pt")) {
                SharePreferenceUtils.saveLanguageIndex(mContext, 1);
            }
            if (language_code.equalsIgnoreCase("vi")) {
                SharePreferenceUtils.saveLanguageIndex(mContext, 2);
            }
            if (language_code.equalsIgnoreCase("ru")) {
                SharePreferenceUtils.saveLanguageIndex(mContext, 3);
            }
            if (language_code.equalsIgnoreCase("fr")) {
                SharePreferenceUtils.saveLanguageIndex(mContext, 4);
            }
            if (language_code.equalsIgnoreCase("ar")) {
                SharePreferenceUtils.saveLanguageIndex(mContext, 5);
            }
            if (language_code.equalsIgnoreCase("es")) {
                SharePreferenceUtils.saveLanguageIndex(mContext, 6);
            }
            if (language_code.equalsIgnoreCase("in")) {
                SharePreferenceUtils.saveLanguageIndex(mContext, 7);
            }
        }

        // A fresh Configuration is built with only the locale filled in. Locale.setDefault also
        // changes the default locale for the whole process, not just these resources.
        Configuration config = new Configuration();
        Locale locale = new Locale(language_code);
        Locale.setDefault(locale);
        config.locale = locale;


        mContext.getResources().updateConfiguration(config, null);
    }

}
