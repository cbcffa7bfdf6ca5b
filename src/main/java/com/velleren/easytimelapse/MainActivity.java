/*
 * Launcher screen that sets up shared app state, routes the user to the app's other screens, and
 * holds back ad loading until runtime permissions are granted. onCreate goes fullscreen and stores
 * this activity, its context and its resources in AppShared. prepareApp then loads preferences,
 * makes sure the app folders exist, and wires the start, files, help and folder-settings buttons.
 * It checks camera, audio and storage permissions; ads load at once if all are granted, otherwise
 * only after onRequestPermissionsResult reports every one granted. The permissionOk flag carries
 * that outcome between checkPermission, the result callback and loadAd.
 */
package com.velleren.easytimelapse;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.velleren.easytimelapse.shared.AppShared;
import com.velleren.easytimelapse.util.GeneralHelper;
import com.velleren.easytimelapse.util.Util;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.snackbar.Snackbar;

import java.util.Arrays;
import java.util.List;

public class MainActivity extends AppCompatActivity {

    /**
     * True only once all four permissions are confirmed granted; it decides whether loadAd runs.
     */
    private boolean permissionOk = false;
    /**
     * onRequestPermissionsResult matches this code before it reads any grant results.
     */
    private final int permissionCode = 1111;
    private AdView adView;
    private ImageButton buttonStart;
    private ImageButton buttonFiles;
    private ImageView buttonHelp;
    private TextView textVersion;
    private ImageView buttonFolderSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is added, so this and the fullscreen
        // flags come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Set before prepareApp because the button listeners and the Util launch calls use these
        // globals rather than this activity directly.
        AppShared.gActivity = MainActivity.this;
        AppShared.gContext = MainActivity.this;
        AppShared.gResources= getResources();

