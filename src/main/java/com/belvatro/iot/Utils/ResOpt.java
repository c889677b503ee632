/*
 * Loads text from the app's asset files, decodes and re-encodes photos, creates camera output
 * files and starts the photo viewer and user-page screens, all as static helpers with no shared
 * state. Asset reads return their lines run together, and a read that fails returns whatever was
 * read before the failure, so the result can be empty. prepareUploadFile reads a URI string such
 * as one produced by ResultHelper's image handlers and returns the image as shrunken JPEG bytes in
 * Base64. createImageFile supplies the empty file that a camera capture writes into.
 */
package com.belvatro.iot.Utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import com.google.gson.Gson;
import com.belvatro.iot.Application;
import com.belvatro.iot.presenter.page.setting.UserHomeActivity;
import com.belvatro.iot.repository.network.IOTArea;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;

import me.relex.photodraweeview.sample.SingleActivity;
import me.relex.photodraweeview.sample.ViewPagerActivity;

public class ResOpt {
    /**
     * Reads an asset through the given context's resources and returns its whole text; any failure
     * is swallowed, so a missing file gives an empty string rather than an exception.
     */
    public static String ReadFromfile (String fileName, Context context) {
        StringBuilder returnString = new StringBuilder();
        InputStream fIn = null;
        InputStreamReader isr = null;
        BufferedReader input = null;
        try {
            fIn = context.getResources().getAssets()
                    .open(fileName, Context.MODE_WORLD_READABLE);
            isr = new InputStreamReader(fIn);
            input = new BufferedReader(isr);
            String line = "";
            // Line breaks are dropped, so an asset holding "a", newline, "b" comes back as "ab";
            // this only suits content such as JSON, where line breaks carry no meaning.
            while ((line = input.readLine()) != null) {
                returnString.append(line);
            }
        } catch (Exception e) {
            e.getMessage();
        } finally {
            try {
                if (isr != null)
                    isr.close();
                if (fIn != null)
                    fIn.close();
                if (input != null)
                    input.close();
            } catch (Exception e2) {
                e2.getMessage();
            }
        }
        return returnString.toString();
    }

    /**
     * Decodes the full-size image behind a content or file URI through the application's content
     * resolver; it returns null when decoding throws, so callers must check the result.
     */
    public static Bitmap getBitmapByUri(Uri uri) {
        Bitmap bitmap = null;
        try {
            bitmap = MediaStore.Images.Media.getBitmap(Application.getApplication().getContentResolver(), uri);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Width and height are logged only for a decoded bitmap, which keeps the log call from
        // dereferencing null.
        if (Check.notNull(bitmap))
            Log.d("Ruiwen", "query bitmap = " + bitmap + " w = " + bitmap.getWidth() + " h = " + bitmap.getHeight());
        return bitmap;
    }

    /**
     * Forty-eight fixed labels in a set order; the array is final but its elements can still be
     * reassigned, and any stored index into it depends on this order.
     */
    public static final String industry[] = {
            "学生/实习生/毕业生",
            "互联网/电子商务/网游",
            "农业/林业/牧业/渔业",
            "采矿/地质",
            "电子/光电/微电子",
            "食品/饮料/烟酒",
            "服饰/皮革/纺织品",
            "家具/家电/家居",
            "原材料及加工",
            "印刷/包装/造纸",
            "石油/化工",
            "医药/医疗器械/生物工程",
            "橡胶/塑料/非金属制品",
            "日化/日用百货",
            "公设备/用品/文具",
            "金属制品",
            "玩具/珠宝/饰品/工艺品",
            "汽车/航空及零部件",
            "电气/机械/机电/重工",
            "通信/电信设备/服务",
            "仪器/仪表/自动化",
            "电力/燃气/新能源",
            "建材/装潢/照明",
            "交通/运输/物流/仓储",
            "计算机硬件",
            "计算机软件及服务",
            "批发/零售",
            "贸易/进出口",
            "旅游/餐饮/酒店",
            "金融业[银行/证券/保险/投资等]",
            "房地产开发/建筑/工程",
            "住宅/商业物业管理",
            "科学研究/技术服务",
            "检测/检验/认证",
            "环保/水利/公共设施",
            "财税服务[会计/审计/税务等]",
            "专业服务[法律/中介/招聘等]",
            "生活服务[医疗/美容/家政等]",
            "教育/培训/学术",
            "卫生/社会保障/社会福利",
            "娱乐/康体/休闲",
            "传媒/文化/出版 ",
            "社会组织/政府/非营利机构",
            "国际组织",
            "广告/会展/咨询/公关",
            "艺术设计/工业设计",
            "多元化工商企业",
            "其它\t"
    };

    /**
     * Returns an empty JPEG file under an "iot" folder on external storage for a camera capture to
     * write into.
     */
    public static File createImageFile() throws IOException {
        // The name has a resolution of one second, so two calls within the same second return the
        // same file.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_.jpg";
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "iot";
        File storageDir = new File(path);
        // Creates the whole folder chain on the first call; on later calls the folder already
        // exists.
        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }
        String filepath = path + File.separator + imageFileName;
        File file = new File(filepath);
        // The file is created empty so that it exists before the camera writes to it; a file that
        // already exists is reused as it is.
        if (!file.exists()) {
            file.createNewFile();
        }
        return file;
    }

