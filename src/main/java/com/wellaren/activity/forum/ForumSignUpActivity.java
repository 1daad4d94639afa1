package com.wellaren.activity.forum;

import android.support.v7.app.AppCompatActivity;

/** A screen of the larger program; these files only open it. */
public class ForumSignUpActivity extends AppCompatActivity {
}