        prepareApp();
    }

    private void prepareApp() {
        try {
            GeneralHelper.LoadPreferenceSetting(this);
            GeneralHelper.CheckAndCreateAppFolders();

            buttonStart = findViewById(R.id.imageButtonStart);
            buttonFiles = findViewById(R.id.imageButtonFiles);
            buttonHelp = findViewById(R.id.imageViewHelp);
            textVersion = findViewById(R.id.textViewVersion);
            buttonFolderSettings  = findViewById(R.id.imageFolderSetting);

            textVersion.setText(Util.GetVersionName(MainActivity.this));

            buttonStart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Util.LaunchActivity(AppShared.gActivity, AppMainTimelapse.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            buttonFiles.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Class activtyClass;
                        // In user folder mode the user-folder screen opens. Otherwise the
                        // explorer's starting path is set to the app root folder before launch, so
                        // it opens there.
                        if(Util.isUserFolderMode()) {
                            activtyClass = AppUserFolders.class;
                        }else{
                            AppShared.SelectedFilePath = AppShared.gRootFolder;
                            activtyClass = AppXFileExplorer.class;
                        }
                        Util.LaunchActivity(AppShared.gActivity, activtyClass);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            buttonHelp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Util.LaunchWebsite(AppShared.gActivity,"http://www.timelapse-help.example");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            buttonFolderSettings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The folder picker on the settings screen (ACTION_OPEN_DOCUMENT_TREE)
                        // needs API 21, so older devices get a toast instead.
                        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
                            Toast.makeText(AppShared.gContext, "Requires Lollipop or above for this function.", Toast.LENGTH_LONG).show();
                        }else {
                            Util.LaunchActivity(AppShared.gActivity, AppUserFolderSetting.class);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Ads load here only if everything is already granted; otherwise the request goes out
            // and loading waits for the result callback.
            checkPermission();
            if(permissionOk){
                loadAd();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void finish() {
        try {
            // Requests a garbage collection before the activity finishes; any failure is only
            // logged.
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.finish();
    }

    /**
     * Reads the state of the four permissions and either marks them all granted or asks for all of
     * them at once.
     */
    private void checkPermission(){
        int writeStorage, cameraStatus, audioStatus, readStorage;
        FrameLayout layout = findViewById(R.id.layout_root);

        writeStorage = ContextCompat.checkSelfPermission( MainActivity.this,Manifest.permission.WRITE_EXTERNAL_STORAGE);
        readStorage = ContextCompat.checkSelfPermission( MainActivity.this,Manifest.permission.READ_EXTERNAL_STORAGE);
        cameraStatus = ContextCompat.checkSelfPermission( MainActivity.this,Manifest.permission.CAMERA);
        audioStatus = ContextCompat.checkSelfPermission( MainActivity.this,Manifest.permission.RECORD_AUDIO);

        // granted is 0, so a non-zero sum means at least one permission is missing
        if(cameraStatus + audioStatus + writeStorage + readStorage != PackageManager.PERMISSION_GRANTED) {

            // The rationale snackbar is shown alongside the request when the system reports that
            // any of the four was denied before.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)
                    || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)
                    || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE) ) {
                Snackbar.make(layout, "Storage and Camera permissions required.", Snackbar.LENGTH_LONG).show();
            }

            this.permissionOk = false;
            // The order camera, record audio, write, read must stay fixed, because
            // onRequestPermissionsResult reads grantResults by index 0 to 3 in that order.
            ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.CAMERA,Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE}, permissionCode);
        } else {
            this.permissionOk = true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        FrameLayout layout = findViewById(R.id.layout_root);
        // An empty grantResults, as from an interrupted request, is ignored and leaves
        // permissionOk unchanged.
        if (requestCode == permissionCode && grantResults.length > 0) {
            boolean cameraAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
            boolean audioAccepted = grantResults[1] == PackageManager.PERMISSION_GRANTED;
            boolean writeAccepted = grantResults[2] == PackageManager.PERMISSION_GRANTED;
            boolean readAccepted = grantResults[3] == PackageManager.PERMISSION_GRANTED;
            String permissionsDenied = "";


            // Denied names are joined with commas. For example, denying camera and read gives
            // "camera, read storage permission(s) required."
            if (cameraAccepted == false) {
                permissionsDenied += "camera";
            }

            if (audioAccepted == false) {
                permissionsDenied += (permissionsDenied.length() > 0 ? ", " : "") + "record audio";
            }

            if (writeAccepted == false) {
                permissionsDenied += (permissionsDenied.length() > 0 ? ", " : "") + "storage access";
            }

            if (readAccepted == false) {
                permissionsDenied += (permissionsDenied.length() > 0 ? ", " : "") + "read storage";
            }

            if (permissionsDenied.length() > 0) {
                permissionsDenied += " permission(s) required.";
            }

            if (permissionsDenied.length() > 0) {
                Snackbar.make(layout, permissionsDenied, Snackbar.LENGTH_LONG).show();
            }
            // Any denied entry leaves text in the string, so the flag is true only when all four
            // were granted.
            this.permissionOk = (permissionsDenied.length()>0? false:true);
            if(permissionOk){
                loadAd();
            }
        }
    }

    private void loadAd(){
        try{
            // In debug mode the ad view is always shown, overriding the stored setting.
            if(AppShared.DEBUG){
                AppShared.ShowAdView = true;
            }
            adView = findViewById(R.id.adView);
            // When ads are off, the view is hidden and no ad is requested; a layout without the ad
            // view also stops here.
            if(AppShared.ShowAdView){
                if(adView!=null){
                    adView.setVisibility(View.VISIBLE);
                }
            }else{
                if(adView!=null){
                    adView.setVisibility(View.GONE);
                }
                return;
            }
            if(adView==null){
                return;
            }

            // These device IDs receive test ads; the configuration is set before initialization
            // and before the load request.
            List<String> testDeviceIds = Arrays.asList("9AE008B27B27256EBA904A6023C5CCA3","8A6D4E05FD886DAE49463A3DFE389DDF","A8905453D944D009E49A2F0C8323A43B","C6BCCFB2926EBCCA1858678307D1309C","99E18A254570122E7A28739677DBEA5C","A21FA598F48352D4182B7243021BEFB6","760840CCD60C08AEE6E69D0523CD8498","DAE0902C1CC9796DD41D763304428E30", "1ED16B3714E72870C42FE97005632F4F");
            RequestConfiguration configuration =
                    new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
            MobileAds.setRequestConfiguration(configuration);
            // The completion callback does nothing, and the ad load below does not wait for it to
            // fire.
            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                }
            });
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);

        }catch (Exception e){
            e.printStackTrace();
        }

    }

}
