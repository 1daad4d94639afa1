package com.wellaren.activity;

import android.support.v7.app.AppCompatActivity;

/** A screen of the larger program; these files only open it. */
public class MediaPlayerActivity extends AppCompatActivity {
}