    /**
     * Returns the image at a URI string as a Base64 JPEG scaled to fit 800 by 800, or an empty
     * string when the image cannot be read or encoded.
     */
    public static String prepareUploadFile(String filePath) throws IOException {
        Bitmap origin = null, bitmap = null;
        ByteArrayOutputStream out = null;
        String bmpString = "";
        try {
            // The argument is parsed as a URI, so it must be a URI string such as a content or
            // file URI, not a bare filesystem path.
            InputStream in = Application.getApplication().getContentResolver().openInputStream(Uri.parse(filePath));
            origin = BitmapFactory.decodeStream(in);
            in.close();
        } catch (Exception e) {
            // When reading fails, origin stays null, the next block throws on origin.getWidth(),
            // that exception is caught, and the method returns the empty string.
            e.printStackTrace();
        }
        try {
            // The whole picture is scaled by one factor to fit in 800 x 800; a smaller one is kept.
            int dw = 800, dh = 800;
            Matrix matrix = new Matrix();
            // For a 1600 by 1200 photo the scale is min(1, min(0.5, 0.667)) = 0.5, giving 800 by
            // 600; for a 400 by 300 photo both ratios exceed 1, so the scale stays 1.
            float scale = Math.min(1f, Math.min((float) dw / origin.getWidth(), (float) dh / origin.getHeight()));
            matrix.postScale(scale, scale);
            bitmap = Bitmap.createBitmap(origin, 0, 0, origin.getWidth(), origin.getHeight(), matrix, true);
            out = new ByteArrayOutputStream();
            // Quality 80 trades some detail for a smaller upload; Base64.DEFAULT wraps the encoded
            // text with line breaks.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            bmpString = Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Both bitmaps are recycled whether or not encoding worked, so their pixel memory is
            // released right away; each recycle sits in its own try so that a failure in one does
            // not skip the other.
            try {
                if (Check.notNull(origin))
                    origin.recycle();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (Check.notNull(bitmap))
                    bitmap.recycle();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (null != out)
                try {
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
        return bmpString;
    }

    /**
     * Opens the photo viewer at a given picture; a null or empty array does nothing.
     */
    public static final void gotoShowPics(Context context, String[] pics, int position) {
        if (pics == null || pics.length == 0)
            return;
        // The caller's array is changed in place: every "/N/" segment in a non-empty entry becomes
        // "/", and the caller sees the changed URLs afterwards.
        for (int i = 0; i < pics.length; i++) {
            if (!Check.isEmpty(pics[i]))
                pics[i] = pics[i].replace("/N/", "/");
        }
        // A single picture goes to the single-image screen under one key; two or more go to the
        // pager screen with the whole array and the start position, which is passed on without a
        // range check.
        if (pics.length == 1) {
            Intent intent = new Intent();
            intent.setClass(context, SingleActivity.class);
            intent.putExtra("sample.iot.single", pics[0]);
            context.startActivity(intent);
        } else {
            Intent intent = new Intent();
            intent.setClass(context, ViewPagerActivity.class);
            intent.putExtra("sample.iot.many", pics);
            intent.putExtra("sample.iot.index", position);
            context.startActivity(intent);
        }
    }

    /**
     * Parses the bundled area JSON into an IOTArea; if the asset cannot be read the content is
     * empty and Gson returns null.
     */
    public static final IOTArea getAreas() {
        String content = openAssetsFile("area" + File.separator + "area.json");
        Gson gson = new Gson();
        return gson.fromJson(content, IOTArea.class);
    }

    /**
     * Same line-joining read as ReadFromfile, but through the application context, so no caller
     * context is needed.
     */
    public static final String openAssetsFile(String file) {
        BufferedReader in = null;
        StringBuilder sb = new StringBuilder();
        try {
            in = new BufferedReader(new InputStreamReader(Application.getApplication().getAssets().open(file)));
            String line;
            while ((line = in.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
        return sb.toString();
    }

    /**
     * Builds a click listener that opens the user home screen for the captured id, starting it
     * from the clicked view's own context.
     */
    public static View.OnClickListener createSeeUser(final String userid){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v != null) {
                    Intent intent = new Intent();
                    intent.setClass(v.getContext(), UserHomeActivity.class);
                    intent.putExtra("iot.user.id", userid);
                    Log.d("Ruiwen", "try to send id = " + userid);
                    v.getContext().startActivity(intent);
                }
            }
        };
    }

}
