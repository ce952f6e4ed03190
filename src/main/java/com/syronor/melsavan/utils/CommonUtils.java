/*
 * Static bitmap and app helpers with no shared state. Most image helpers draw onto fresh ARGB_8888
 * bitmaps. roundBitmap shrinks an image, centre-crops it to an integer width-to-height ratio, then
 * masks it to a rounded, optionally translucent rectangle. Other helpers render text, rotate,
 * blur, tint or shrink images. Still others check digit strings, pick random ints, build a path or
 * query string, read key/value rows from the DCStorage database and detect large screens.
 */
package com.syronor.melsavan.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.DisplayMetrics;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class CommonUtils {

    /**
     * Renders label into a bitmap exactly as tall as its StaticLayout at 1.2x line spacing. A
     * width of 0 means one unwrapped line as wide as the measured text rounded up, e.g. 123.4 px
     * becomes 124. Any other width wraps the text to that width and aligns it with alignment.
     */
    public static Bitmap fontToBitmap(String label, int fontSize, int color, int width, String fontPath, Layout.Alignment alignment) {
        TextPaint textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setAlpha(255);
        textPaint.setSubpixelText(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(color);
        textPaint.setTextSize(fontSize);
        textPaint.setAntiAlias(true);
        // Only a path containing that exact, case-sensitive file name also gets fake bold.
        if(fontPath != null && fontPath.indexOf("BEBAS.ttf") >= 0){
            //加粗英文字体
            textPaint.setFakeBoldText(true);
        }

        if(fontPath != null && !fontPath.equals("")){
            // A font file that cannot be loaded is logged and the default typeface is kept.
            try {
                Typeface typeface = Typeface.createFromFile(fontPath);
                textPaint.setTypeface(typeface);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        int labelWidth = (int) Math.ceil(textPaint.measureText(label));
        if(width == 0){
            width = labelWidth;
        }

        StaticLayout staticLayout =  new StaticLayout(label, textPaint, width, alignment, 1.2f, 0f, false);
        Bitmap bitmap = Bitmap.createBitmap(width, staticLayout.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        staticLayout.draw(canvas);
        return bitmap;
    }

    public static Bitmap roundBitmap(Context context, Bitmap bitmap, int round, int widthScale, int screen, int opacity, int limitWidth) {
        if(bitmap == null){
            return null;
        }
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int screenWidth = Math.min(displayMetrics.widthPixels, limitWidth);
        bitmap = scaleBitmap(bitmap, screenWidth);
        bitmap = cropBitmap(bitmap, widthScale);
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        Bitmap tempBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(tempBitmap);
        final Rect rect = new Rect(0, 0, bitmapWidth, bitmapHeight);
        // Corner radius scales with the cropped image: a 750x375 crop, widthScale 2, screen 750
        // and round 20 give 750/2/750*20 = 10 px.
        float roundPx = (float) Math.max(bitmapWidth, bitmapHeight) / widthScale / screen * round;
        final RectF rectF = new RectF(rect);
        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        // opacity is a percentage: 50 gives alpha 127, so the mask and therefore the final image
        // are half transparent.
        paint.setAlpha(opacity*255/100);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        // SRC_IN keeps image pixels only where the rounded mask was drawn, taking the mask's
        // alpha, so the corners stay transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return tempBitmap;
    }

    public static Bitmap roundBgColorBitmap(Context context, int bgColor, int round, int widthScale, int screen, int opacity) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Width is capped at 750 px and height follows widthScale, e.g. a 1080 px wide screen and
        // widthScale 3 give a 750x250 tile.
        int screenWidth = Math.min(dm.widthPixels, 750);
        int screenHeight = screenWidth / widthScale;
        Bitmap tempBitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(tempBitmap);
        Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, screenWidth, screenHeight);
        // Same radius rule as roundBitmap but based on width only: 750/3/750*20 = 6.67 px for
        // round 20.
        float roundPx = (float) screenWidth / widthScale / screen * round;
        final RectF rectF = new RectF(rect);
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(bgColor);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        // The opaque tile is drawn over itself once with the opacity, so its alpha is applied once.
        paint.setAlpha(opacity*255/100);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(tempBitmap, rect, rect, paint);
        return tempBitmap;
    }

    /**
     * Shrinks so the shorter side is at most screenWidth and never enlarges: 1500x1000 with 750
     * scales by 0.75 to 1125x750, while 600x400 stays as is.
     */
    private static Bitmap scaleBitmap(Bitmap bitmap, int screenWidth){
        int width =  bitmap.getWidth();
        int height = bitmap.getHeight();
        int minSide = Math.min(width, height);
        float changeSize = Math.min((float) screenWidth / minSide, 1);
        width = (int) (width * changeSize);
        height = (int) (height * changeSize);
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Centre-crops to a widthScale:1 aspect using integer division. 2000x500 with 2 is too wide,
     * so a 1000 px wide crop starts at x = 500. 1125x750 with 2 is too tall, so it keeps 1125x562
     * starting at y = 94.
     */
    private static Bitmap cropBitmap(Bitmap bitmap, int widthScale){
        int bitmapWidth =  bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        int gap = bitmapWidth - bitmapHeight * widthScale;

        Bitmap cropBitmap;

        if(gap >= 0){
            cropBitmap = Bitmap.createBitmap(bitmap, gap/2, 0, bitmapHeight * widthScale, bitmapHeight, null, false);
        } else {
            int height = bitmapWidth/widthScale;
            cropBitmap = Bitmap.createBitmap(bitmap, 0, (bitmapHeight-height)/2, bitmapWidth, height, null, false);
        }
        return cropBitmap;
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, float rotate){
        if(bitmap == null){
            return null;
        }
        // The output keeps the input's size, so parts rotated outside those bounds are cut off and
        // uncovered areas stay transparent.
        Bitmap tempBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(tempBitmap);

        //旋转点是中心点
        Matrix matrix = new Matrix();
        matrix.setRotate(rotate, tempBitmap.getWidth()/2, tempBitmap.getHeight()/2);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG));
        canvas.drawBitmap(bitmap, matrix, paint);
        return tempBitmap;
    }

    public static Bitmap blurBitmap(Context context, Bitmap bitmap, float radius){
        RenderScript rs = null;
        try {
            // A mutable copy receives the blurred pixels, leaving the input bitmap unchanged.
            Bitmap tempBitmap = bitmap.copy(bitmap.getConfig(),true);
            rs = RenderScript.create(context);
            Allocation overlayAlloc =  Allocation.createFromBitmap(rs, bitmap, Allocation.MipmapControl.MIPMAP_NONE,1);
            Allocation output = Allocation.createTyped(rs, overlayAlloc.getType());
            // The intrinsic works on 8-bit four-channel pixels, and setRadius accepts only values
            // above 0 up to 25. Any failure is logged and null is returned.
            ScriptIntrinsicBlur intrinsicBlur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            intrinsicBlur.setRadius(radius);
            intrinsicBlur.setInput(overlayAlloc);
            intrinsicBlur.forEach(output);
            output.copyTo(tempBitmap);
            overlayAlloc.destroy();
            output.destroy();
            intrinsicBlur.destroy();
            return tempBitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Destroying the context also releases what was made with it when a step failed.
            if (rs != null) rs.destroy();
        }
    }

    /**
     * Produces a single-colour silhouette. The image is shrunk so its shorter side is at most 375
     * px (750x500 becomes 562x375). Its alpha channel is then extracted and painted with color, so
     * only the source's transparency shape remains.
     */
    public static Bitmap colourBitmap(Bitmap bitmap, int color) {
        if(bitmap == null){
            return null;
        }
        int max = 375;
        int width =  bitmap.getWidth();
        int height = bitmap.getHeight();
        int minSide = Math.min(width, height);
        float changeSize = Math.min((float) max / minSide, 1);
        width = (int) (width * changeSize);
        height = (int) (height * changeSize);
        Bitmap tempBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        Canvas canvas = new Canvas(tempBitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);
        canvas.drawBitmap(bitmap.extractAlpha(), 0, 0, paint);
        return tempBitmap;
    }

    /**
     * Halves both sides, then shrinks further so the shorter side is at most limitWidth, never
     * enlarging. The result keeps the full scaled size, but only a centred widthScale:1 region
     * holds pixels. Example: 4000x3000 with limitWidth 750 halves to 2000x1500 and scales by 0.5
     * to 1000x750. With widthScale 1 it keeps x 125 to 875.
     */
    public static Bitmap compressPictures(Bitmap bitmap, int widthScale, int limitWidth){
        if(bitmap == null){
            return null;
        }
        int width = bitmap.getWidth() / 2;
        int height = bitmap.getHeight() / 2;

        float changeSize = Math.min((float) limitWidth / Math.min(width, height), 1);
        width = (int) (width * changeSize);
        height = (int) (height * changeSize);

        Bitmap tempBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        Canvas canvas = new Canvas(tempBitmap);
        Paint paint = new Paint();

        final Rect rect;
        final RectF rectF;

        int bitmapWidth =  bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        int gap = bitmapWidth - bitmapHeight * widthScale;

        if(gap >= 0){
            rect = new Rect(gap/2, 0, gap/2 + bitmapHeight * widthScale, bitmapHeight);
        } else {
            int height2 = bitmapWidth/widthScale;
            rect = new Rect(0, (bitmapHeight-height2)/2, bitmapWidth, (bitmapHeight-height2)/2 + height2);
        }
        rectF = new RectF(rect);

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        // A zero radius draws a plain rectangle as the mask that SRC_IN then fills with the image.
        canvas.drawRoundRect(rectF, 0, 0, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return tempBitmap;
    }

    /**
     * Matches only ASCII digits 0-9. Because of the star, an empty string returns true, while
     * signs, spaces or a decimal point return false.
     */
    public static boolean isNumeric(String num){
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(num).matches();
    }

    /**
     * The maximum comes first. The result lies in [min, max-1]: min 1 and max 10 give 1 to 9, and
     * equal bounds always give min.
     */
    public static int getRandomNum(int max,int min){
        return (int)(min + Math.floor(Math.random() * (max - min)));
    }

    /**
     * Takes the app's external files directory and replaces every occurrence of "files" in that
     * path with the fixed apps segment.
     */
    public static String getMainPath(Context context){
        String path = context.getExternalFilesDir("").getAbsolutePath();
        path = path.replace("files", "apps/__UNI__APPID00/");
        return path;
    }

    /**
     * Joins entries as key=value pairs separated by &, in the map's iteration order. Keys and
     * values are appended as given, and an empty map yields an empty string.
     */
    public static String queryParams(Map<String, String> map){
        StringBuffer stringBuffer = new StringBuffer();
        for(Map.Entry<String, String> entry : map.entrySet()){
            stringBuffer.append(entry.getKey()).append("=");
            stringBuffer.append(entry.getValue()).append("&");
        }
        String temp = stringBuffer.toString();
        if(temp.isEmpty()){
            return temp;
        }
        // 去掉末尾多余的"&"
        return temp.substring(0, temp.length()-1);
    }

    /**
     * Lists tables in name order and reads only the first whose name contains DC_, mapping column
     * 0 to column 1 for each row; later rows overwrite earlier ones with the same key. The
     * database is created if absent, and the map is then empty.
     */
    public static Map<String, String> getDCStorage(Context context){
        Map<String, String> resultMap = new HashMap<>();
        SQLiteDatabase sqLiteDatabase = context.openOrCreateDatabase("DCStorage",Context.MODE_PRIVATE,null);
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT name FROM sqlite_master WHERE type='table' ORDER BY name", null);
        if(cursor != null){
            while (cursor.moveToNext()){
                String tableName = cursor.getString(0);
                if(tableName.indexOf("DC_") >= 0){
                    Cursor tableCursor = sqLiteDatabase.rawQuery("select * from " + tableName, null);
                    if(tableCursor != null){
                        while (tableCursor.moveToNext()){
                            resultMap.put(tableCursor.getString(0), tableCursor.getString(1));
                        }
                    }
                    tableCursor.close();
                    break;
                }
            }
        }
        cursor.close();
        sqLiteDatabase.close();
        return resultMap;
    }

    /**
     * True for large and extra-large screen size classes; the mask drops the other screenLayout
     * bits before comparing.
     */
    public static boolean isPad(Context context){
        Configuration configuration = context.getResources().getConfiguration();
        int screenLayout = configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return screenLayout >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
