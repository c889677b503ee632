// Stand-in for the multi-image-selector library's picker: lists the jpg/jpeg/png files under the
// external storage's DCIM and Pictures folders, one checkable row each (at most max_select_count
// checked), and "完成" answers RESULT_OK with "select_result", the checked absolute paths.
// Views are built in code. No camera entry: "show_camera" is accepted and not used.
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Builds a checkable text list of image paths by walking the external storage's DCIM and Pictures
 * folders up to six levels deep, skipping dot-named entries, newest first, and returns the checked
 * paths in list order; the library's picker instead shows a thumbnail grid filled from the media
 * store.
 */
public class MultiImageSelectorActivity extends Activity {
    public static final String EXTRA_SHOW_CAMERA = "show_camera";
    public static final String EXTRA_SELECT_COUNT = "max_select_count";
    public static final String EXTRA_SELECT_MODE = "select_count_mode";
    public static final String EXTRA_RESULT = "select_result";
    public static final int MODE_SINGLE = 0;
    public static final int MODE_MULTI = 1;

    private static final int DEFAULT_MAX_COUNT = 9;
    private static final int MAX_DEPTH = 6;
    private static final int LIST_ID = 1;

    private final List<String> images = new ArrayList<>();
    private ListView listView;
    private int maxCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        int mode = intent.getIntExtra(EXTRA_SELECT_MODE, MODE_MULTI);
        // In single mode this stub only limits the checked rows to one and still waits for 完成,
        // whereas the library's single mode returns as soon as an image is tapped.
        maxCount = mode == MODE_MULTI ? intent.getIntExtra(EXTRA_SELECT_COUNT, DEFAULT_MAX_COUNT) : 1;
        if (maxCount < 1) {
            maxCount = 1;
        }

        findImages();

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams fill =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f);
        if (images.isEmpty()) {
            TextView empty = new TextView(this);
            empty.setText("没有找到图片");
            empty.setGravity(Gravity.CENTER);
            root.addView(empty, fill);
        } else {
            listView = new ListView(this);
            listView.setId(LIST_ID); // lets the list keep its checked rows across recreation
            listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            listView.setAdapter(new ArrayAdapter<>(this,
                    android.R.layout.simple_list_item_multiple_choice, images));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (listView.getCheckedItemCount() > maxCount) {
                        listView.setItemChecked(position, false);
                        Toast.makeText(MultiImageSelectorActivity.this,
                                "最多选择" + maxCount + "张图片", Toast.LENGTH_SHORT).show();
                    }
                    showCount();
                }
            });
            root.addView(listView, fill);
        }

        Button done = new Button(this);
        done.setText("完成");
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putStringArrayListExtra(EXTRA_RESULT, checkedPaths());
                setResult(RESULT_OK, data);
                finish();
            }
        });
        root.addView(done, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        setContentView(root);
        showCount();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        showCount();
    }

    private void showCount() {
        int checked = listView == null ? 0 : listView.getCheckedItemCount();
        setTitle("选择图片 (" + checked + "/" + maxCount + ")");
    }

    private ArrayList<String> checkedPaths() {
        ArrayList<String> result = new ArrayList<>();
        if (listView != null) {
            SparseBooleanArray checked = listView.getCheckedItemPositions();
            for (int i = 0; i < images.size(); i++) {
                if (checked != null && checked.get(i)) {
                    result.add(images.get(i));
                }
            }
        }
        return result;
    }

    /** Fills {@link #images} with the image files found, newest first. */
    private void findImages() {
        List<File> found = new ArrayList<>();
        String[] folders = {Environment.DIRECTORY_DCIM, Environment.DIRECTORY_PICTURES};
        for (String folder : folders) {
            File dir = Environment.getExternalStoragePublicDirectory(folder);
            if (dir != null) {
                collect(dir, found, 0);
            }
        }
        Collections.sort(found, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                int byTime = Long.compare(b.lastModified(), a.lastModified());
                return byTime != 0 ? byTime : a.getAbsolutePath().compareTo(b.getAbsolutePath());
            }
        });
        for (File f : found) {
            String path = f.getAbsolutePath();
            if (!images.contains(path)) {
                images.add(path);
            }
        }
    }

    private static void collect(File dir, List<File> out, int depth) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            String name = child.getName();
            if (name.startsWith(".")) {
                continue;
            }
            if (child.isDirectory()) {
                if (depth < MAX_DEPTH) {
                    collect(child, out, depth + 1);
                }
            } else if (isImage(name)) {
                out.add(child);
            }
        }
    }

    private static boolean isImage(String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        return lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png");
    }
}
