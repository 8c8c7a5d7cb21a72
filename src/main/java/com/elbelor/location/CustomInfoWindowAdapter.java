/*
 * Fills a map marker's info window from one layout that is inflated once and reused for every
 * marker. The marker's title and snippet go into text views. The trail and clock-in views are
 * wired to ask BlLocationManager for that user's trails or clock-ins, with the marker's attached
 * object cast to String as the user key. The setters only store the clock-in and trail day lists.
 */
package com.elbelor.location;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.model.Marker;
import com.elbelor.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CustomInfoWindowAdapter implements AMap.InfoWindowAdapter {
    private final View myContentsView;
    private Context mContext;
    private FragmentManager mFragmentManager;
    private List<Calendar> clockInDays = new ArrayList<>();
    private List<Calendar> trailDays = new ArrayList<>();

    public CustomInfoWindowAdapter(Context context) {
        mContext = context;
        // Inflated once with no parent; each render overwrites the texts and listeners of this
        // same view, so it holds only one marker's contents at a time.
        myContentsView = LayoutInflater.from(context).inflate(R.layout.location_info_window, null);
    }

    @Override
    public View getInfoWindow(Marker marker) {
        render(marker, myContentsView);
        // Returning null lets the map use its default frame and call getInfoContents, which
        // renders again and returns the view.
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        render(marker, myContentsView);
        return myContentsView;
    }

    private void render(final Marker marker, View view) {
        String title = marker.getTitle();
        TextView titleUi = ((TextView) view.findViewById(R.id.title));
        titleUi.setText(title);

        final TextView snippetUi = ((TextView) view.findViewById(R.id.snippet));
        String snippet = marker.getSnippet();
        snippetUi.setText(snippet);
        final TextView trailUi = ((TextView) view.findViewById(R.id.trail));
        final TextView clockInUi = ((TextView) view.findViewById(R.id.clock_in));

        // 有摘要时显示摘要，路径按钮始终隐藏，打卡按钮始终显示
        if (!snippet.isEmpty()) {
            snippetUi.setVisibility(View.VISIBLE);
            trailUi.setVisibility(View.GONE);
            clockInUi.setVisibility(View.VISIBLE);
        }
        else {
            snippetUi.setVisibility(View.GONE);
            trailUi.setVisibility(View.GONE);
            clockInUi.setVisibility(View.VISIBLE);
        }


        // 为每个按钮添加点击事件监听器
        trailUi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                marker.hideInfoWindow();
                // getObject must hold a String, or the cast throws a ClassCastException.
                BlLocationManager.getInstance().getUserAllTrails((String) marker.getObject());
            }
        });

        clockInUi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                marker.hideInfoWindow();
                BlLocationManager.getInstance().getUserAllClockIns((String) marker.getObject());
            }
        });

    }

    public void setClockInDays(List<Calendar> clockInDays) {
        this.clockInDays = clockInDays;
    }

    public void setTrailDays(List<Calendar> trailDays) {
        this.trailDays = trailDays;
    }

}
