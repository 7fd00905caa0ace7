/*
 * Lists the devices bonded to the default Bluetooth adapter, lets a row's button unpair one, and
 * opens the classic scan screen, without any ads. When the screen size class matches one of its
 * cases, the window is sized to a fixed 600 by 1200 pixels. onCreate fills bondedDevices and
 * pairedDeviceItems together so one position indexes both, and onBtnClick removes that position
 * from both after removeBond succeeds. Back, from the arrow or the system key, simply finishes.
 */
package com.ValteRix.bluetoothdevicemanager.paireddevice;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AppCompatActivity;
import com.ValteRix.bluetoothdevicemanager.bind.PairSmallAdpater;

import com.ValteRix.bluetoothdevicemanager.listener.PairListener;
import com.ValteRix.bluetoothdevicemanager.model.ScanModel;

import com.ValteRix.bluetoothdevicemanager.R;
import com.ValteRix.bluetoothdevicemanager.classicscan.ScreenScanActivity;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ScreenPairSmallActivity extends AppCompatActivity implements PairListener {
    public BluetoothAdapter bluetoothAdapter;
    public Set<BluetoothDevice> pairedDevices;
    public PairSmallAdpater pairedDeviceAdapter;
    public RecyclerView recyclerView;
    public List<ScanModel> pairedDeviceItems;
    public ScanModel pairedDeviceItem;
    /**
     * Kept aligned with pairedDeviceItems: entry i of each list is the same device, which
     * onBtnClick depends on.
     */
    public ArrayList<BluetoothDevice> bondedDevices = new ArrayList<>() ;
    public ImageView backButton,noDeviceIcon;
    public TextView noDeviceText;
    public FloatingActionButton scanButton;

    /**
     * Row callback taking an adapter position that must be valid in both lists.
     */
    public void onBtnClick(int position) {
        BluetoothDevice device = bondedDevices.get(position);
        try {
            // removeBond is reached by reflection; when it fails (false, or a printed exception)
            // the row is kept, since the device stays bonded.
            Method m = device.getClass()
                    .getMethod("removeBond", (Class[]) null);
            if (!(Boolean) m.invoke(device, (Object[]) null)) return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // Both lists are trimmed at one index. Removing position 0 from two rows leaves one, and
        // only that row is updated.
        bondedDevices.remove(position);
        pairedDeviceItems.remove(position);
        pairedDeviceAdapter.notifyItemRangeRemoved(position,1);

        // After 2000 ms the empty-state views are refreshed from the adapter's count, so they
        // reappear when the last device has been unpaired.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (pairedDeviceAdapter.getItemCount() == 0){
                    noDeviceText.setVisibility(View.VISIBLE);
                    noDeviceIcon.setVisibility(View.VISIBLE);
                }
                else {
                    noDeviceText.setVisibility(View.INVISIBLE);
                    noDeviceIcon.setVisibility(View.INVISIBLE);
                }
            }
        },2000);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screenpairedactivity);

        getWindow().setNavigationBarColor(getResources().getColor(R.color.colorPrimary));
        Window window = ScreenPairSmallActivity.this.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ScreenPairSmallActivity.this.getResources().getColor(R.color.colorPrimary));

        // Masking screenLayout keeps only its size class. Every case listed sets the same 600 by
        // 1200 pixel window, and a value matching no case leaves the window size unchanged.
        int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

        switch(screenSize) {
            case Configuration.SCREENLAYOUT_SIZE_LARGE:

                getWindow().setLayout(600, 1200);
                break;

            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                getWindow().setLayout(600, 1200);
                break;

            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                getWindow().setLayout(600, 1200);
                break;
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                getWindow().setLayout(600, 1200);
                break;
            case Configuration.SCREENLAYOUT_SIZE_UNDEFINED:
                getWindow().setLayout(600, 1200);
        }


        noDeviceText = findViewById(R.id.nodevicetext);
        noDeviceIcon = findViewById(R.id.icon);
        backButton = findViewById(R.id.back);
        // The back arrow finishes the screen directly, with no ad step.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // UI componants initialisation
        recyclerView = findViewById(R.id.paird_rv);

        pairedDeviceItems = new ArrayList<>();
        pairedDeviceAdapter = new PairSmallAdpater(pairedDeviceItems,this);

        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        pairedDevices = bluetoothAdapter.getBondedDevices();
        // Rows are added only while Bluetooth is on. Each device goes into both lists at the same
        // index, and the adapter is attached only when at least one device exists.
        if ((bluetoothAdapter.isEnabled())){

            for (BluetoothDevice device : pairedDevices){
                pairedDeviceAdapter.setData(bondedDevices);
                bondedDevices.add(device);
                pairedDeviceItem = new ScanModel(device.getName(), device.getAddress(), device);
                Log.d("myjfdsgjndsf",""+"listPairedDevices: " + device.getName());
                pairedDeviceItems.add(pairedDeviceItem);
                recyclerView.setAdapter(pairedDeviceAdapter);
                pairedDeviceAdapter.notifyDataSetChanged();
            }
        }
        else {
            //If Bluetooth not enable then show a message
            Toast.makeText(getApplicationContext(),"Bluetooth not On"+"\n"+"Before Using App you Must on Bluetooth",Toast.LENGTH_SHORT).show();
        }
        // The text and icon show when there are no rows. Otherwise the text is INVISIBLE and the
        // icon is GONE.
        if (pairedDeviceItems.size() == 0){
            noDeviceText.setVisibility(View.VISIBLE);
            noDeviceIcon.setVisibility(View.VISIBLE);
        }else {
            noDeviceText.setVisibility(View.INVISIBLE);
            noDeviceIcon.setVisibility(View.GONE);
        }
        scanButton = findViewById(R.id.paired);
        // Opens ScreenScanActivity with "fromwhere" set to "fromActivty", leaving this screen
        // beneath it.
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent scanIntent = new Intent(getApplicationContext(), ScreenScanActivity.class);
                scanIntent.putExtra("fromwhere","fromActivty");
                startActivity(scanIntent);
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
