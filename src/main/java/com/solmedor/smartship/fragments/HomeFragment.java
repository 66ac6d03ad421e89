/*
 * Drives the home dashboard: it binds to DataService while visible and renders the service's
 * pushes through a view binding into dials, gauges and text views. The binding is inflated in
 * onCreateView, and initView then sets the dials' color arcs and a map from analog point id to
 * text view. Because both steps run before onStart binds, they exist before any status update or
 * push. PLC packets update the time, two engine dials, and the mapped texts and gauges. Location
 * pushes update coordinates, speed and course, server events update the link label and dot, and
 * hiding or destroying unbinds.
 */
package com.solmedor.smartship.fragments;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.solmedor.smartship.R;
import com.solmedor.smartship.configs.AnalogValue;
import com.solmedor.smartship.databinding.FragmentHomeBinding;
import com.solmedor.smartship.parsers.ParsedPLCPacket;
import com.solmedor.smartship.service.DataService;
import com.solmedor.smartship.widget.DashboardColor;
import com.solmedor.smartship.widget.HighlightCR;
import com.xinuo.xnapi.common.model.Latlng;
import com.xinuo.xnapi.common.model.Location;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeFragment extends Fragment {
    private static final String TAG = "HomeFragment";
    private Map<Integer, TextView> mTextViews;
    /**
     * Set in onServiceConnected, where the listener is registered; a non-null value tells
     * unbindServiceIfNecessary to unregister.
     */
    private DataService mDataService = null;
    // A binding made with flags 0 is held even while the service is not running.
    private boolean mBound = false;
    /**
     * On connect it registers the listener and replays the last server event with linkState false,
     * restoring the link label without a flash.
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
     * Writes pushed data through binding, which onCreateView has set before onStart binds the
     * service.
     */
    private DataService.DataServiceListener mServiceListener = new DataService.DataServiceListener() {
        @Override
        public void receivedPLCData(ParsedPLCPacket parsedPLCPacket) {
            updatePLCDataView(parsedPLCPacket);

            // The PLC dot turns green and a reset to gray is queued 200 ms later, giving one short
            // blink per packet.
            binding.imageviewPlcLink.setImageResource(R.drawable.green_dot);
            binding.imageviewPlcLink.postDelayed(new Runnable() {
                @Override
                public void run() {
                    binding.imageviewPlcLink.setImageResource(R.drawable.gray_dot);
                }
            }, 200);
        }

        @Override
        public void serverEvent(int serverEvent) {
            updateRemoteServerStatusTo(serverEvent,true);
        }

        @Override
        public void receivedLocation(Location location) {
            // Unfixed locations leave every location-driven view, including both dials, at its
            // last value.
            if(!location.isFixed()) return;
            Latlng latlng = location.getLatlng();

            SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            String locationTime = formatter.format(new Date(location.getDate()));
            binding.tvLocationTime.setText(locationTime);

            DecimalFormat dfF = new DecimalFormat("#.####");
            // CEILING rounds toward positive infinity at four decimals, so -120.12345 shows as
            // -120.1234.
            dfF.setRoundingMode(RoundingMode.CEILING);
            binding.tvLatitude.setText(dfF.format(latlng.getLatitude()));
            binding.tvLongitude.setText(dfF.format(latlng.getLongitude()));

            // Speed is passed unscaled, unlike the engine readings, which updateDashboardViews
            // divides by 100.
            binding.dbvSpeed.setRealTimeValue(location.getSpeed(),true);

            // A true course above 510 leaves the orientation dial at its previous value; time,
            // position and speed are already updated by then.
            if(location.getTrueCourse()>510) return;
            binding.dbvOrientation.setRealTimeValue(location.getTrueCourse(),true);
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // Flags 0 does not start the service; the connection arrives only when DataService runs.
        getActivity().bindService(new Intent(getActivity(), DataService.class), mServiceConnection,0);
        mBound = true;
        // Draws the not-running notice and a default link state until the connection replays the
        // stored event.
        updateServiceStatus();
        updateRemoteServerStatus();
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding stops the pushes; showing again repeats the onStart steps.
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
     * Unregisters only if a connection delivered the service, and unbinds only if a binding is
     * held. Each field is reset, so a second call, such as onDestroy after a hide, does nothing.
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
     * Assigned in onCreateView; every view access in this class goes through it.
     */
    private FragmentHomeBinding binding;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {


        binding = FragmentHomeBinding.inflate(inflater, container, false);
        View root = binding.getRoot();

        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView needs binding, which onCreateView has already set.
        initView();
    }

    /**
     * With a null list, getDashboardColors ignores its two numbers and returns the default arcs,
     * and all four dials share that one list. Here mTextViews is keyed by analog point id, with
     * the text view as value.
     */
    private void initView(){
        //初始化仪表盘
        List<HighlightCR> colorAndRange = getDashboardColors(0,220,null);
        binding.dbvLeftEngine.setStripeHighlightColorAndRange(colorAndRange);
        binding.dbvRightEngine.setStripeHighlightColorAndRange(colorAndRange);
        binding.dbvSpeed.setStripeHighlightColorAndRange(colorAndRange);
        binding.dbvOrientation.setStripeHighlightColorAndRange(colorAndRange);
        binding.tvVersionName.setText("2.3");
        //模拟量点id -> 控件
        mTextViews = new HashMap<Integer, TextView>();
        // Points 0x101 and 0x114 are left out because updateDashboardViews reads them for the
        // engine dials.
        mTextViews.put(0x102,binding.tvLeftWaterTemp);
        mTextViews.put(0x103,binding.tvLeftOilPressure);
        mTextViews.put(0x4004,binding.tvLeftRunHours);
        mTextViews.put(0x115,binding.tvRightWaterTemp);
        mTextViews.put(0x116,binding.tvRightOilPressure);
        mTextViews.put(0x4008,binding.tvRightRunHours);
        mTextViews.put(0x4037,binding.tvOilStock);
        mTextViews.put(0x1001,binding.tvEngineRoomTemp);
    }


    /**
     * While the service is not running, shows the notice and re-checks every 500 ms. Only a
     * running service ends the re-checks and hides it.
     */
    private void updateServiceStatus() {
        if (DataService.isServiceRunning()) {
            binding.tvServiceNotRunning.setVisibility(View.INVISIBLE);
        } else {
            binding.tvServiceNotRunning.setVisibility(View.VISIBLE);
            binding.tvServiceNotRunning.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateServiceStatus();
                }
            }, 500);
        }
    }

    /**
     * With no connection yet, a running service shows the connect state, and a stopped one the
     * same plain label with a gray dot.
     */
    private void updateRemoteServerStatus() {
        if(DataService.isServiceRunning()){
            updateRemoteServerStatusTo(DataService.SERVER_EVENT_CONNECT, false);
        }else{
            binding.tvServerLink.setText("远传网络");
            binding.imageviewServerLink.setImageResource(R.drawable.gray_dot);
        }
    }
    /**
     * A data-sent event flashes the dot for 200 ms only when linkState is true, so replayed events
     * never flash. Values matched by no case change nothing.
     */
    private void updateRemoteServerStatusTo(int serverEvent, boolean linkState){
        switch (serverEvent){
            case DataService.SERVER_EVENT_CONNECT:
                binding.tvServerLink.setText("远传网络");
                binding.imageviewServerLink.setImageResource(R.drawable.gray_dot);
                break;
            case DataService.SERVER_EVENT_CONNECTED:
                binding.tvServerLink.setText("远传网络(已连接)");
                binding.imageviewServerLink.setImageResource(R.drawable.gray_dot);
                break;
            case DataService.SERVER_EVENT_DATA_SENT:
                binding.tvServerLink.setText("远传网络(已连接)");
                if(linkState){
                    binding.imageviewServerLink.setImageResource(R.drawable.green_dot);
                    binding.imageviewServerLink.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            binding.imageviewServerLink.setImageResource(R.drawable.gray_dot);
                        }
                    }, 200);
                }
                break;
            case DataService.SERVER_EVENT_ERROR:
                binding.tvServerLink.setText("远传网络");
                binding.imageviewServerLink.setImageResource(R.drawable.red_dot);
                break;
        }
    }
    /**
     * The timestamp is the display time. Each mapped point present in the packet sets its text,
     * and five of them also drive a gauge with the same value as a float. The two run-hours points
     * and 0x1001 get text only, and missing points keep their old text.
     */
    private void updatePLCDataView(ParsedPLCPacket parsedPLCPacket) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        Date d = new Date();
        String str = formatter.format(d);
        binding.tvPlcUpdateTime.setText(str);
        // The engine dials are updated before the map loop, even when their points are missing.
        updateDashboardViews(parsedPLCPacket);
        Map<Integer, AnalogValue> analogValues = parsedPLCPacket.getAnalogValues();
        for (Integer textViewId : mTextViews.keySet()) {
            TextView textView = mTextViews.get(textViewId);
            AnalogValue value = analogValues.get(textViewId);
            if (value == null) continue;
            textView.setText(value.toSimpleString());
            switch (textViewId){
                case 0x102:
                    binding.tmtLeftWaterTemperatura.setCurrentValue(value.floatValue());
                    break;
                case 0x103:
                    binding.tmtLeftOilPressure.setCurrentValue(value.floatValue());
                    break;
                case 0x115:
                    binding.tmtRightWaterTemperatura.setCurrentValue(value.floatValue());
                    break;
                case 0x116:
                    binding.tmtRightOilPressure.setCurrentValue(value.floatValue());
                    break;
                case 0x4037:
                    binding.tmtOilStock.setCurrentValue(value.floatValue());
                    break;
            }
        }
    }

    /**
     * A missing point sets its dial to 0 rather than keeping the old reading. A present one is
     * divided by 100, so 1500 shows as 15.0.
     */
    private void updateDashboardViews(ParsedPLCPacket parsedPLCPacket) {
        Map<Integer, AnalogValue> analogValues = parsedPLCPacket.getAnalogValues();
        float mainEngineSpeed = 0.0f;
        if(analogValues.containsKey(0x101)){
            mainEngineSpeed =  analogValues.get(0x101).floatValue()/100f;
        }
        binding.dbvLeftEngine.setRealTimeValue(mainEngineSpeed,true);

        // Reset so a missing right-engine point shows 0 instead of the left engine's value.
        mainEngineSpeed = 0.0f;
        if(analogValues.containsKey(0x114)){
            mainEngineSpeed =  analogValues.get(0x114).floatValue()/100f;
        }
        binding.dbvRightEngine.setRealTimeValue(mainEngineSpeed,true);

    }

    /**
     * With a null list, maxValue and startY are ignored and three fixed arcs are returned: start
     * 120 sweep 30, start 150 sweep 210, and start 360 sweep 60. Otherwise the entries are laid
     * out from 150 degrees, and each one except the last gets its share of 240 degrees: (end -
     * start) / (maxValue - startY).
     */
    private List<HighlightCR> getDashboardColors(int maxValue, int startY, List<DashboardColor> colorList){
        List<HighlightCR> dashboardColors = new ArrayList<>();
        //默认: 120起30度绿色, 150起210度蓝色, 360起60度红色
        int endStartUp = 30;
        int startBottomUp = 210;
        int endBottomUp = 60;
        int index = 0;
        int start = 150;
        if(colorList == null){
            dashboardColors.add(new HighlightCR(120,endStartUp, Color.parseColor("#4CAF50")));
            dashboardColors.add(new HighlightCR(start,startBottomUp, Color.parseColor("#2987E3")));
            dashboardColors.add(new HighlightCR(start + startBottomUp,endBottomUp, Color.parseColor("#F44336")));
            return dashboardColors;
        }
        //按区间占比分配240度, 最后一段补满到390度
        int topLimit = maxValue - startY;
        // The last arc fills up to 390, so any non-empty list ends at 390 degrees, and the last
        // arc absorbs what truncation cut from the earlier ones.
        float bigSweepAngle = 390;

        for(DashboardColor color : colorList){
            // The cast truncates: with maxValue 100, startY 0 and an entry from 0 to 33, 0.33 *
            // 240 = 79.2 becomes 79.
            int sweepAngle = (int)((double)(color.getEnd()-color.getStart())/topLimit * 240);
            // With entries 0–50 and 50–100, the first arc starts at 150 with sweep 120 and moves
            // start to 270, and the last arc gets 390 - 270 = 120.
            if(index!=colorList.size()-1){
                dashboardColors.add(new HighlightCR(start,sweepAngle,Color.parseColor(color.getColor())));
                start=start+sweepAngle;
            }else{
                dashboardColors.add(new HighlightCR(start,((int)bigSweepAngle - start),Color.parseColor(color.getColor())));
            }
            index+=1;
        }
        return dashboardColors;
    }
}
