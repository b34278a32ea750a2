/*
 * Stand-in for the photo album library's screen (com.photoalbum): it lists the photo and video
 * files of one folder, newest first.
 */
package com.photoalbum.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MediaActivity extends Activity {

    private static final String EXTRA_FOLDER = "folder";
    private static final List<String> MEDIA = Arrays.asList("jpg", "jpeg", "png", "mp4", "avi", "3gp");

    public static Intent intent(Context context, String folder) {
        return new Intent(context, MediaActivity.class).putExtra(EXTRA_FOLDER, folder);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File[] files = new File(getIntent().getStringExtra(EXTRA_FOLDER)).listFiles();
        List<File> media = new ArrayList<>();
        for (File file : files == null ? new File[0] : files) {
            String name = file.getName();
            if (MEDIA.contains(name.substring(name.lastIndexOf('.') + 1).toLowerCase())) {
                media.add(file);
            }
        }
        Collections.sort(media, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        List<String> names = new ArrayList<>();
        for (File file : media) {
            names.add(file.getName());
        }
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        setContentView(listView);
    }
}
