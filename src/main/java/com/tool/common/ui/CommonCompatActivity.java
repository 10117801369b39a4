package com.tool.common.ui;

import android.support.v7.app.AppCompatActivity;

/**
 * Common base activity.
 */
public class CommonCompatActivity extends AppCompatActivity {
}
