package com.velleren.easytimelapse;

import androidx.appcompat.app.AppCompatActivity;

public class AppUserFolders extends AppCompatActivity {
}
