package com.velleren.easytimelapse;

import androidx.appcompat.app.AppCompatActivity;

public class AppXFileExplorer extends AppCompatActivity {
}
