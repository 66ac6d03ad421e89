/*
 * Shows live ship readings on one screen. It binds to DataService while the fragment is visible
 * and registers a listener once the binder arrives. The PLC analog values, GPS fixes and
 * remote-server events that the service pushes are then written into views. Views are found once
 * in onCreateView, and the analog text views are located through a map from view id to analog
 * point id that the constructor fills, so that map is complete before any view is built. Hiding or
 * destroying the fragment unregisters the listener and unbinds.
 */
package com.solmedor.smartship.fragments;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.solmedor.smartship.R;
import com.solmedor.smartship.configs.AnalogValue;
import com.solmedor.smartship.parsers.ParsedPLCPacket;
import com.solmedor.smartship.service.DataService;
import com.xinuo.xnapi.common.model.Latlng;
import com.xinuo.xnapi.common.model.Location;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class FragmentShipStatus extends Fragment {
    private static final String TAG = "FragmentShipStatus";
    /**
     * Set in onServiceConnected, where the listener is registered; unbindServiceIfNecessary checks
     * it to decide whether to unregister before dropping the reference.
     */
    private DataService mDataService = null;
    // A binding made with flags 0 is held even while the service is not running.
    private boolean mBound = false;
    private ImageView mImageViewPLCLink;
    private ImageView mImageViewServerLink;
    private TextView mTextViewServerLink;
    private TextView mTextViewLatitude;
    private TextView mTextViewLongitude;
    private TextView mTextViewLocationTime;
    private TextView mTextViewPLCUpdateTime;
    private TextView mTextViewServiceNotRunning;
    /**
     * Fires only once the service exists. On connect it registers the listener and replays the
     * service's last server event with linkState false, so the link label is restored without
     * flashing the dot.
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            DataService.LocalBinder localBinder = (DataService.LocalBinder) binder;
            mDataService = localBinder.getService();
            mDataService.registerListener(mServiceListener);
            int lastServerEvent = mDataService.getLastServerEvent();
            updateRemoteServerStatusTo(lastServerEvent,false);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mDataService = null;
        }
    };
    /**
     * Receives pushes from DataService and writes straight into the views cached in onCreateView.
     */
    private DataService.DataServiceListener mServiceListener = new DataService.DataServiceListener() {
        @Override
        public void receivedPLCData(ParsedPLCPacket parsedPLCPacket) {
            updatePLCDataView(parsedPLCPacket);

            mImageViewPLCLink.setImageResource(R.drawable.green_dot);
            // Queues a reset to gray 200 ms later, so each packet shows as a brief green blink on
            // the PLC dot.
            mImageViewPLCLink.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mImageViewPLCLink.setImageResource(R.drawable.gray_dot);
                }
            }, 200);
        }

        @Override
        public void serverEvent(int serverEvent) {
            updateRemoteServerStatusTo(serverEvent,true);
        }

        @Override
        public void receivedLocation(Location location) {
            // Unfixed locations are dropped entirely, so the time and coordinates keep showing the
            // last fixed one.
            if(!location.isFixed()) return;
            Latlng latlng = location.getLatlng();
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            // The value is passed to Date(long), which reads it as milliseconds since the epoch,
            // and it is formatted in the device's default time zone.
            String locationTime = formatter.format(new Date(location.getDate()));
            mTextViewLocationTime.setText(locationTime);

            DecimalFormat dfF = new DecimalFormat("#.####");
            // CEILING rounds toward positive infinity at four decimals, so 30.123451 shows as
            // 30.1235 and -120.12345 as -120.1234. The # pattern drops trailing zeros.
            dfF.setRoundingMode(RoundingMode.CEILING);
            mTextViewLatitude.setText(dfF.format(latlng.getLatitude()));
            mTextViewLongitude.setText(dfF.format(latlng.getLongitude()));
        }


    };
    /**
     * Keyed by view id and filled in onCreateView from the keys of mTextViewAnalogIds, so both
     * maps share one key set.
     */
    private Map<Integer, TextView> mTextViews;
    //控件id -> 模拟量点id
    private Map<Integer, Integer> mTextViewAnalogIds = new HashMap<>();

    /**
     * The ids mapped here decide both which text views onCreateView looks up and which analog
     * points updatePLCDataView shows. The same point ids appear in hexadecimal in HomeFragment,
     * for example 257 is 0x101 and 16439 is 0x4037.
     */
    public FragmentShipStatus() {
        mTextViewAnalogIds.put(R.id.left_rotate_speed, 257);
        mTextViewAnalogIds.put(R.id.left_water_temp, 258);
        mTextViewAnalogIds.put(R.id.left_oil_pressure, 259);
        mTextViewAnalogIds.put(R.id.left_run_hours, 16388);
        mTextViewAnalogIds.put(R.id.right_rotate_speed, 276);
        mTextViewAnalogIds.put(R.id.right_water_temp, 277);
        mTextViewAnalogIds.put(R.id.right_oil_pressure, 278);
        mTextViewAnalogIds.put(R.id.right_run_hours, 16392);
        mTextViewAnalogIds.put(R.id.tv_oil_stock, 16439);
        mTextViewAnalogIds.put(R.id.tv_engine_room_temp, 4097);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_ship_status, container, false);
        mImageViewPLCLink = root.findViewById(R.id.imageview_plc_link);
        mImageViewServerLink = root.findViewById(R.id.imageview_server_link);
        mTextViewServerLink = root.findViewById(R.id.tv_server_link);
        mTextViewLatitude = root.findViewById(R.id.tv_latitude);
        mTextViewLongitude = root.findViewById(R.id.tv_longitude);
        mTextViewLocationTime = root.findViewById(R.id.tv_location_time);
        mTextViewServiceNotRunning = root.findViewById(R.id.tv_service_not_running);
        mTextViewPLCUpdateTime = root.findViewById(R.id.tv_plc_update_time);
        mTextViews = new HashMap<>();
        for(Integer textViewId : mTextViewAnalogIds.keySet()){
            TextView textView = root.findViewById(textViewId);
            mTextViews.put(textViewId, textView);
        }
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Flags 0 means the binding does not start the service; onServiceConnected fires only when
        // DataService is or becomes running.
        getActivity().bindService(new Intent(getActivity(), DataService.class), mServiceConnection,0);
        mBound = true;
        // Status is drawn before any connection arrives: the not-running notice and a default link
        // state. The connection's replayed event later replaces that link state.
        updateServiceStatus();
        updateRemoteServerStatus();
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // A hidden fragment stops receiving pushes; showing it again repeats the onStart steps.
        if(hidden){
            unbindServiceIfNecessary();
        }else {
            getActivity().bindService(new Intent(getActivity(), DataService.class), mServiceConnection,0);
            mBound = true;
            updateServiceStatus();
            updateRemoteServerStatus();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unbindServiceIfNecessary();
    }

    /**
     * Unregisters only after a connection has delivered the service, and unbinds whenever a binding
     * is held, connected or not. Clearing both makes a later call, such as onDestroy after hiding,
     * do nothing.
     */
    private void unbindServiceIfNecessary() {
        if (mDataService != null) {
            mDataService.unregisterListener(mServiceListener);
            mDataService = null;
        }
        if (mBound) {
            getActivity().unbindService(mServiceConnection);
            mBound = false;
        }
    }

    /**
     * While the service is not running, shows the notice and re-checks every 500 ms. Only a
     * running service ends that chain of re-checks and hides the notice.
     */
    private void updateServiceStatus() {
        if (DataService.isServiceRunning()) {
            mTextViewServiceNotRunning.setVisibility(View.INVISIBLE);
        } else {
            mTextViewServiceNotRunning.setVisibility(View.VISIBLE);
            mTextViewServiceNotRunning.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateServiceStatus();
                }
            }, 500);
        }
    }

    /**
     * Without a connection there is no stored event. A running service is shown in the connect
     * state, and a stopped one gets the same plain label and gray dot.
     */
    private void updateRemoteServerStatus() {
        if(DataService.isServiceRunning()){
            updateRemoteServerStatusTo(DataService.SERVER_EVENT_CONNECT, false);
        }else{
            mTextViewServerLink.setText("远传网络");
            mImageViewServerLink.setImageResource(R.drawable.gray_dot);
        }
    }
    /**
     * With linkState true, a data-sent event flashes the dot green for 200 ms. With false, used
     * when replaying a stored event, the dot is left as it was. Event values matched by no case
     * change nothing.
     */
    private void updateRemoteServerStatusTo(int serverEvent, boolean linkState){
        switch (serverEvent){
            case DataService.SERVER_EVENT_CONNECT:
                mTextViewServerLink.setText("远传网络");
                mImageViewServerLink.setImageResource(R.drawable.gray_dot);
                break;
            case DataService.SERVER_EVENT_CONNECTED:
                mTextViewServerLink.setText("远传网络(已连接)");
                mImageViewServerLink.setImageResource(R.drawable.gray_dot);
                break;
            case DataService.SERVER_EVENT_DATA_SENT:
                mTextViewServerLink.setText("远传网络(已连接)");
                if(linkState){
                    mImageViewServerLink.setImageResource(R.drawable.green_dot);
                    mImageViewServerLink.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mImageViewServerLink.setImageResource(R.drawable.gray_dot);
                        }
                    }, 200);
                }
                break;
            case DataService.SERVER_EVENT_ERROR:
                mTextViewServerLink.setText("远传网络");
                mImageViewServerLink.setImageResource(R.drawable.red_dot);
                break;
        }
    }
    /**
     * The update time is the moment of display, not a time carried in the packet. For each view
     * id, the analog point id is looked up and then its value. A point absent from the packet is
     * skipped, so its view keeps the previous text.
     */
    private void updatePLCDataView(ParsedPLCPacket parsedPLCPacket) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        Date d = new Date();
        String str = formatter.format(d);
        mTextViewPLCUpdateTime.setText(str);
        Map<Integer, AnalogValue> analogValues = parsedPLCPacket.getAnalogValues();
        for (Integer textViewId : mTextViews.keySet()) {
            TextView textView = mTextViews.get(textViewId);
            AnalogValue value = analogValues.get(mTextViewAnalogIds.get(textViewId));
            if (value == null) continue;
            textView.setText(value.toSimpleString());
        }
    }
}
